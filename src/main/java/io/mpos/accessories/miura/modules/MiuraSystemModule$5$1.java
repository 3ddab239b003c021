/*
 * Ends a configuration update after the post-transfer action. It removes the action handler, then
 * reports the outer callback's requirement list with true on success, or the action's own error on
 * failure. The listener and list are read through the outer callback.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.ChainHandler;
import io.mpos.accessories.miura.handler.listener.ActionCallback;
import io.mpos.errors.MposError;

final class MiuraSystemModule$5$1 implements ActionCallback {
	private MiuraSystemModule$5 parent;

	MiuraSystemModule$5$1(MiuraSystemModule$5 outer) {
		parent = outer;
	}

	@Override
	public final void onSuccess(ChainHandler chainHandler) {
		((MiuraPaymentAccessory) parent.module.mAccessory).removeChainHandler(chainHandler);
		parent.listener.success(parent.module.mAccessory, parent.list, true);
	}

	@Override
	public final void onFailure(ChainHandler chainHandler,	MposError error) {
		((MiuraPaymentAccessory) parent.module.mAccessory).removeChainHandler(chainHandler);
		parent.listener.failure(parent.module.mAccessory, error);
	}
}
