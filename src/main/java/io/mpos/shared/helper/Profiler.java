/*
 * Records a process-wide timeline of begin, end and error events for SDK operations, each stamped
 * with a UTC time string, along with weak references to the current provider, transaction and
 * accessory and some device details. Callers reach the shared instance through getInstance and
 * append events with beginMeasurement, endMeasurement and endMeasurementWithError, which all go
 * through addToProfilerItems. The trigger source decides who may reset or persist the collected
 * data: both calls do nothing unless their argument equals the current trigger source. Persisting
 * also needs a provider set through setProvider.
 */
package io.mpos.shared.helper;

import io.mpos.a.g.d;
import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactions.Transaction;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class Profiler {
    public enum TriggerSource {
        PROVIDER,
        TRANSACTION_PROVIDER,
    }

    public enum Category {
        INTERNAL,

        PROVIDER,
        HTTP,

        ACCESSORY_CONNECT,
        ACCESSORY_UPDATE_CHECK,
        ACCESSORY_UPDATE,
        ACCESSORY_PROVISION,

        TRANSACTION_LOOKUP,
        TRANSACTION_REGISTRATION,
        TRANSACTION_REFUND,
        TRANSACTION_CAPTURE,
        TRANSACTION_PROCESSING,
        TRANSACTION_PROCESSING_UPDATE_CHECK,
        TRANSACTION_PROCESSING_DETECTING_CARD,
        TRANSACTION_PROCESSING_PAYMENT_WORKFLOW,
        TRANSACTION_PROCESSING_ON_DEVICE,
        TRANSACTION_PROCESSING_ACTION_REQUIRED,

        TRANSACTION_PROCESSING_EXECUTE,
        TRANSACTION_PROCESSING_FINALIZE,
        TRANSACTION_PROCESSING_ABORT,
        TRANSACTION_PROCESSING_VOID,
        TRANSACTION_PROCESSING_ERROR,

        TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
        TRANSACTION_PROVIDER_PRINTING_PROCESS,
        TRANSACTION_PROVIDER_CARD_PROCESS,

        RECEIPT_QUERY,

        TRANSACTION_QUERY,
    }

    public enum Action {
        BEGIN,
        END,
        ERROR,
    }

    /**
     * Shared by all callers of getCurrentUtcString and created lazily on first use.
     */
    private static SimpleDateFormat mUtcDateFormat;
    private static Profiler sharedProfiler;
    /**
     * Weak references let the profiler point at the accessory, provider and transaction without
     * keeping them alive; the getters return null once these are collected or were never set.
     */
    private WeakReference<Accessory> mAccessory;
    private String mAccessoryIdentifier;
    private String mPhoneInfo;
    /**
     * A copy-on-write list, so events can be appended while another thread iterates over it.
     */
    private List<ProfilerItem> mProfileItems = new CopyOnWriteArrayList<ProfilerItem>();
    private WeakReference<DefaultProvider> mProvider;
    private String mReferenceTimestamp;
    private WeakReference<Transaction> mTransaction;
    /**
     * Starts as PROVIDER, which lets the constructor's reset pass its source check.
     */
    private TriggerSource mTriggerSource = TriggerSource.PROVIDER;

    private Profiler() {
        this.resetFromTriggerSource(TriggerSource.PROVIDER);
        this.mReferenceTimestamp = Profiler.getCurrentUtcString();
    }

    private void addToProfilerItems(ProfilerItem pItem) {
        this.checkAndDeleteAccessoryConnectErrorRepetition(pItem);

        this.mProfileItems.add(pItem);
    }

    /**
     * Scans at most the five most recent items, newest first. The first ACCESSORY_CONNECT BEGIN
     * found marks index; if a second one turns up in the same window, everything from index to the
     * end is cleared. Example: with items ending [BEGIN@5, X@6, BEGIN@7, ERROR@8], the scan hits 7
     * then 5, so items 7 and 8 are removed and the new BEGIN lands after X. With only one earlier
     * BEGIN in the window nothing is removed.
     */
    private void checkAndDeleteAccessoryConnectErrorRepetition(ProfilerItem pItem) {
        // See if we are executing an action that we already did but failed. In this case,
        // do NOT add too much overhead, delete the previous action and keep the current
        // measurement only.
        if (pItem.getCategory() == Category.ACCESSORY_CONNECT && pItem.getAction() == Action.BEGIN) {

            int count = 0;
            int index = -1;
            for (int i = this.mProfileItems.size() - 1, c = 4; i >= 0 && c >= 0; --i, --c) {
                final ProfilerItem item = this.mProfileItems.get(i);
                if (item.getCategory() == Category.ACCESSORY_CONNECT && item.getAction() == Action.BEGIN) {
                    ++count;

                    if (count == 1) {
                        index = i;
                    }
                    else if (count == 2) {
                        // Clearing the subList removes those entries from the backing list; the
                        // loop then continues over lower indices, which are still valid.
                        this.mProfileItems.subList(index, this.mProfileItems.size()).clear();
                    }
                }
            }
        }
    }

    /**
     * Synchronized because the one SimpleDateFormat is shared and SimpleDateFormat is not
     * thread-safe. The result always has millisecond precision and is always in UTC.
     */
    static synchronized String getCurrentUtcString() {
        if (Profiler.mUtcDateFormat == null) {
            Profiler.mUtcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Profiler.mUtcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return Profiler.mUtcDateFormat.format(new Date());
    }

    /**
     * Lazily creates the single instance on its first call.
     */
    public static Profiler getInstance() {
        if (Profiler.sharedProfiler == null) {
            Profiler.sharedProfiler = new Profiler();
        }

        return Profiler.sharedProfiler;
    }

    private void setPhoneInfo(DeviceInformation pDeviceInfo) {
        this.mPhoneInfo = pDeviceInfo.getManufacturer() + " " + pDeviceInfo.getDeviceName();
    }

    /**
     * Items are only appended; pairing a BEGIN with its END is left to whoever reads the list.
     */
    public void beginMeasurement(Category pCategory, String pInfo) {
        this.addToProfilerItems(new ProfilerItem(pCategory, Action.BEGIN, Profiler.getCurrentUtcString(), pInfo));
    }

    public void endMeasurement(Category pCategory, String pInfo) {
        this.addToProfilerItems(new ProfilerItem(pCategory, Action.END, Profiler.getCurrentUtcString(), pInfo));
    }

    /**
     * Error items carry no info text, only the error text in mError.
     */
    public void endMeasurementWithError(Category pCategory, String pError) {
        ProfilerItem item = new ProfilerItem(pCategory, Action.ERROR, Profiler.getCurrentUtcString());
        item.mError = pError;
        this.addToProfilerItems(item);
    }

    public Accessory getAccessory() {
        return this.mAccessory == null ? null : this.mAccessory.get();
    }

    public String getAccessoryIdentifier() {
        return this.mAccessoryIdentifier;
    }

    public String getPhoneInfo() {
        return this.mPhoneInfo;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect the profiler's own
     * record.
     */
    public List<ProfilerItem> getProfileItems() {
        return this.mProfileItems;
    }

    public DefaultProvider getProvider() {
        return this.mProvider == null ? null : this.mProvider.get();
    }

    public String getReferenceTimestamp() {
        return this.mReferenceTimestamp;
    }

    public Transaction getTransaction() {
        return this.mTransaction == null ? null : this.mTransaction.get();
    }

    public TriggerSource getTriggerSource() {
        return this.mTriggerSource;
    }

    /**
     * Does nothing unless pTriggerSource equals the current trigger source and a provider is still
     * reachable. Only then is the operation handed to the provider's transaction processor, with a
     * listener whose callbacks ignore both outcomes.
     */
    public void persistFromTriggerSource(final TriggerSource pTriggerSource) {
        if (this.mTriggerSource != pTriggerSource) {
            return;
        }

        DefaultProvider provider = this.getProvider();
        if (provider == null) {
            return;
        }

        provider.getTransactionProcessor().a(new GenericOperationSuccessFailureListener<d, Void>() {
            @Override
            public void onOperationFailure(final d pOperation, final MposError pError) {
            }

            @Override
            public void onOperationSuccess(final d pOperation, final Void pResult) {
            }
        });
    }

    /**
     * Acts only when the given source equals the current one. It clears the items, transaction,
     * accessory and accessory identifier and restarts the reference timestamp, while the provider
     * and phone info are kept.
     */
    public void resetFromTriggerSource(TriggerSource pTriggerSource) {
        if (this.mTriggerSource != pTriggerSource) {
            return;
        }

        this.mProfileItems.clear();
        this.mTransaction = null;
        this.mAccessory = null;
        this.mAccessoryIdentifier = null;
        this.mReferenceTimestamp = Profiler.getCurrentUtcString();
    }

    public void setAccessory(Accessory pAccessory) {
        this.mAccessory = new WeakReference<Accessory>(pAccessory);
    }

    public void setAccessoryIdentifier(String pAccessoryIdentifier) {
        this.mAccessoryIdentifier = pAccessoryIdentifier;
    }

    public void setPhoneInfo(String pPhoneInfo) {
        this.mPhoneInfo = pPhoneInfo;
    }

    /**
     * pProvider must be non-null: phone info is read right away through the new reference, so null
     * throws NullPointerException. Phone info becomes the manufacturer and device name joined by a
     * space.
     */
    public void setProvider(DefaultProvider pProvider) {
        this.mProvider = new WeakReference<DefaultProvider>(pProvider);
        this.setPhoneInfo(this.mProvider.get().getPlatformToolkit().getDeviceInformation());
    }

    public void setTransaction(Transaction pTransaction) {
        this.mTransaction = new WeakReference<Transaction>(pTransaction);
    }

    /**
     * The source set here decides which later reset or persist calls take effect.
     */
    public void setTriggerSource(TriggerSource pTriggerSource) {
        this.mTriggerSource = pTriggerSource;
    }

    /**
     * A non-static inner class, so each item holds a reference to its Profiler. Its fields are
     * package-visible, which lets the profiler set mError after construction.
     */
    public class ProfilerItem {
        Action mAction;
        Category mCategory;
        String mError;
        String mInfo;
        String mTimepoint;

        public ProfilerItem(Category pCategory, Action pAction, String pTimepoint) {
            this.mCategory = pCategory;
            this.mAction = pAction;
            this.mTimepoint = pTimepoint;
        }

        public ProfilerItem(Category pCategory, Action pAction, String pTimepoint, String pInfo) {
            this.mCategory = pCategory;
            this.mAction = pAction;
            this.mTimepoint = pTimepoint;
            this.mInfo = pInfo;
        }

        public Action getAction() {
            return this.mAction;
        }

        public Category getCategory() {
            return this.mCategory;
        }

        public String getError() {
            return this.mError;
        }

        public String getInfo() {
            return this.mInfo;
        }

        public String getTimepoint() {
            return this.mTimepoint;
        }

        /**
         * Labels the output as ProfilerData and prints a missing info or error as 'null'.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ProfilerData{");
            sb.append("mCategory=").append(mCategory);
            sb.append(", mAction=").append(mAction);
            sb.append(", mTimepoint=").append(mTimepoint);
            sb.append(", mInfo='").append(mInfo).append('\'');
            sb.append(", mError='").append(mError).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
