/*
 * Base class for card-reader accessories that sit on a CommunicationModule. It queues incoming
 * bytes in a locked buffer, then calls the subclass hook handleQueuedData, which drains the buffer
 * through getCurrentQueuedData. Outgoing bytes are logged and handed to the module unchanged.
 * Connection changes reach the provider first and are then posted as an event on the shared bus.
 * Identity rests only on a random id made at construction, not on type, details or module.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.AccessoryConnectionStateChangedEvent;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.specs.helper.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public abstract class AbstractAccessory implements Accessory, CommunicationDelegate {

    /**
     * Cap for info-level byte logs. For example, a 12-byte packet is logged as its first 7 bytes
     * plus "... (12 bytes)". Because the test is >=, exactly 7 bytes also gets the suffix.
     */
    static final int BYTES_TO_LOG = 7;
    /**
     * Same cap for debug-level logs, so frames under 1000 bytes are logged in full.
     */
    static final int BYTES_TO_LOG_DEBUG = 1000;
    public static final String TAG = "AbstractAccessory";
    public AccessoryType mAccessoryType = AccessoryType.UNKNOWN;
    protected AccessoryFamily mAccessoryFamily = AccessoryFamily.UNKNOWN;
    public CommunicationModule mCommunicationModule;
    public AccessoryDetails mAccessoryDetails;
    protected Locale mLocale = LocalizationServer.FALLBACK_DEFAULT;
    public int mBatteryLevel = -1;
    public AccessoryBatteryState mAccessoryBatteryState = AccessoryBatteryState.UNKNOWN;
    /**
     * The only field used by equals and hashCode, so two accessories match only when they share
     * this id.
     */
    private final String mInternalUniqueId;

    /**
     * Guarded by its own monitor. onIncomingData appends to it and getCurrentQueuedData drains it.
     */
    private final ByteArrayOutputStream mReceiveBuffer;
    /**
     * Must be set through setProvider before any non-connected state arrives, because
     * connectionStateChanged dereferences it without a check.
     */
    private AbstractProvider mProvider;

    public AbstractAccessory(final CommunicationModule communicationModule) {
        mInternalUniqueId = Helper.createRandomUUID();
        mCommunicationModule = communicationModule;
        mReceiveBuffer = new ByteArrayOutputStream();
    }

    public abstract void connect(final SuccessFailureListener listener);

    @Override
    public void connectionStateChanged(final AccessoryConnectionState connectionState) {

        // Every state other than CONNECTED lets the provider react, and it does so before the
        // event is posted to bus subscribers.
        if (connectionState != AccessoryConnectionState.CONNECTED) {
            mProvider.internalReactToAccessoryDisconnect(this);
        }

        Log.t(TAG, "Fire event: " + connectionState);

        final AccessoryConnectionStateChangedEvent event = new AccessoryConnectionStateChangedEvent(this, connectionState);
        BusProvider.getInstance().post(event);

    }

    public abstract void disconnect(final SuccessFailureListener listener);

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractAccessory)) return false;

        final AbstractAccessory that = (AbstractAccessory) o;

        // Null-safe id comparison, written as a double negation.
        return !(mInternalUniqueId != null ? !mInternalUniqueId.equals(that.mInternalUniqueId) : that.mInternalUniqueId != null);

    }

    @Override
    public AccessoryDetails getAccessoryDetails() {
        return mAccessoryDetails;
    }

    @Override
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    @Override
    public AccessoryBatteryState getBatteryState() {
        return mAccessoryBatteryState;
    }

    @Override
    public AccessoryConnectionState getConnectionState() {
        // Connection state and type are read live from the module and are not cached on the
        // accessory.
        return mCommunicationModule.getConnectionState();
    }

    @Override
    public AccessoryConnectionType getConnectionType() {
        return mCommunicationModule.getConnectionType();
    }

    /**
     * The snapshot and the reset run under one lock, so bytes from a concurrent onIncomingData
     * land in this result or the next one, never in both. If nothing is queued, the result is an
     * empty array.
     */
    protected byte[] getCurrentQueuedData() {
        synchronized (mReceiveBuffer) {
            final byte[] bytes = mReceiveBuffer.toByteArray();
            mReceiveBuffer.reset();
            return bytes;
        }
    }

    @Override
    public AccessoryFamily getFamily() {
        return mAccessoryFamily;
    }

    @Override
    public Locale getLocale() {
        return mLocale;
    }

    @Override
    public AccessoryType getType() {
        return mAccessoryType;
    }

    /**
     * This method gets called every time new data gets added to the receive buffer. Do your data
     * handling here. The data will be copied to the receive buffer before the method is called.
     */
    protected abstract void handleQueuedData();

    @Override
    public int hashCode() {
        return mInternalUniqueId != null ? mInternalUniqueId.hashCode() : 0;
    }

    @Override
    public void onIncomingData(final byte[] data) {

        // Null or empty input is only logged, and handleQueuedData is not called for it.
        if (!(data == null || data.length == 0)) {

            // Short frames are logged in full. For example, 3 bytes appear as 3 hex bytes with no
            // length suffix.
            Log.i(TAG, "<<<<<" + (data.length >= BYTES_TO_LOG ? ByteHelper.toHexShortString(Arrays.copyOf(data, BYTES_TO_LOG)) + "... (" + data.length + " bytes)" : ByteHelper.toHexShortString(data)));

            Log.d(TAG, "<<<<<" + (data.length >= BYTES_TO_LOG_DEBUG ? ByteHelper.toHexShortString(Arrays.copyOf(data, BYTES_TO_LOG_DEBUG)) + "... (" + data.length + " bytes)" : ByteHelper.toHexShortString(data)));

            try {
                synchronized (mReceiveBuffer) {
                    // write(byte[]) is declared on OutputStream to throw IOException, which is why
                    // the catch is here.
                    mReceiveBuffer.write(data);
                }
            } catch (final IOException e) {
                Log.e(TAG, "exception queueing incoming data");
            }

            // Runs after every non-empty chunk, even when queueing failed. The buffer may still
            // hold earlier bytes that a previous call left unconsumed.
            handleQueuedData();
        } else {
            Log.i(TAG, "got 0 data");
        }
    }

    /**
     * Unlike onIncomingData, there is no null or empty check, so data must be non-null because its
     * length is read for logging.
     */
    public void sendData(final byte[] data) {
        Log.i(TAG, ">>>>>" + (data.length >= BYTES_TO_LOG ? ByteHelper.toHexShortString(Arrays.copyOf(data, BYTES_TO_LOG)) + "... (" + data.length + " bytes)" : ByteHelper.toHexShortString(data)));
        Log.d(TAG, ">>>>>" + (data.length >= BYTES_TO_LOG_DEBUG ? ByteHelper.toHexShortString(Arrays.copyOf(data, BYTES_TO_LOG_DEBUG)) + "... (" + data.length + " bytes)" : ByteHelper.toHexShortString(data)));

        mCommunicationModule.sendData(data);

    }

    public void setAccessoryBatteryState(final AccessoryBatteryState accessoryBatteryState) {
        mAccessoryBatteryState = accessoryBatteryState;
    }

    public void setBatteryLevel(final int batteryLevel) {
        mBatteryLevel = batteryLevel;
    }

    @Override
    public void setLocale(final Locale locale) {
        // The locale is passed through LocalizationServer's check and fallback instead of being
        // stored as given.
        mLocale = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(locale);
    }

    public void setProvider(final AbstractProvider provider) {
        mProvider = provider;
    }

    @Override
    public String toString() {
        return "AbstractAccessory" + "{" +
                ", mAccessoryType=" + mAccessoryType +
                ", mAccessoryFamily=" + mAccessoryFamily +
                ", mAccessoryDetails=" + mAccessoryDetails +
                ", mLocale=" + mLocale +
                ", mBatteryLevel=" + mBatteryLevel +
                ", mAccessoryBatteryState=" + mAccessoryBatteryState +
                ", mInternalUniqueId='" + mInternalUniqueId + '\'' +
                '}';
    }
}
