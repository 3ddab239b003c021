/*
 * Reports the outcome of the restart action started by restart. The finished handler is removed
 * from the accessory, then the listener gets either success or the action's error unchanged.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.ChainHandler;
import io.mpos.accessories.miura.handler.listener.ActionCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;

final class MiuraSystemModule$8 implements ActionCallback {
	private MiuraSystemModule module;
	private SystemRestartListener listener;

	MiuraSystemModule$8(MiuraSystemModule m, SystemRestartListener l) {
		module = m;
		listener = l;
	}

	/**
	 * Success carries only the accessory, and no result from the action is passed on.
	 */
	@Override
	public final void onSuccess(ChainHandler chainHandler) {
		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler(chainHandler);
		listener.success(module.mAccessory);
	}

	@Override
	public final void onFailure(ChainHandler chainHandler,
			MposError error) {
		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler(chainHandler);
		listener.failure(module.mAccessory, error);
	}
}
