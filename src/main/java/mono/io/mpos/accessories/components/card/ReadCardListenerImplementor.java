/*
 * Java-side peer for the card read listener. Loading the class registers three native callbacks
 * with the Mono runtime, and constructing it activates the matching managed object. Each listener
 * method (aborted, failure, success) passes its arguments straight to a native method. A list
 * created on first use keeps extra objects reachable until it is cleared.
 */
package mono.io.mpos.accessories.components.card;

public class ReadCardListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.mpos.accessories.components.card.ReadCardListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry names a native method, its JNI signature, and a handler
		// getter on the named managed invoker type; the trailing empty string adds nothing.
		__md_methods = 
			"n_aborted:()V:GetAbortedHandler:IO.Mpos.Accessories.Components.Card.IReadCardListenerInvoker, CoreBindings\n" +
			"n_failure:(Lio/mpos/errors/MposError;)V:GetFailure_Lio_mpos_errors_MposError_Handler:IO.Mpos.Accessories.Components.Card.IReadCardListenerInvoker, CoreBindings\n" +
			"n_success:(Lio/mpos/transactions/CardDetails;)V:GetSuccess_Lio_mpos_transactions_CardDetails_Handler:IO.Mpos.Accessories.Components.Card.IReadCardListenerInvoker, CoreBindings\n" +
			"";
		mono.android.Runtime.register ("IO.Mpos.Accessories.Components.Card.IReadCardListenerImplementor, CoreBindings", ReadCardListenerImplementor.class, __md_methods);
	}
	
	public ReadCardListenerImplementor ()
	{
		super ();
		// Activation runs only when this exact class is instantiated; when a subclass is
		// constructed the comparison is false and no activation happens here.
		if (getClass () == ReadCardListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Mpos.Accessories.Components.Card.IReadCardListenerImplementor, CoreBindings", "", this, new java.lang.Object[] {  });
	}
	
	public void aborted ()
	{
		n_aborted ();
	}
	
	private native void n_aborted ();
	
	public void failure (io.mpos.errors.MposError error)
	{
		n_failure (error);
	}
	
	private native void n_failure (io.mpos.errors.MposError error);
	
	public void success (io.mpos.transactions.CardDetails cardDetails)
	{
		n_success (cardDetails);
	}
	
	private native void n_success (io.mpos.transactions.CardDetails cardDetails);
	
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
