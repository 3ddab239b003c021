/*
 * Base for payment accessories built on a communication module: subclasses assign the display,
 * security, system, status, card-processing, interaction and log modules, and the getters here
 * return them. The display calls wrap the caller's listener and forward the display module's
 * callbacks to it. The feature and requirement sets start with just NONE, and
 * amountConfirmationRequired reads the requirement set. State changes can be stored alone or,
 * through propagateAccessoryState, also posted on the shared event bus, while whitelist-based
 * update decisions are left to subclasses.
 */
package io.mpos.shared.accessories.payment;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.EnumSet;
import java.util.Set;

public abstract class AbstractPaymentAccessory extends AbstractAccessory implements PaymentAccessory {
    /**
     * Null until a subclass assigns it, yet displayIdleScreen, displayText and the null branch of
     * setIdleScreenText all dereference it.
     */
    public AbstractDisplayModule mDisplayModule;
    public AbstractSecurityModule mSecurityModule;

    public AbstractSystemModule mSystemModule;

    public EnumSet<PaymentAccessoryFeatures> mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.NONE);
    /**
     * Starts with only NONE, so amountConfirmationRequired returns false until AMOUNT_CONFIRMATION
     * is added.
     */
    public EnumSet<PaymentAccessoryRequirement> mPaymentAccessoryRequirements = EnumSet.of(PaymentAccessoryRequirement.NONE);

    public AbstractStatusModule mStatusModule;
    protected AbstractCardProcessingModule mCardProcessingModule;
    protected AbstractInteractionModule mInteractionModule;
    protected AbstractLogModule mLogModule;

    protected DefaultAccessoryUpdateRequirement mUpdateRequirement;
    protected String[] mIdleScreenText;
    /**
     * Remains UNKNOWN until setAccessoryState or propagateAccessoryState replaces it.
     */
    protected AccessoryState mState = AccessoryState.UNKNOWN;
    protected Set<ConfigurationItem> mCurrentConfiguration;
    /**
     * Read by isTypeProvidedByAccessory; setType does not change it.
     */
    protected boolean mTypeProvidedByAccessory = false;
    private WorkflowInteraction mWorkflowInteraction;
    public EncryptionDetails mEncryptionDetails = new EncryptionDetails();
    /**
     * Read by isCardPresent; this class has no setter for it, so it stays false until the public
     * field is written directly.
     */
    public boolean mCardPresent = false;
    public boolean mShowIdleScreenTimerAfterCardRemoval;

    protected AbstractPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);
    }

    /**
     * With the default requirement set {NONE}, this returns false.
     */
    public boolean amountConfirmationRequired() {
        return getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.AMOUNT_CONFIRMATION);
    }

    /**
     * Subclasses decide from the whitelist entry whether the accessory's configuration must be
     * updated, and decide the same for firmware and software below.
     */
    public abstract boolean configurationUpdateRequired(WhitelistAccessory whitelistAccessory);

    @Override
    public void displayIdleScreen(final PaymentAccessoryDisplayActionListener listener) {
        // Adapts the module's accessory-aware callback to the simpler display-action listener: the
        // accessory argument is dropped, and only the error is passed on failure.
        mDisplayModule.displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.failure(mposError);
            }

            @Override
            public void success(Accessory accessory) {
                listener.success();
            }
        });
    }

    @Override
    public void displayText(final GenericOperationSuccessFailureListener<Accessory, String[]> listener, String[] text) {
        // Wraps the caller's listener in one that forwards both callbacks unchanged, including the
        // accessory and the status array.
        mDisplayModule.displayText(text, new GenericOperationSuccessFailureListener<Accessory, String[]>() {
            @Override
            public void onOperationFailure(Accessory accessory, MposError mposError) {
                listener.onOperationFailure(accessory, mposError);
            }

            @Override
            public void onOperationSuccess(Accessory accessory, String[] status) {
                listener.onOperationSuccess(accessory,status);
            }
        });
    }


    public abstract boolean firmwareUpdateRequired(WhitelistAccessory whitelistAccessory);

    @Override
    public AccessoryParameters getAccessoryParameters() {
        // Reads the parameters from the inherited mCommunicationModule, the module passed to the
        // constructor.
        return mCommunicationModule.getAccessoryParameters();
    }

    @Override
    public AbstractCardProcessingModule getCardProcessingModule() {
        return mCardProcessingModule;
    }

    public EnumSet<AccessoryUpdateRequirementComponent> getComponentsToUpdate() {
        // Returns a new set of all three components on every call, whatever any whitelist check
        // would decide.
        return EnumSet.of(AccessoryUpdateRequirementComponent.FIRMWARE, AccessoryUpdateRequirementComponent.SOFTWARE, AccessoryUpdateRequirementComponent.CONFIGURATION);
    }

    @Override
    public AbstractDisplayModule getDisplayModule() {
        return mDisplayModule;
    }

    public EncryptionDetails getEncryptionDetails() {
        return mEncryptionDetails;
    }

    @Override
    public String[] getIdleScreenText() {
        return mIdleScreenText;
    }

    @Override
    public AbstractInteractionModule getInteractionModule() {
        return mInteractionModule;
    }

    @Override
    public AbstractLogModule getLogModule() {
        return mLogModule;
    }

    @Override
    public EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures() {
        return mPaymentAccessoryFeatures;
    }

    public EnumSet<PaymentAccessoryRequirement> getPaymentAccessoryRequirements() {
        return mPaymentAccessoryRequirements;
    }

    @Override
    public AbstractSecurityModule getSecurityModule() {
        return mSecurityModule;
    }

    @Override
    public AccessoryState getState() {
        return mState;
    }

    @Override
    public AbstractStatusModule getStatusModule() {
        return mStatusModule;
    }

    @Override
    public AbstractSystemModule getSystemModule() {
        return mSystemModule;
    }

    public DefaultAccessoryUpdateRequirement getUpdateRequirement() {
        return mUpdateRequirement;
    }

    @Override
    public WorkflowInteraction getWorkflowInteraction() {
        return mWorkflowInteraction;
    }

    @Override
    public boolean isCardPresent() {
        return mCardPresent;
    }

    @Override
    public boolean isTypeProvidedByAccessory() {
        return mTypeProvidedByAccessory;
    }

    public void propagateAccessoryState(AccessoryState newState) {
        // The state is stored before the event is posted, so subscribers that call getState see
        // the new value.
        setAccessoryState(newState);
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(this, newState));
    }

    public void setAccessoryState(AccessoryState state) {
        // Changes only the field and notifies nobody; use propagateAccessoryState when bus
        // subscribers must hear of the change.
        mState = state;
    }

    public void setCurrentConfiguration(Set<ConfigurationItem> currentConfiguration) {
        mCurrentConfiguration = currentConfiguration;
    }

    @Override
    public void setIdleScreenText(String[] strings) {
        // Delegates with showTimer false, so a null argument falls back to the plain IDLE prompt.
        setIdleScreenText(strings, false);
    }

    public void setIdleScreenText(String[] strings, boolean showTimer) {
        // A non-null array is stored as given, and the showTimer flag is then ignored.
        if (strings != null) {
            mIdleScreenText = strings;
        } else {
            // showTimer picks the prompt; for example, setIdleScreenText(null, true) uses
            // IDLE_KEEP_ALIVE and setIdleScreenText(null) uses IDLE.
            LocalizationPrompt prompt = showTimer ? LocalizationPrompt.IDLE_KEEP_ALIVE : LocalizationPrompt.IDLE;
            // Centers the localized prompt to the display module's line width for the accessory's
            // locale, so the display module must already be assigned when null is passed.
            mIdleScreenText = LocalizationServer.getInstance().getCenteredLocalizationArray(getLocale(), getDisplayModule().getLineWidth(), prompt);
        }
    }

    @Override
    public void setType(AccessoryType accessoryType) {
        // Writes the inherited type field directly and leaves mTypeProvidedByAccessory as it was.
        mAccessoryType = accessoryType;
    }

    public void setUpdateRequirement(DefaultAccessoryUpdateRequirement updateRequirement) {
        mUpdateRequirement = updateRequirement;
    }

    @Override
    public void setWorkflowInteraction(WorkflowInteraction workflowInteraction) {
        mWorkflowInteraction = workflowInteraction;
    }

    @Override
    public void showIdleScreenTimerAfterCardRemoval(boolean showIdleScreenTimerAfterCardRemoval) {
        mShowIdleScreenTimerAfterCardRemoval = showIdleScreenTimerAfterCardRemoval;
    }

    public abstract boolean softwareUpdateRequired(WhitelistAccessory whitelistAccessory);
}
