/*
 * Receives the file-transfer outcome for firmware and software updates, which share this callback
 * and differ only in the prompt shown during the transfer. A failed transfer reports its own error
 * with the requirement list. A successful one chains an action handler, and the nested callback
 * reports its result.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.ActionHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

import java.util.List;

final class MiuraSystemModule$6 implements SuccessFailureListener {
    /**
     * Package-visible for the nested callback.
     */
    final MiuraSystemModule module;
    final SystemSetSoftwareListener listener;
    final List list;

    MiuraSystemModule$6(MiuraSystemModule m, SystemSetSoftwareListener l,
                        List requirements) {
        module = m;
        listener = l;
        list = requirements;
    }

    @Override
    public final void onFailure(MposError error) {
        listener.failure(module.mAccessory, list, error);
    }

    @Override
    public final void onSuccess(Object successObject) {
        ActionHandler actionHandler = new ActionHandler((MiuraPaymentAccessory) module.mAccessory, new MiuraSystemModule$6$1(this));
        ((MiuraPaymentAccessory) module.mAccessory).addAndSetupChainHandler(actionHandler);
    }
}
