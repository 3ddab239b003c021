/*
 * Carries tip prompt results into managed code. Class loading registers the failure and success
 * natives, construction activates the managed peer, and each callback forwards its arguments
 * unchanged to its native counterpart.
 */
package mono.io.mpos.accessories.components.input;

public class AskForTipListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.mpos.accessories.components.input.AskForTipListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The (ZLjava/math/BigDecimal;)V signature describes a boolean followed by a BigDecimal,
		// matching success(boolean, BigDecimal) below.
		__md_methods = 
			"n_failure:(Lio/mpos/errors/MposError;)V:GetFailure_Lio_mpos_errors_MposError_Handler:IO.Mpos.Accessories.Components.Input.IAskForTipListenerInvoker, CoreBindings\n" +
			"n_success:(ZLjava/math/BigDecimal;)V:GetSuccess_ZLjava_math_BigDecimal_Handler:IO.Mpos.Accessories.Components.Input.IAskForTipListenerInvoker, CoreBindings\n" +
			"";
		mono.android.Runtime.register ("IO.Mpos.Accessories.Components.Input.IAskForTipListenerImplementor, CoreBindings", AskForTipListenerImplementor.class, __md_methods);
	}
	
	public AskForTipListenerImplementor ()
	{
		super ();
		if (getClass () == AskForTipListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Mpos.Accessories.Components.Input.IAskForTipListenerImplementor, CoreBindings", "", this, new java.lang.Object[] {  });
	}
	
	public void failure (io.mpos.errors.MposError error)
	{
		n_failure (error);
	}
	
	private native void n_failure (io.mpos.errors.MposError error);
	
	/**
	 * flag and amount go to native code as received, and a null amount is not checked here.
	 */
	public void success (boolean flag, java.math.BigDecimal amount)
	{
		n_success (flag, amount);
	}
	
	private native void n_success (boolean flag, java.math.BigDecimal amount);
	
	/**
	 * Objects held here stay strongly reachable until monodroidClearReferences runs; the list is
	 * created on the first add, so an unused peer allocates none.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
