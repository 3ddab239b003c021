/*
 * Completes the information chain with the serial-number reply. It removes the finished handler,
 * replaces the serial number in the details when one came back, and reports the details with the
 * accessory type from the reply. On failure the error is passed to the listener unchanged.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handler.ChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.helper.TwoValueHolder;

final class MiuraSystemModule$3 implements GenericOperationSuccessFailureListener {
	private MiuraSystemModule module;
	private AccessoryDetails details;
	private SystemGetInformationListener listener;

	MiuraSystemModule$3(MiuraSystemModule m, AccessoryDetails ad,
			SystemGetInformationListener l) {
		module = m;
		details = ad;
		listener = l;
	}

	@Override
	public final void onOperationFailure(Object source, MposError error) {
		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler((ChainHandler) source);
		listener.failure(module.mAccessory, error);
	}

	/**
	 * The source must be the chain handler. The result must be a TwoValueHolder whose first value
	 * is the serial number String and whose second is the AccessoryType, or the casts fail. A null
	 * first value, or details of another class, keeps the serial number read earlier.
	 */
	@Override
	public final void onOperationSuccess(Object source, Object result) {
		TwoValueHolder holder = (TwoValueHolder) result;
		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler((ChainHandler) source);
		if ((holder.getFirst() != null)
				&& ((details instanceof DefaultAccessoryDetails)))
			((DefaultAccessoryDetails) details)
					.setSerialNumber((String) holder.getFirst());
		listener.success(module.mAccessory, details,
				(AccessoryType) holder.getSecond());
	}
}
