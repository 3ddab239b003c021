/*
 * Builds a shared provider and wires a process tracker, transaction module, accessory module and a
 * `d` object around it, then serves as the entry point for transactions, card reads and receipt
 * printing. The constructors register the provider with `MposHelper` and then call `init()`, which
 * creates the collaborators in an order where each later object receives the ones made before it.
 * The public operations check their arguments with `ParameterValidator`, consult the shared
 * `ProcessTracker` where needed, then create a process object, start it and return it to the
 * caller. The single tracker instance is handed to every module and process, so they all see the
 * same ongoing-work state.
 */
package io.mpos.shared.transactionprovider;

import io.mpos.a.i.a.d;
import io.mpos.a.i.f;
import io.mpos.a.i.h;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.ProviderWithServerSubsystem;
import io.mpos.shared.MposHelper;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.CardProcess;
import io.mpos.transactionprovider.DefaultTransactionModule;
import io.mpos.transactionprovider.PrintingProcess;
import io.mpos.transactionprovider.PrintingProcessListener;
import io.mpos.transactionprovider.ReadCardProcessListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionModule;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;

public class DefaultTransactionProvider implements TransactionProvider {

    private static final String TAG = "TransactionProvider";

    /**
     * Profiler singleton; `init()` marks this provider as its trigger source.
     */
    private Profiler mProfiler = Profiler.getInstance();
    private ProviderWithServerSubsystem mProvider;
    private DefaultTransactionModule mTransactionModule;
    /**
     * Built in `init()` from the provider, accessory module and tracker; `amendTransaction` and
     * both session-less and session-based `startTransaction` paths obtain their started processes
     * from it.
     */
    private d mTransactionProcessFactory;
    /**
     * One tracker shared by both modules and every process created here; it gates card processes,
     * credential changes and is cleared by `hardReset()`.
     */
    private ProcessTracker mProcessTracker;
    private DefaultAccessoryModule mAccessoryModule;

    public DefaultTransactionProvider(PlatformToolkit platformApiToolkitProvider, ProviderOptions providerOptions) {
        // The previous shared provider is cleared before the new one is constructed and
        // registered, so `MposHelper` ends up holding exactly this instance.
        MposHelper.clearSharedProvider();
        mProvider = new DefaultProvider(platformApiToolkitProvider, providerOptions);
        MposHelper.setSharedProvider(mProvider);

        // Must run after `mProvider` is assigned, because every object created in `init()`
        // receives the provider.
        init();
    }

    public DefaultTransactionProvider(Provider provider) {
        MposHelper.clearSharedProvider();
        // The cast throws `ClassCastException` if the given provider is not a
        // `ProviderWithServerSubsystem`.
        mProvider = (ProviderWithServerSubsystem) provider;
        MposHelper.setSharedProvider(mProvider);

        init();
    }

    /**
     * Guard used by `readCard` and the `startTransaction` overloads; `amendTransaction` and
     * receipt printing do not call it.
     */
    private void checkCardProcessOngoing(){
        if(mProcessTracker.isCardProcessOngoing()){
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A process is already ongoing!");
        }
    }

    @Override
    public TransactionProcess amendTransaction(TransactionParameters transactionParameters, BasicTransactionProcessListener listener) {

        // Values and names are paired by position, so both lists must stay in the same order.
        ParameterValidator.checkNull(Arrays.asList(
                transactionParameters,
                listener),
                Arrays.asList(
                        "transactionParameters",
                        "listener"
                ));

        // Unlike `startTransaction`, this path takes no accessory parameters and does not consult
        // the card-process guard.
        StartableTransactionProcess amendTransactionProcess = mTransactionProcessFactory.a(transactionParameters, listener);
        // Started before returning, so the caller always receives a process that is already
        // running.
        amendTransactionProcess.start();

        return amendTransactionProcess;
    }

    @Override
    public AccessoryModule getAccessoryModule() {
        return mAccessoryModule;
    }


    @Override
    public LocalizationToolbox getLocalizationToolbox() {
        return mProvider.getLocalizationToolbox();
    }

    @Override
    public String getMerchantIdentifier() {
        // Reads from the provider's current options, which `setMerchantCredentials` replaces.
        return mProvider.getProviderOptions().getMerchantIdentifier();
    }


    public ProcessTracker getProcessTracker() {
        return mProcessTracker;
    }

    public Provider getProvider() {
        return mProvider;
    }

    @Override
    public TransactionModule getTransactionModule() {
        return mTransactionModule;
    }

    /**
     * Creation order matters: the tracker comes first because both modules and `d` take it, and
     * the accessory module must exist before `d` is built from it.
     */
    private void init() {
        mProfiler.setTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        mProcessTracker = new ProcessTracker();
        mTransactionModule = new DefaultTransactionModule(mProvider, mProcessTracker);
        mAccessoryModule = new DefaultAccessoryModule(mProvider, mProcessTracker);
        mTransactionProcessFactory = new d(mProvider, mAccessoryModule, mProcessTracker);
    }

