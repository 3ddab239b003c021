/*
 * Exposes system operations of the payment accessory. Each one builds a handler with a callback
 * and hands it to the accessory's addAndSetupChainHandler, and results reach the caller's listener
 * only through those callbacks. Information runs information, battery and, for newer software,
 * serial-number steps, while initialize runs an initialize step and then a confirm step.
 * Configuration, firmware and software updates first send the requirement files through a file
 * transfer, then run an action step. The accessory is always cast to MiuraPaymentAccessory, so the
 * module only works with that type.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.FileTransfer;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.ActionHandler;
import io.mpos.accessories.miura.handler.ConfigurationHandler;
import io.mpos.accessories.miura.handler.InformationHandler;
import io.mpos.accessories.miura.handler.InitializeHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

public class MiuraSystemModule extends AbstractSystemModule {
    /**
     * Holds the most recent transfer, and each transferFiles call replaces it.
     */
    private FileTransfer fileTransfer;

    public MiuraSystemModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);

    }

    @Override
    public void getConfiguration(SystemGetConfigurationListener systemGetConfigurationListener) {
        ConfigurationHandler getConfigurationHandler = new ConfigurationHandler((MiuraPaymentAccessory) mAccessory, new MiuraSystemModule$4(this, systemGetConfigurationListener));

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(getConfigurationHandler);
    }

    /**
     * Returns right after queuing the handler. The listener is called later with the details and
     * accessory type, after up to three device queries.
     */
    @Override
    public void getInformation(final SystemGetInformationListener systemGetInformationListener) {
        InformationHandler getInformationHandler = new InformationHandler((MiuraPaymentAccessory) mAccessory, new MiuraSystemModule$1(this, systemGetInformationListener));

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(getInformationHandler);
    }

    @Override
    public void initialize(final SystemInitializeListener systemInitializeListener) {
        InitializeHandler initializeHandler = new InitializeHandler((MiuraPaymentAccessory) mAccessory, new MiuraSystemModule$7(this, systemInitializeListener));

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(initializeHandler);
    }

    @Override
    public void restart(final SystemRestartListener systemRestartListener) {
        ActionHandler restartHandler = new ActionHandler((MiuraPaymentAccessory) mAccessory, new MiuraSystemModule$8(this, systemRestartListener));

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(restartHandler);
    }

    @Override
    public void setConfiguration(final List requirements,
                                 final SystemSetConfigurationListener listener) {
        transferFiles(requirements, LocalizationPrompt.UPDATING_DEVICE_CONFIGURATION_UPDATE, new MiuraSystemModule$5(this, listener, requirements));
    }

    /**
     * Firmware and software updates take the same path through startUpdate and the same result
     * callback, differing only in the prompt text.
     */
    @Override
    public void setFirmware(final List requirements,
                            final SystemSetSoftwareListener listener) {
        startUpdate(requirements, LocalizationPrompt.UPDATING_DEVICE_FIRMWARE_UPDATE, listener);
    }

    private void startUpdate(final List list,
                             LocalizationPrompt prompt, final SystemSetSoftwareListener listener) {
        transferFiles(list, prompt, new MiuraSystemModule$6(this, listener, list));
    }

    @Override
    public void setSoftware(final List requirements,
                            final SystemSetSoftwareListener listener) {
        startUpdate(requirements, LocalizationPrompt.UPDATING_DEVICE_SOFTWARE_UPDATE, listener);
    }

    /**
     * Converts each requirement into a named file, queues the files in list order and starts the
     * transfer, whose outcome goes to the given listener.
     */
    private void transferFiles(final List requirements, LocalizationPrompt localizationPrompt, final SuccessFailureListener listener) {
        // The prompt is localized for the accessory's locale, centered to the display's line
        // width, then forced to a four-element array for the transfer's display text.
        String[] message = Helper.ensureStringArrayWithSize(LocalizationServer.getInstance().getCenteredLocalizationArray(mAccessory.getLocale(), mAccessory.getDisplayModule().getLineWidth(), localizationPrompt, new String[]{null}), 4);
        fileTransfer = new FileTransfer((MiuraPaymentAccessory) mAccessory, message, listener);

        // The raw list is cast per element, so each entry must be a WhitelistAccessoryRequirement.
        // An empty list still starts a transfer, with no files.
        for (WhitelistAccessoryRequirement requirement : (List<WhitelistAccessoryRequirement>) requirements) {
            AccessoryFile accessoryFile = new AccessoryFile(requirement.getName(), requirement.getData());
            fileTransfer.addFile(accessoryFile);
        }

        // Files are added before start so the transfer begins with the full set.
        fileTransfer.start();
    }
}
