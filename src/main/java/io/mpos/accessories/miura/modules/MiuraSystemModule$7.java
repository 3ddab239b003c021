/*
 * First step of initialize. When the initialize handler succeeds, it is removed and a confirm step
 * is chained; a separate callback reports that step's outcome to the same listener. A failure here
 * ends the sequence and goes to the listener directly, so the confirm step runs only after a
 * successful initialize.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.ChainHandler;
import io.mpos.accessories.miura.handler.ConfirmInitializeHandler;
import io.mpos.accessories.miura.handler.listener.ActionCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;

final class MiuraSystemModule$7 implements ActionCallback {
	private MiuraSystemModule module;
	private SystemInitializeListener listener;

	MiuraSystemModule$7(MiuraSystemModule m, SystemInitializeListener l) {
		module = m;
		listener = l;
	}

	@Override
	public final void onSuccess(ChainHandler chainHandler) {
		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler(chainHandler);
		// The finished handler is removed before the confirm handler is added, so only one step of
		// this sequence sits on the accessory at a time.
		ConfirmInitializeHandler confirmHandler = new ConfirmInitializeHandler((MiuraPaymentAccessory) module.mAccessory,
				new MiuraSystemModule$9(module, listener));
		((MiuraPaymentAccessory) module.mAccessory).addAndSetupChainHandler(confirmHandler);
	}

	@Override
	public final void onFailure(ChainHandler chainHandler, MposError error) {
		((MiuraPaymentAccessory) module.mAccessory)
				.removeChainHandler(chainHandler);
		listener.failure(module.mAccessory, error);
	}
}
