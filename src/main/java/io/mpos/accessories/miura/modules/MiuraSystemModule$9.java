/*
 * Final step of initialize, run after the initialize step succeeds. The confirm handler is
 * removed, then the same initialize listener gets success or the confirm step's error.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.ChainHandler;
import io.mpos.accessories.miura.handler.listener.ActionCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;

final class MiuraSystemModule$9 implements ActionCallback {
	private MiuraSystemModule module;
	private SystemInitializeListener listener;

	MiuraSystemModule$9(MiuraSystemModule m, SystemInitializeListener l) {
		module = m;
		listener = l;
	}

	@Override
	public final void onSuccess(ChainHandler chainHandler) {
		((MiuraPaymentAccessory) module.mAccessory)
				.removeChainHandler(chainHandler);
		listener.success(module.mAccessory);
	}

	/**
	 * A failure here comes after the initialize step already succeeded, but the listener gets only
	 * the error, with no sign of which step failed.
	 */
	@Override
	public final void onFailure(ChainHandler chainHandler, MposError error) {
		((MiuraPaymentAccessory) module.mAccessory)
				.removeChainHandler(chainHandler);
		listener.failure(module.mAccessory, error);
	}
}
