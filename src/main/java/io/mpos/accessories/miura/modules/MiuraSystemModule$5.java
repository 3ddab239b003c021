/*
 * Receives the outcome of the file transfer for a configuration update. A successful transfer
 * chains an action step, and that step's result is reported through the nested callback.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.ActionHandler;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;

import java.util.List;

final class MiuraSystemModule$5 implements SuccessFailureListener {
	/**
	 * These fields are package-visible so the nested action callback can reach the module, the
	 * listener and the list.
	 */
	final MiuraSystemModule module;
	final SystemSetConfigurationListener listener;
	final List list;

	MiuraSystemModule$5(MiuraSystemModule m, SystemSetConfigurationListener l,
			List requirements) {
		module = m;
		listener = l;
		list = requirements;
	}

	/**
	 * The transfer's own error is dropped, and the listener always gets a new accessory error
	 * instead.
	 */
	@Override
	public final void onFailure(MposError error) {
		listener.failure(module.mAccessory,
				new DefaultMposError(ErrorType.ACCESSORY_ERROR));
	}

	@Override
	public final void onSuccess(Object successObject) {
		ActionHandler actionHandler = new ActionHandler(
				(MiuraPaymentAccessory) module.mAccessory,
				new MiuraSystemModule$5$1(this));
		((MiuraPaymentAccessory) module.mAccessory)
				.addAndSetupChainHandler(actionHandler);
	}
}
