/*
 * Relays the configuration query started by getConfiguration. The finished handler is removed from
 * the accessory, then the listener gets either the returned set of configurations or the error.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.ChainHandler;
import io.mpos.accessories.miura.handler.listener.ConfigurationCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;

import java.util.Set;

final class MiuraSystemModule$4 implements ConfigurationCallback {
	private MiuraSystemModule module;
	private SystemGetConfigurationListener listener;

	MiuraSystemModule$4(MiuraSystemModule m, SystemGetConfigurationListener l) {
		module = m;
		listener = l;
	}

	@Override
	public final void onFailure(ChainHandler chainHandler, MposError error) {
		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler(chainHandler);
		listener.failure(module.mAccessory, error);
	}

	/**
	 * The set is passed on without copying or checking, so the listener sees exactly what the
	 * handler produced.
	 */
	@Override
	public final void onSuccess(ChainHandler chainHandler, Set configurations) {
		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler(chainHandler);
		listener.success(module.mAccessory, configurations);
	}
}