    /**
     * Casts the provider to `DefaultProvider`, which fails if the second constructor was given
     * another provider type; the tracker is reset last, after provider and accessory state.
     */
    public void hardReset() {
        ((DefaultProvider)mProvider).hardReset();
        mAccessoryModule.hardReset();
        mProcessTracker.reset();
    }

    @Override
    public PrintingProcess printCustomerReceiptForTransaction(final String transactionIdentifier, final AccessoryParameters customerReceiptParameters, final PrintingProcessListener printingProcessListener) {
        // The identifier must be non-null and non-empty; the listener is passed on without a
        // check.
        ParameterValidator.checkNullOrEmpty(
                Arrays.asList(transactionIdentifier),
                Arrays.asList("transactionIdentifier"));

        ParameterValidator.checkNull(Arrays.asList(customerReceiptParameters), Arrays.asList("accessoryParameters"));
        // The family is read only after the parameters object itself has gone through the null
        // check above.
        ParameterValidator.checkNull(Arrays.asList(customerReceiptParameters.getAccessoryFamily()), Arrays.asList("accessoryFamily"));

        h printSpecificCustomerReceiptProcess = new h(mProvider, mProcessTracker, customerReceiptParameters, printingProcessListener);
        // No ongoing-process check is made before printing, so it can be requested while another
        // process runs.
        printSpecificCustomerReceiptProcess.a(transactionIdentifier);
        return printSpecificCustomerReceiptProcess;
    }

    @Override
    public CardProcess readCard(AccessoryParameters accessoryParameters, ReadCardProcessListener readCardProcessListener) {

        ParameterValidator.checkNull(Arrays.asList(accessoryParameters), Arrays.asList("accessoryParameters"));
        ParameterValidator.checkNull(Arrays.asList(accessoryParameters.getAccessoryFamily()), Arrays.asList("accessoryFamily"));

        // Checked after argument validation, so bad arguments are reported before a busy state.
        checkCardProcessOngoing();

        // The listener is not validated before being handed to the process.
        final f cardProcess = new f(mProvider, mAccessoryModule, mProcessTracker, accessoryParameters, readCardProcessListener);

        cardProcess.a();

        return cardProcess;
    }

    @Override
    public void setLocale(Locale locale){
        mProvider.setLocale(locale);
    }

    @Override
    public void setMerchantCredentials(String merchantIdentifier, String merchantSecretKey) {
        // Uses `isOngoing()`, a wider check than the card-process guard, so any tracked process
        // blocks a credential change.
        if(mProcessTracker.isOngoing()){
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A process is ongoing. Cannot change credentials when a process is ongoing");
        }

        ProviderMode providerMode = mProvider.getProviderMode();

        // The new options keep the current provider mode and allow every `TransactionAction`
        // value, whatever the previous options allowed.
        ProviderOptions providerOptions = MposHelper.getProviderOptionsFactory().createProviderOptions(providerMode, merchantIdentifier, merchantSecretKey, EnumSet.allOf(TransactionAction.class));
        mProvider.setProviderOptions(providerOptions);
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessWithRegistrationListener listener) {

        // Delegates with `null` transaction process parameters; `transactionProcessParameters` is
        // never null-checked in the full overload.
        return startTransaction(transactionParameters, accessoryParameters, null, listener);
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, TransactionProcessWithRegistrationListener listener) {
        ParameterValidator.checkNull(Arrays.asList(
                transactionParameters,
                accessoryParameters,
                listener),
                Arrays.asList(
                        "transactionParameters",
                        "accessoryParameters",
                        "listener"
                ));
        // Rejected with `TRANSACTION_BUSY` while a card process is ongoing, before any process
        // object is created.
        checkCardProcessOngoing();


        // The returned process is started immediately, so the same listener receives all of its
        // callbacks from the start.
        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.a(transactionParameters, accessoryParameters, transactionProcessParameters, listener);
        transactionProcess.start();

        return transactionProcess;
    }

    @Override
    public TransactionProcess startTransaction(String sessionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessListener listener) {
        // Delegates with `null` transaction process parameters to the session-based overload
        // below.
        return startTransaction(sessionIdentifier, accessoryParameters, null, listener);
    }

    @Override
    public TransactionProcess startTransaction(String sessionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, TransactionProcessListener listener) {
        // The session identifier is only null-checked here, so an empty string passes; receipt
        // printing, by contrast, rejects empty identifiers.
        ParameterValidator.checkNull(Arrays.asList(
                sessionIdentifier,
                accessoryParameters,
                listener),
                Arrays.asList(
                        "sessionIdentifier",
                        "accessoryParameters",
                        "listener"
                ));
        checkCardProcessOngoing();

        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.a(sessionIdentifier, accessoryParameters, transactionProcessParameters, listener);
        transactionProcess.start();

        return transactionProcess;
    }


}
