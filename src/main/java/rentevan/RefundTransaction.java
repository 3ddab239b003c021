/*
 * Lets managed code act as a refund transaction inside the client library, reached through the
 * same four interfaces that PaymentTransaction implements. Its layout matches PaymentTransaction,
 * and only the registered managed type name differs. getProcessingUpdates, toString, onSuccess and
 * onFailure pass their arguments straight to natives bound in the static block. Every other action
 * callback is left to TransactionAction_2.
 */
package rentevan;


public class RefundTransaction
	extends rentevan.TransactionAction_2
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.MustRemainInBackground,
		io.renbeza.client.ProcessingAction,
		io.renbeza.client.Action,
		io.renbeza.client.FailureHandler
{
	/**
	 * The entries must list the same names and signatures as the native declarations below. Any
	 * native missing from the list has no managed handler to reach.
	 */
	public static final String __md_methods;
	// Binds the native methods below to their managed handlers.
	static {
		__md_methods = 
			"n_getProcessingUpdates:()Z:GetGetProcessingUpdatesHandler\n" +
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_onSuccess:(Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnSuccess_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.IActionInvoker, renbeza-client-xamarin\n" +
			"n_onFailure:(Lio/renbeza/client/Manager;Lio/renbeza/client/Request;Lio/renbeza/client/Failure;)V:GetOnFailure_Lio_renbeza_client_Manager_Lio_renbeza_client_Request_Lio_renbeza_client_Failure_Handler:IO.Renbeza.Client.IFailureHandlerInvoker, renbeza-client-xamarin\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Transaction.Action.RefundTransaction, renbeza-client-xamarin", RefundTransaction.class, __md_methods);
	}


	/**
	 * super runs before activation, so the ActionDelegate state is built before the managed peer
	 * exists.
	 */
	public RefundTransaction (java.lang.Class p0, java.lang.Object p1)
	{
		super (p0, p1);
		// Only create the managed peer here when no subclass will do it.
		if (getClass () == RefundTransaction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.RefundTransaction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	/**
	 * Same activation as the two-argument form, with p0 through p3 placed in the argument array in
	 * the order of the type list.
	 */
	public RefundTransaction (java.lang.Class p0, java.lang.Object p1, java.lang.Object p2, java.lang.Object p3)
	{
		super (p0, p1, p2, p3);
		if (getClass () == RefundTransaction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.RefundTransaction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1, p2, p3 });
	}


	public boolean getProcessingUpdates ()
	{
		return n_getProcessingUpdates ();
	}

	private native boolean n_getProcessingUpdates ();


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();


	public void onSuccess (io.renbeza.client.Request p0, java.lang.Object p1)
	{
		n_onSuccess (p0, p1);
	}

	private native void n_onSuccess (io.renbeza.client.Request p0, java.lang.Object p1);


	public void onFailure (io.renbeza.client.Manager p0, io.renbeza.client.Request p1, io.renbeza.client.Failure p2)
	{
		n_onFailure (p0, p1, p2);
	}

	private native void n_onFailure (io.renbeza.client.Manager p0, io.renbeza.client.Request p1, io.renbeza.client.Failure p2);

	/**
	 * Emptied by monodroidClearReferences but never set back to null, so later additions reuse the
	 * same list.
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
