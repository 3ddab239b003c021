/*
 * Ends a firmware or software update after the post-transfer action. The action handler is
 * removed, then the listener gets the requirement list with true, or the list together with the
 * action's error.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.ChainHandler;
import io.mpos.accessories.miura.handler.listener.ActionCallback;
import io.mpos.errors.MposError;

final class MiuraSystemModule$6$1 implements ActionCallback {
	private MiuraSystemModule$6 parent;

	MiuraSystemModule$6$1(MiuraSystemModule$6 outer) {
		parent = outer;
	}

	@Override
	public final void onSuccess(ChainHandler chainHandler) {
		((MiuraPaymentAccessory) parent.module.mAccessory)
				.removeChainHandler(chainHandler);
		parent.listener.success(parent.module.mAccessory, parent.list, true);
	}

	/**
	 * Unlike the configuration path, the failure report here keeps the requirement list.
	 */
	@Override
	public final void onFailure(ChainHandler chainHandler,
			MposError error) {
		((MiuraPaymentAccessory) parent.module.mAccessory)
				.removeChainHandler(chainHandler);
		parent.listener.failure(parent.module.mAccessory, parent.list, error);
	}
}
