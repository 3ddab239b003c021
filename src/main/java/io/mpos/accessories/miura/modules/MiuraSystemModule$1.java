/*
 * Handles the reply of the information query started by getInformation. On success it pads the
 * serial number, builds the accessory details from the reply map and chains a battery query that
 * carries those details forward. On failure it reports the error straight to the listener. In both
 * cases the finished handler is removed from the accessory first.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.BatteryHandler;
import io.mpos.accessories.miura.handler.ChainHandler;
import io.mpos.accessories.miura.handler.listener.InformationCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;

import java.util.Map;

final class MiuraSystemModule$1 implements InformationCallback {
	private MiuraSystemModule module;
	private SystemGetInformationListener listener;

	MiuraSystemModule$1(MiuraSystemModule systemModule,
			SystemGetInformationListener systemGetInformationListener) {
		module = systemModule;
		listener = systemGetInformationListener;
	}

	@Override
	public final void onFailure(ChainHandler chainHandler, MposError error) {
		((MiuraPaymentAccessory) module.mAccessory)
				.removeChainHandler(chainHandler);
		listener.failure(module.mAccessory, error);
	}

	@Override
	public final void onSuccess(ChainHandler chainHandler,
			Map map) {
		// The map is read by fixed keys and each value is cast to String. The padding below
		// prepends nine zeros and cuts as many leading characters as the original had, which
		// leaves exactly nine: for "12345", the 14-character "00000000012345" loses 5 and gives
		// "000012345".
		String serialNumber = (String) map.get("serialNumber");
		// pad the serial number with leading zeros to nine digits
		if (serialNumber.length() < 9)
			serialNumber = ("000000000" + serialNumber).substring(serialNumber.length());
		String osVersion = (String) map.get("osVersion");
		String mpiVersion = (String) map.get("mpiVersion");
		String deviceType = (String) map.get("deviceType");
		DefaultAccessoryDetails details = new DefaultAccessoryDetails(
				serialNumber, osVersion, mpiVersion, deviceType);
		((MiuraPaymentAccessory) module.mAccessory)
				.removeChainHandler(chainHandler);
		// The battery step is chained only after the information handler is removed. It receives
		// the listener and the details so the final result can still be reported from later in the
		// chain.
		MiuraSystemModule$2 batteryCallback = new MiuraSystemModule$2(module, listener, details);
		BatteryHandler batteryHandler = new BatteryHandler(
				(MiuraPaymentAccessory) module.mAccessory, batteryCallback);
		((MiuraPaymentAccessory) module.mAccessory)
				.addAndSetupChainHandler(batteryHandler);
	}
}
