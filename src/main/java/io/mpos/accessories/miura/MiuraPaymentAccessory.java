/*
 * Drives one card-payment accessory over a CommunicationModule. Queued bytes are assembled into
 * ISO block frames, then into chained messages, parsed as ResponseMessage objects and offered to a
 * stack of ChainHandlers. connect only asks the communication module to connect. Success is
 * reported later, from connectionStateChanged, after a nested sequence of module calls has
 * initialized the device, read its details and encryption state, attached every status listener
 * and shown the idle screen. Shared state includes the handler deque, which is guarded by locking
 * on itself, the card-present flag, and the PIN flags. The PIN listener writes those flags and the
 * NFC verification extraction reads them. The whitelist checks compare the required configuration,
 * firmware and software against the details filled in during that setup.
 */
package io.mpos.accessories.miura;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.components.MiuraCardComponent;
import io.mpos.accessories.miura.components.MiuraInteractionComponent;
import io.mpos.accessories.miura.components.MiuraTippingComponent;
import io.mpos.accessories.miura.tlv.CustomerVerificationTlv;
import io.mpos.accessories.miura.tlv.CvmCode;
import io.mpos.accessories.miura.tlv.MaskedAccountNumberTlv;
import io.mpos.accessories.miura.tlv.PinDataTlv;
import io.mpos.accessories.miura.tlv.PinKsnTlv;
import io.mpos.accessories.miura.tlv.SredDataTlv;
import io.mpos.accessories.miura.tlv.SredKsnTlv;
import io.mpos.accessories.miura.tlv.Track2EquivalentTlv;
import io.mpos.accessories.miura.tlv.Track2Tlv;
import io.mpos.accessories.miura.messages.response.ResponseMessage;
import io.mpos.accessories.miura.modules.MiuraCardProcessingModule;
import io.mpos.accessories.miura.modules.MiuraDisplayModule;
import io.mpos.accessories.miura.modules.MiuraInteractionModule;
import io.mpos.accessories.miura.modules.MiuraSecurityModule;
import io.mpos.accessories.miura.modules.MiuraStatusModule;
import io.mpos.accessories.miura.modules.MiuraSystemModule;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.mpivipa.MpiVipaChainedMessageReader;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryCardStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.GenericEmvExtractor;
import io.mpos.specs.helper.IsoBlockFrameReader;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * The fixed feature set is built in the constructor. NFC support and extra requirements are added
 * only during post-connect setup, once the device type and software version are known.
 */
public class MiuraPaymentAccessory extends AbstractPaymentAccessory {

    /**
     * Software versions are compared with this value as strings, character by character and
     * ignoring case. For example, "1-29" sorts below "1-30" and keeps the base feature set, while
     * "1-30" or "1-31" enable the type-specific NFC additions.
     */
    public static final String MPI_VERSION_EXTENDED_DEVICE_INFO = "1-30";

    /**
     * Handlers are appended at the tail, and dispatch walks from tail to head, so the most
     * recently added handler sees each response first. Every read or change of the contents goes
     * through a synchronized block on this deque.
     */
    private final Deque chainHandlers;

    /**
     * Turns the raw byte stream from the communication module into complete ISO block frames.
     * Partial data stays buffered until later calls to handleQueuedData complete it.
     */
    private IsoBlockFrameReader frameReader;
    /**
     * Combines chained frames into one frame. When it returns null there is nothing to dispatch
     * yet.
     */
    private MpiVipaChainedMessageReader chainedMessageReader;

    /**
     * Returned by getAccessoryComponent for INTERACTION. The other two component fields are handed
     * out the same way for TIPPING and CARD.
     */
    private InteractionComponent interactionComponent;

    private TippingAccessoryComponent tippingComponent;

    private CardComponent cardComponent;

