/*
 * Java peer of a managed type that extends TransactionAction_2 and also implements
 * MustRemainInBackground, ProcessingAction, Action and FailureHandler. Each public method forwards
 * to a native counterpart whose managed handler is bound in the static block, so behaviour is
 * defined on the managed side. Constructors mirror the parent's two forms and then activate the
 * managed object. refList keeps referenced Java objects alive for the runtime's garbage-collector
 * bridge.
 */
package rentevan;

public class LoyaltyTransaction
	extends rentevan.TransactionAction_2
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.MustRemainInBackground,
		io.renbeza.client.ProcessingAction,
		io.renbeza.client.Action,
		io.renbeza.client.FailureHandler
{
	public static final String __md_methods;
	static {
		// The last two entries carry an invoker type, resolving onSuccess and onFailure through
		// the Action and FailureHandler interface handlers; the first three bind directly on this
		// class.
		__md_methods = 
			"n_getProcessingUpdates:()Z:GetGetProcessingUpdatesHandler\n" +
			"n_onCallback:(Lio/renbeza/client/Request;Ljava/lang/Object;Ljava/lang/String;Lio/renbeza/client/Action$Callback;)V:GetOnCallback_Lio_renbeza_client_Request_Ljava_lang_Object_Ljava_lang_String_Lio_renbeza_client_Action_Callback_Handler\n" +
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_onSuccess:(Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnSuccess_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.IActionInvoker, renbeza-client-xamarin\n" +
			"n_onFailure:(Lio/renbeza/client/Manager;Lio/renbeza/client/Request;Lio/renbeza/client/Failure;)V:GetOnFailure_Lio_renbeza_client_Manager_Lio_renbeza_client_Request_Lio_renbeza_client_Failure_Handler:IO.Renbeza.Client.IFailureHandlerInvoker, renbeza-client-xamarin\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Transaction.Action.LoyaltyTransaction, renbeza-client-xamarin", LoyaltyTransaction.class, __md_methods);
	}


	public LoyaltyTransaction (java.lang.Class p0, java.lang.Object p1)
	{
		super (p0, p1);
		if (getClass () == LoyaltyTransaction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.LoyaltyTransaction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public LoyaltyTransaction (java.lang.Class p0, java.lang.Object p1, java.lang.Object p2, java.lang.Object p3)
	{
		super (p0, p1, p2, p3);
		if (getClass () == LoyaltyTransaction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.LoyaltyTransaction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1, p2, p3 });
	}


	/**
	 * The returned flag comes straight from managed code on each call; nothing is cached on the
	 * Java side.
	 */
	public boolean getProcessingUpdates ()
	{
		return n_getProcessingUpdates ();
	}

	private native boolean n_getProcessingUpdates ();


	/**
	 * All four arguments, including the Callback object, reach the managed handler unchanged; any
	 * reply through that callback is up to managed code.
	 */
	public void onCallback (io.renbeza.client.Request p0, java.lang.Object p1, java.lang.String p2, io.renbeza.client.Action.Callback p3)
	{
		n_onCallback (p0, p1, p2, p3);
	}

	private native void n_onCallback (io.renbeza.client.Request p0, java.lang.Object p1, java.lang.String p2, io.renbeza.client.Action.Callback p3);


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
	 * Lazily allocated; after monodroidClearReferences the empty list is kept rather than
	 * released.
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
