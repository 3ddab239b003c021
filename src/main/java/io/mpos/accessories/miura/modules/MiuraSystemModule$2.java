/*
 * Handles the battery reply in the information chain. It stores the level and state on the
 * accessory. It then either reports the details with an unknown accessory type or chains a
 * serial-number query, depending on the software version held in the details. A battery failure
 * ends the chain and goes to the listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.ChainHandler;
import io.mpos.accessories.miura.handler.SerialNumberHandler;
import io.mpos.accessories.miura.handler.listener.BatteryCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;

final class MiuraSystemModule$2 implements BatteryCallback {
	private MiuraSystemModule module;
	private SystemGetInformationListener listener;
	private AccessoryDetails details;

	MiuraSystemModule$2(MiuraSystemModule m, SystemGetInformationListener l,
			AccessoryDetails ad) {
		module = m;
		listener = l;
		details = ad;
	}

	/**
	 * The version check is lexicographic and ignores case. "1-29" sorts before "1-30", so
	 * compareToIgnoreCase returns a positive value and the listener gets UNKNOWN at once. "1-30"
	 * itself returns 0 and goes on to the serial-number query.
	 */
	@Override
	public final void onSuccess(ChainHandler chainHandler, int batteryLevel,
			final AccessoryBatteryState accessoryBatteryState) {
		((MiuraPaymentAccessory) module.mAccessory)
				.removeChainHandler(chainHandler);
		((MiuraPaymentAccessory) module.mAccessory)
				.setBatteryLevel(batteryLevel);
		((MiuraPaymentAccessory) module.mAccessory)
				.setAccessoryBatteryState(accessoryBatteryState);
		// software versions below 1-30 skip the serial number and type query
		if ("1-30".compareToIgnoreCase(details.getSoftwareVersion()) > 0)
			listener.success(module.mAccessory, details, AccessoryType.UNKNOWN);
		else
			((MiuraPaymentAccessory) module.mAccessory)
					.addAndSetupChainHandler(new SerialNumberHandler(
							(MiuraPaymentAccessory) module.mAccessory,
							new MiuraSystemModule$3(module, details, listener)));
	}

	@Override
	public final void onFailure(ChainHandler chainHandler, MposError error) {
		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler(chainHandler);
		listener.failure(module.mAccessory, error);
	}
}