    public MiuraPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);

        this.frameReader = new IsoBlockFrameReader();
        this.chainedMessageReader = new MpiVipaChainedMessageReader();

        this.mAccessoryType = AccessoryType.MIURA_SHUTTLE;
        this.mAccessoryFamily = AccessoryFamily.MIURA_MPI;

        // Every detail starts as null until setup replaces the whole object. The version checks
        // read these details, so they must run after a successful setup or setAccessoryDetails.
        this.mAccessoryDetails = new DefaultAccessoryDetails(null, null, null, null); //will be filled in after the accessory is initialized

        this.mPaymentAccessoryFeatures = EnumSet.of(
                PaymentAccessoryFeatures.MAGNETIC_STRIPE,
                PaymentAccessoryFeatures.ICC,
                PaymentAccessoryFeatures.EMV_KERNEL,
                PaymentAccessoryFeatures.SRED_ENCRYPTION,
                PaymentAccessoryFeatures.KEYPAD,
                PaymentAccessoryFeatures.DISPLAY,
                PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
                PaymentAccessoryFeatures.OFFLINE_PIN,
                PaymentAccessoryFeatures.REFUND
        );

        // Clearing the new, empty deque tears nothing down. It only leaves the deque in the same
        // state a disconnect would.
        this.chainHandlers = new ArrayDeque();
        this.clearChainHandlers();

        //initialize modules here
        this.mSystemModule = new MiuraSystemModule(this); //initialize module
        this.mCardProcessingModule = new MiuraCardProcessingModule(this);
        this.mInteractionModule = new MiuraInteractionModule(this);
        this.mStatusModule = new MiuraStatusModule(this);
        this.mDisplayModule = new MiuraDisplayModule(this);
        this.mSecurityModule = new MiuraSecurityModule(this);

        this.tippingComponent = new MiuraTippingComponent(this);
        this.interactionComponent = new MiuraInteractionComponent(this);
        this.cardComponent = new MiuraCardComponent(this);
    }

    /**
     * Calls tearDown on each handler before emptying the deque, all under the lock, so no dispatch
     * can reach a handler that is halfway through being torn down. Used when the connection drops
     * or becomes unavailable.
     */
    private void clearChainHandlers() {
        synchronized (chainHandlers) {
            Iterator iterator = chainHandlers.iterator();
            while (iterator.hasNext()) {
                ChainHandler handler = (ChainHandler) iterator.next();
                handler.tearDown();
            }

            chainHandlers.clear();
        }

        chainHandlers.size();
    }

    /**
     * Offers the response to each handler newest-first, skipping handlers whose accepts returns
     * false. For example, with handlers A, B and C added in that order, C is asked first. If C's
     * handle marks the response complete, B and A never see it. Otherwise the response keeps
     * moving down the stack. Handlers run while the lock is held, so threads adding or removing
     * handlers wait until dispatch ends.
     */
    private void dispatchResponse(ResponseMessage response) {
        synchronized (chainHandlers) {
            // depending on how the accessory behaves it makes sense to let the ChainHandlers decide among each
            // other whether a message they get passed should be handled exclusively e.g. by the topmost, or,
            // whether it's ok if multiple ChainHandlers (that's why we're calling the list Chain) get to handle
            // the message. We'll go with the latter option.

            Iterator iterator = chainHandlers.descendingIterator();
            while (iterator.hasNext()) {
                ChainHandler handler = (ChainHandler) iterator.next();
                if (!handler.accepts(response)) continue;

                Objects.toString(handler);
                handler.handle(response);

                if (response.isComplete()) break;
            }
        }
    }

    /**
     * Builds an IccInformation from a flat list of decoded TLVs, starting with the generic EMV
     * fields. Later steps overwrite earlier ones. A Track2 tag replaces the masked account number
     * taken from the dedicated tag, and Track2-equivalent data fills only fields that are still
     * null. For example, a list holding the masked-PAN tag and Track2 gives the Track2-derived
     * masked PAN. A list holding only Track2-equivalent data supplies PAN, masked track and expiry
     * from it. Absent tags leave their fields unset.
     */
    public static IccInformation extractIccInformationFromIccData(ArrayList iccDataDecodedTlvs) {
        IccInformation iccData = new IccInformation();

        // mandatory generic extractions.
        GenericEmvExtractor.extractGenericDataToIccInformation(iccData, iccDataDecodedTlvs);

        // Only the first item with this tag is used, and the same holds for each lookup below. The
        // value is masked again through CardHelper before it is stored.
        PrimitiveTlv maskedAccountNumberTlv = TLVHelper.findFirstPrimitiveItemInArray(MaskedAccountNumberTlv.TAG, iccDataDecodedTlvs);
        if (maskedAccountNumberTlv != null) {
            String maskedAccountNumber = MaskedAccountNumberTlv.parse(maskedAccountNumberTlv).getValueAsString();
            iccData.setMaskedAccountNumber(CardHelper.maskAccountNumber(maskedAccountNumber));
        }

        PrimitiveTlv sredDataTlv = TLVHelper.findFirstPrimitiveItemInArray(SredDataTlv.TAG, iccDataDecodedTlvs);
        if (sredDataTlv != null) {
            String sredData = SredDataTlv.parse(sredDataTlv).getValueAsString();
            iccData.setSredData(sredData);
        }

        PrimitiveTlv sredKsnTlv = TLVHelper.findFirstPrimitiveItemInArray(SredKsnTlv.TAG, iccDataDecodedTlvs);
        if (sredKsnTlv != null) {
            String sredKsn = SredKsnTlv.parse(sredKsnTlv).getValueAsString();
            iccData.setSredKSN(sredKsn);
        }

        PrimitiveTlv pinDataTlv = TLVHelper.findFirstPrimitiveItemInArray(PinDataTlv.TAG, iccDataDecodedTlvs);
        if (pinDataTlv != null) {
            // PIN data and its KSN are stored as a hex rendering of the raw value bytes. The SRED
            // values above use the TLV's own string form instead.
            iccData.setPinData(ByteHelper.toHexShortString(pinDataTlv.getValue()));
        }

        PrimitiveTlv pinKsnTlv = TLVHelper.findFirstPrimitiveItemInArray(PinKsnTlv.TAG, iccDataDecodedTlvs);
        if (pinKsnTlv != null) {
            iccData.setPinKSN(ByteHelper.toHexShortString(pinKsnTlv.getValue()));
        }

        // When present, Track2 takes priority: it overwrites the masked account number and also
        // supplies the masked track and the expiry date.
        PrimitiveTlv track2Tlv = TLVHelper.findFirstPrimitiveItemInArray(Track2Tlv.TAG, iccDataDecodedTlvs);
        if (track2Tlv != null) {
            String track2 = Track2Tlv.parse(track2Tlv).getValueAsString();
            String accountNumber = CardHelper.parseAccountNumberFromTrack2(track2);
            iccData.setMaskedAccountNumber(CardHelper.maskAccountNumber(accountNumber));
            iccData.setMaskedTrack2(CardHelper.maskTrack2Data(track2));
            iccData.setExpirationDate(CardHelper.parseExpiryDateFromTrack2(track2));
        }

        // the track 2 equivalent data only fills in values that are still missing
        PrimitiveTlv track2EquivalentTlv = TLVHelper.findFirstPrimitiveItemInArray(Track2EquivalentTlv.TAG, iccDataDecodedTlvs);
        if (track2EquivalentTlv != null) {
            String track2Equivalent = Track2EquivalentTlv.parse(track2EquivalentTlv).getValueAsString();
            String accountNumber = CardHelper.parseAccountNumberFromTrack2(track2Equivalent);
            accountNumber = CardHelper.maskAccountNumber(accountNumber);

            if (iccData.getMaskedAccountNumber() == null) {
                iccData.setMaskedAccountNumber(accountNumber);
            }
            if (iccData.getMaskedTrack2() == null) {
                iccData.setMaskedTrack2(CardHelper.maskTrack2Data(track2Equivalent));
            }

            String expirationDate = CardHelper.parseExpiryDateFromTrack2(track2Equivalent);
            if (iccData.getExpirationDate() == null) {
                iccData.setExpirationDate(expirationDate);
            }
        }

        return iccData;
    }

    /**
     * The handler is added at the tail, which puts it first in dispatch order. setUp is called
     * only after the insert, outside the lock, so setUp can itself take the lock without blocking
     * on this call.
     */
    public void addAndSetupChainHandler(ChainHandler chainHandler) {

        Objects.toString(chainHandler);

       synchronized (chainHandlers) {
           this.chainHandlers.add(chainHandler);
       }

        chainHandler.setUp();
        this.chainHandlers.size();
    }

    @Override
    public boolean configurationUpdateRequired(WhitelistAccessory requiredAccessory) {
        boolean retVal = false;

        if(requiredAccessory.getRequiredConfiguration() == null) {
            return retVal;
        }

        Objects.toString(mCurrentConfiguration);
        Objects.toString(requiredAccessory.getRequiredConfiguration());

        for(WhitelistAccessoryRequirement requiredConfiguration : requiredAccessory.getRequiredConfiguration()) {
            if(!requiredConfiguration.getName().toLowerCase().endsWith("cfg")) {
                continue;
            }

            ConfigurationItem foundItem = null;

            for(ConfigurationItem currentConfigurationItem : mCurrentConfiguration) {
                if(requiredConfiguration.getName().equals(currentConfigurationItem.getName())) {
                    foundItem = currentConfigurationItem;
                }
            }

            if(foundItem == null) {
                requiredConfiguration.getName();
                retVal = true;
                break;
            } else if(!foundItem.getVersion().equalsIgnoreCase(requiredConfiguration.getVersion())) {
                requiredConfiguration.getName();
                requiredConfiguration.getVersion();
                retVal = true; // shortcut.
                break;
            }
        }

        return retVal;
    }

    @Override
    public void connect(final SuccessFailureListener listener) {
        Log.i("MiuraPaymentAccessory", "connecting to communication module");
        connectListener = listener;
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    mCommunicationModule.connect(MiuraPaymentAccessory.this, new SuccessFailureListener() {
                        @Override
                        public void onSuccess(final Object o) {

                        }

                        @Override
                        public void onFailure(final MposError mposError) {
                            if (connectListener != null) {
                                connectListener.onFailure(mposError);
                            }
                            connectListener = null;
                        }
                    });
                } catch (Exception e) {
                    MposError mposError = new DefaultMposError(e);
                    if (connectListener != null) {
                        connectListener.onFailure(mposError);
                    }
                    connectListener = null;
                }

                return null;
            }
        });
    }

    @Override
    public void connectionStateChanged(final AccessoryConnectionState state) {
        Objects.toString(getConnectionState());
        Objects.toString(state);

        if (state == AccessoryConnectionState.DISCONNECTED
                || state == AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
            clearChainHandlers();
            super.connectionStateChanged(state);
            return;
        }

        if (getConnectionState() != AccessoryConnectionState.CONNECTED) {
            super.connectionStateChanged(state);
            return;
        }

        // Ends the setup sequence either way. It reports to the stored connect listener once,
        // clears it, and only then forwards the new state to the superclass, so other listeners
        // learn of the state after setup has succeeded or failed.
        final SuccessFailureListener reconnectListener = new SuccessFailureListener() {
            @Override
            public void onSuccess(final Object nothing) {
                if (connectListener != null) {
                    connectListener.onSuccess(null);
                }
                connectListener = null;
                // don't forget to notify listeners
                MiuraPaymentAccessory.super.connectionStateChanged(state);
            }

            @Override
            public void onFailure(final MposError error) {
                if (connectListener != null) {
                    connectListener.onFailure(error);
                }
                connectListener = null;
                // don't forget to notify listeners
                MiuraPaymentAccessory.super.connectionStateChanged(state);
            }
        };

        Log.i("MiuraPaymentAccessory", "setting up device after reconnect");
        //setup software
        mSystemModule.initialize(new SystemInitializeListener() {
            @Override
            public void success(final Accessory accessory) {
                //get system info
                mSystemModule.getInformation(new SystemGetInformationListener() {
                    @Override
                    public void success(final Accessory accessory, final AccessoryDetails details,
                                        final AccessoryType type) {
                        // The details object is replaced as a whole. An UNKNOWN type keeps the
                        // previous type, which starts as MIURA_SHUTTLE.
                        mAccessoryDetails = details;

                        if (!AccessoryType.UNKNOWN.equals(type)) {
                            mAccessoryType = type;
                        }

                        // A positive result means the reported software version sorts below
                        // "1-30". In that case the features stay as built in the constructor.
                        if (MPI_VERSION_EXTENDED_DEVICE_INFO.compareToIgnoreCase(mAccessoryDetails
                                .getSoftwareVersion()) > 0) {
                            mAccessoryDetails.getSoftwareVersion();
                        } else {
                            mAccessoryDetails.getSoftwareVersion();
                            // NFC is added for the MIURA_M007 and MIURA_M010 types. Because the
                            // feature set is an EnumSet, a repeated setup cannot add it twice.
                            if (mAccessoryType == AccessoryType.MIURA_M007 || mAccessoryType ==
                                    AccessoryType.MIURA_M010) {
                                mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.NFC);
                            }
                            if (mAccessoryType == AccessoryType.MIURA_M010) {
                                // Only MIURA_M010 also gets the manual NFC activation and
                                // contactless-only requirements.
                                mPaymentAccessoryRequirements.add(PaymentAccessoryRequirement.MANUAL_NFC_ACTIVATION);
                                mPaymentAccessoryRequirements.add(PaymentAccessoryRequirement.CONTACTLESS_ONLY_WORKAROUND);
                            }
                        }

                        //get encryption status
                        mSecurityModule.getEncryptionStatus(new EncryptionGetStatusListener() {
                            @Override
                            public void success(final Accessory accessory,
                                                final EncryptionDetails details) {
                                // These details are kept as the current encryption details. Setup
                                // then moves on to attach the accessory-state listener.
                                mEncryptionDetails = details;

                                Objects.toString(mEncryptionDetails.getGenericState());
                                Objects.toString(mEncryptionDetails.getSredState());
                                Objects.toString(mEncryptionDetails.getPinState());

                                //attach to status updates
                                mStatusModule.attachToAccessoryStatusUpdates(new AccessoryStatusUpdateListener() {
                                    @Override
                                    public void update(Accessory accessory, AccessoryState state) {
                                        // Live accessory state changes are reposted on the shared
                                        // event bus.
                                        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(accessory, state));
                                    }

                                    @Override
                                    public void success(Accessory accessory) {
                                        //attach to battery status updates
                                        mStatusModule.attachToBatteryStatusUpdates(new AccessoryBatteryStatusUpdateListener() {
                                            @Override
                                            public void update(Accessory accessory, AccessoryBatteryState status, int percent) {
                                                // Each battery update is stored on the accessory and
                                                // also posted on the bus. The initial value given in
                                                // success below is stored but not posted.
                                                mAccessoryBatteryState = status;
                                                mBatteryLevel = percent;
                                                BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(accessory, status, percent));
                                            }

                                            @Override
                                            public void success(Accessory accessory, AccessoryBatteryState status, int percent) {
                                                mAccessoryBatteryState = status;
                                                mBatteryLevel = percent;

                                                //attach to card status updates
                                                mStatusModule.attachToCardStatusUpdates(new AccessoryCardStatusUpdateListener() {
                                                    @Override
                                                    public void update(Accessory accessory, AccessoryCardEvent cardEvent) {
                                                        // Only INSERTED and REMOVED change the presence
                                                        // flag. Any other card event leaves it as it was but
                                                        // is still posted.
                                                        if (cardEvent == AccessoryCardEvent.INSERTED) {
                                                            mCardPresent = true;
                                                        } else if (cardEvent == AccessoryCardEvent.REMOVED) {
                                                            mCardPresent = false;
                                                        }

                                                        // The flag is cleared before the idle screen is
                                                        // requested, so one pending request yields one idle
                                                        // screen on the next update that finds no card.
                                                        if (mShowIdleScreenTimerAfterCardRemoval && !mCardPresent) {
                                                            mShowIdleScreenTimerAfterCardRemoval = false;
                                                            mDisplayModule.displayIdleScreen(new IdleScreenCallback());
                                                        }
                                                        BusProvider.getInstance().post(new AccessoryCardStateChangedBusEvent(accessory, cardEvent));
                                                    }

                                                    @Override
                                                    public void success(Accessory accessory, AccessoryCardEvent cardEvent) {
                                                        // The initial card state comes from the attach
                                                        // result: anything other than INSERTED counts as
                                                        // absent.
                                                        mCardPresent = cardEvent == AccessoryCardEvent.INSERTED;

                                                        //attach to key pressed updates
                                                        mStatusModule.attachToKeyPressedUpdates(new AccessoryKeyUpdateListener() {
                                                            @Override
                                                            public void update(Accessory accessory, AccessoryKeyEvent accessoryKeyEvent) {
                                                                BusProvider.getInstance().post(new AccessoryKeyPressedBusEvent(accessory, accessoryKeyEvent));
                                                            }

                                                            @Override
                                                            public void success(Accessory accessory) {
                                                                //attach to PIN updates
                                                                mStatusModule.attachToPinUpdates(new AccessoryPinUpdateListener() {
                                                                    @Override
                                                                    public void update(final Accessory accessory, final AccessoryPinEvent event, final int digits) {
                                                                        // These two events return here, so they post nothing
                                                                        // and leave both PIN flags unchanged.
                                                                        if (AccessoryPinEvent.ENTRY_COMPLETED.equals(event) ||
                                                                                AccessoryPinEvent.ENTRY_ERROR.equals(event)) return;

                                                                        PinInformationStatus status = null;
                                                                        switch (event) {
                                                                            case UNKNOWN:
                                                                            case DIGITS_CHANGED:
                                                                                // The first DIGITS_CHANGED or UNKNOWN after a reset
                                                                                // reports STARTED and clears offlinePinEntered.
                                                                                // Later ones report UPDATED. Example:
                                                                                // DIGITS_CHANGED, DIGITS_CHANGED, OK gives STARTED,
                                                                                // UPDATED, COMPLETED, and leaves offlinePinEntered
                                                                                // true.
                                                                                if (!pinStarted) {
                                                                                    offlinePinEntered = false;
                                                                                    status = PinInformationStatus.STARTED;
                                                                                    pinStarted = true;
                                                                                    break;
                                                                                }
                                                                                status = PinInformationStatus.UPDATED;
                                                                                break;
                                                                            case LAST_TRY:
                                                                                status = PinInformationStatus.LAST_TRY;
                                                                                break;
                                                                            // A successful PIN entry ends the entry and records
                                                                            // that an offline PIN was given.
                                                                            // extractNfcCustomerVerificationDetailedFromIccData
                                                                            // reads this when the card data has no usable
                                                                            // verification tag.
                                                                            case OK:
                                                                                status = PinInformationStatus.COMPLETED;
                                                                                pinStarted = false;
                                                                                offlinePinEntered = true;
                                                                                break;
                                                                            // LAST_TRY and INCORRECT leave pinStarted set, so
                                                                            // digit changes during a retry are reported as
                                                                            // UPDATED, not STARTED.
                                                                            case INCORRECT:
                                                                                status = PinInformationStatus.INCORRECT;
                                                                                break;
                                                                            case ENTRY_ERROR:
                                                                            case ENTRY_COMPLETED:
                                                                                pinStarted = false;
                                                                                status = PinInformationStatus.UPDATED;
                                                                                break;
                                                                        }
                                                                        // Each handled event is posted as a PIN display
                                                                        // update carrying its status and digit count. The
                                                                        // first constructor argument is null.
                                                                        PinInformation information = new DefaultPinInformation(status, digits);
                                                                        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(
                                                                                null, DisplayUpdateType.PIN,
                                                                                new DefaultPINDisplayUpdateSupport(accessory, information)));
                                                                    }

                                                                    @Override
                                                                    public void success(Accessory accessory) {
                                                                        // The idle screen is the last setup step, and its
                                                                        // outcome decides whether the connection is reported
                                                                        // as successful.
                                                                        mDisplayModule.displayIdleScreen(new SimpleDisplayListener() {
                                                                            @Override
                                                                            public void success(Accessory accessory) {
                                                                                reconnectListener.onSuccess(null);
                                                                            }

                                                                            @Override
                                                                            public void failure(Accessory accessory,
                                                                                                MposError error) {
                                                                                reconnectListener.onFailure(error);
                                                                            }
                                                                        });
                                                                    }

                                                                    @Override
                                                                    public void failure(Accessory accessory, MposError error) {
                                                                        reconnectListener.onFailure(error);
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void failure(Accessory accessory, MposError error) {
                                                                reconnectListener.onFailure(error);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void failure(Accessory accessory, MposError error) {
                                                        reconnectListener.onFailure(error);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void failure(Accessory accessory, MposError error) {
                                                reconnectListener.onFailure(error);
                                            }
                                        });
                                    }

                                    @Override
                                    public void failure(Accessory accessory, MposError error) {
                                        reconnectListener.onFailure(error);
                                    }
                                });
                            }

                            @Override
                            public void failure(Accessory accessory, MposError error) {
                                reconnectListener.onFailure(error);
                            }
                        });
                    }

                    @Override
                    public void failure(Accessory accessory, MposError error) {
                        reconnectListener.onFailure(error);
                    }
                });
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                reconnectListener.onFailure(error);
            }
        });
    }

    @Override
    public void disconnect(final SuccessFailureListener listener) {
        // Any pending timed idle-screen display is cancelled before disconnecting, so it cannot
        // fire against a closed link.
        mDisplayModule.cancelDisplayIdleScreenAfterTimeout();

        mCommunicationModule.disconnect(listener);
    }

    /**
     * Holds the caller's connect listener between connect and the end of setup. It is cleared
     * after the first success or failure report, so later reports find it null.
     */
    SuccessFailureListener connectListener = null;

    /**
     * Maps the card's verification-method tag to a verification result. If the tag is missing or
     * cannot be parsed, the result depends on the last PIN entry: after an accepted offline PIN it
     * is enciphered offline PIN plus signature, otherwise signature.
     */
    public PaymentDetailsCustomerVerificationDetailed extractNfcCustomerVerificationDetailedFromIccData(ArrayList iccDataDecodedTlvs) {
        PrimitiveTlv cvmTlv = TLVHelper.findFirstPrimitiveItemInArray(CustomerVerificationTlv.TAG, iccDataDecodedTlvs);

        // fallback when the CVM tag is missing.
        if (cvmTlv == null) {
            if (offlinePinEntered) {
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE;
            } else return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }

        CustomerVerificationTlv customerVerification = CustomerVerificationTlv.parse(cvmTlv);

        if (customerVerification == null) {
            if (offlinePinEntered) {
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE;
            } else return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }

        PaymentDetailsCustomerVerificationDetailed retVal = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;

        byte[] cvmCodeBytes = customerVerification.getValue();
        // The value must be exactly one byte. Empty, null or longer values become UNKNOWN, which
        // maps to SIGNATURE. For example, a two-byte value returns SIGNATURE.
        CvmCode cvmCode = cvmCodeBytes != null && cvmCodeBytes.length == 1 ? CvmCode.fromByte(cvmCodeBytes[0]) : CvmCode.UNKNOWN;

        switch (cvmCode) {
            case NO_CVM:
            case NO_CVM_2:
                retVal = PaymentDetailsCustomerVerificationDetailed.NONE;
                break;
            case OFFLINE_PIN_ENCIPHERED:
                retVal = PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED;
                break;
            case OFFLINE_PIN_PLAINTEXT:
                retVal = PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT;
                break;
            case ONLINE_PIN_ENCIPHERED:
                retVal = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
                break;
            case CUSTOMER_DEVICE_CVM:
                retVal = PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE;
                break;
            case UNKNOWN:
                retVal = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
                break;
            // Codes not listed here keep the UNKNOWN result, which is different from the SIGNATURE
            // result for a malformed value.
            default:
                break;
        }

        return retVal;
    }

    @Override
    public boolean firmwareUpdateRequired(WhitelistAccessory requiredAccessory) {
        boolean retVal = false;

        if (requiredAccessory.getRequiredFirmware() == null) {
            return retVal;
        }

        Objects.toString(requiredAccessory.getRequiredFirmware());

        for (WhitelistAccessoryRequirement requiredFirmware : requiredAccessory.getRequiredFirmware()) {
            if (requiredFirmware.getName().toLowerCase().contains("os-v")) {
                if (!mAccessoryDetails.getOsVersion().equalsIgnoreCase(requiredFirmware.getVersion())) {
                    mAccessoryDetails.getOsVersion();
                    requiredFirmware.getVersion();
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }

    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType accessoryComponentType) {
        switch(accessoryComponentType) {
            case TIPPING:
                return this.tippingComponent;
            case INTERACTION:
                return this.interactionComponent;
            case CARD:
                return this.cardComponent;
            default:
                return null;
        }
    }

    @Override
    public void handleQueuedData() {
        byte[] data = getCurrentQueuedData();


        try {
            this.frameReader.process(data);
        } catch (Exception e) {
            Log.e("MiuraPaymentAccessory", "FrameReader can't process data", e);
        }

        while (this.frameReader.hasCompleteFrame()) {
            IsoBlockFrame nextFrame = this.frameReader.getNextFrame();
            IsoBlockFrame frame = null;

            try {
                frame = this.chainedMessageReader.process(nextFrame);
            } catch (Exception e) {
                Log.e("MiuraPaymentAccessory", "FrameReader can't process frame", e);
            }

            // frames that yielded no message are skipped
            if (frame != null) {
                final ResponseMessage response = ResponseMessage.parseMagicIgnoreParseErrors(frame);

                Objects.toString(response);
                response.serialize();

                dispatchResponse(response);
            }
        }
    }

    @Override
    public void modulesShouldAbort() {
        // remove the chain handlers that are finished
        this.chainHandlers.size();

        synchronized (chainHandlers) {
            final List<ChainHandler> handlerToRemove = new LinkedList();

            Iterator iterator = chainHandlers.iterator();
            while(iterator.hasNext()) {
                ChainHandler handler = (ChainHandler)iterator.next();

                if (!handler.isFinished()) continue;

                handlerToRemove.add(handler);
            }

            if (!handlerToRemove.isEmpty()) {
                this.chainHandlers.removeAll(handlerToRemove);
            }
        }

        this.chainHandlers.size();

    }

    /**
     * Removes the handler without calling tearDown. If the handler is not in the deque, nothing
     * changes.
     */
    public void removeChainHandler(ChainHandler chainHandler) {

        Objects.toString(chainHandler);

        synchronized (chainHandlers) {
            this.chainHandlers.remove(chainHandler);
        }

        this.chainHandlers.size();

    }

    /**
     * Replaces the details that the version checks and supportsUTF8 read.
     */
    public void setAccessoryDetails(DefaultAccessoryDetails accessoryDetails) {
        this.mAccessoryDetails = accessoryDetails;
    }

    @Override
    public boolean softwareUpdateRequired(WhitelistAccessory requiredAccessory) {
        boolean retVal = false;

        if (requiredAccessory.getRequiredSoftware() == null) {
            return retVal;
        }

        Objects.toString(requiredAccessory.getRequiredSoftware());

        for (WhitelistAccessoryRequirement requiredSoftware : requiredAccessory.getRequiredSoftware()) {
            String name = requiredSoftware.getName().toLowerCase();
            if (name.contains("mpi-v") && !name.contains("conf")) {
                if (!mAccessoryDetails.getSoftwareVersion().equalsIgnoreCase(requiredSoftware.getVersion())) {
                    mAccessoryDetails.getSoftwareVersion();
                    requiredSoftware.getVersion();
                    retVal = true; // shortcut
                    break;
                }
            }
        }

        return retVal;
    }

    /**
     * Set when a PIN entry starts and cleared on OK. It decides whether the next digit event
     * reports STARTED or UPDATED.
     */
    boolean pinStarted = false;

    /**
     * True only after an OK PIN event and reset when the next entry starts. It is read as the
     * fallback in the NFC verification extraction.
     */
    boolean offlinePinEntered = false;

    /**
     * True only when the software version sorts strictly above "1-26" in the string comparison.
     * "1-26" itself gives false and "1-27" gives true. A null software version would throw.
     */
    public boolean supportsUTF8() {
        final boolean result = "1-26".compareToIgnoreCase(mAccessoryDetails.getSoftwareVersion()) < 0;
        mAccessoryDetails.getSoftwareVersion();
        return result;
    }
}
