/*
 * Serves as the Java base for a managed generic transaction action with two type parameters, shown
 * by the `2 in its registered name and the _2 in the Java one. It extends the library's
 * ActionDelegate and answers the whole request lifecycle: request, request options, processing,
 * abort, success, failure, complete and final. Each callback passes its arguments unchanged to a
 * native method bound when the class is initialized. PaymentTransaction and RefundTransaction
 * extend it, override only some of these callbacks, and depend on this class's registrations for
 * the rest.
 */
package rentevan;


public class TransactionAction_2
	extends io.renbeza.client.ActionDelegate
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.transaction.TransactionAction,
		io.renbeza.client.Action,
		io.renbeza.client.FailureHandler,
		io.renbeza.client.RequestHandler
{
	/**
	 * The list holds nine entries, one for each native declared in this class, and each gives a
	 * name, a JNI signature and a handler getter. Unlike the subclasses' onSuccess and onFailure
	 * entries, no entry here names an invoker type.
	 */
	public static final String __md_methods;
	// Binds the native methods below to their managed handlers.
	static {
		__md_methods = 
			"n_onRequest:(Lio/renbeza/client/Request;)V:GetOnRequest_Lio_renbeza_client_Request_Handler\n" +
			"n_onRequestOptions:(Lio/renbeza/client/Request;Lio/renbeza/client/RequestOptions;)V:GetOnRequestOptions_Lio_renbeza_client_Request_Lio_renbeza_client_RequestOptions_Handler\n" +
			"n_onAbort:(Lio/renbeza/client/Request;ZLio/renbeza/client/Failure;)V:GetOnAbort_Lio_renbeza_client_Request_ZLio_renbeza_client_Failure_Handler\n" +
			"n_onProcessing:(Lio/renbeza/client/Request;Ljava/lang/String;)V:GetOnProcessing_Lio_renbeza_client_Request_Ljava_lang_String_Handler\n" +
			"n_onSuccess:(Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnSuccess_Lio_renbeza_client_Request_Ljava_lang_Object_Handler\n" +
			"n_onFailure:(Lio/renbeza/client/Manager;Lio/renbeza/client/Request;Lio/renbeza/client/Failure;)V:GetOnFailure_Lio_renbeza_client_Manager_Lio_renbeza_client_Request_Lio_renbeza_client_Failure_Handler\n" +
			"n_onComplete:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnComplete_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler\n" +
			"n_onFinal:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnFinal_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler\n" +
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		// The registration runs in the static initializer, so it is done before any constructor of
		// this class or of a subclass runs, and therefore before any native can be called.
		mono.android.Runtime.register ("IO.Renbeza.Client.Transaction.Action.TransactionAction`2, renbeza-client-xamarin", TransactionAction_2.class, __md_methods);
	}


	public TransactionAction_2 (java.lang.Class p0, java.lang.Object p1)
	{
		// The subclasses call this constructor first and then activate their own managed type, so
		// the class check must stay exact for their peers to be created only once.
		super (p0, p1);
		// Only create the managed peer here when no subclass will do it.
		if (getClass () == TransactionAction_2.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.TransactionAction`2, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	/**
	 * The four-argument form passes p2 and p3 on to ActionDelegate and adds them to the activation
	 * array after p0 and p1.
	 */
	public TransactionAction_2 (java.lang.Class p0, java.lang.Object p1, java.lang.Object p2, java.lang.Object p3)
	{
		super (p0, p1, p2, p3);
		if (getClass () == TransactionAction_2.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.TransactionAction`2, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1, p2, p3 });
	}


	public void onRequest (io.renbeza.client.Request p0)
	{
		n_onRequest (p0);
	}

	private native void n_onRequest (io.renbeza.client.Request p0);


	public void onRequestOptions (io.renbeza.client.Request p0, io.renbeza.client.RequestOptions p1)
	{
		n_onRequestOptions (p0, p1);
	}

	private native void n_onRequestOptions (io.renbeza.client.Request p0, io.renbeza.client.RequestOptions p1);


	/**
	 * The boolean travels as a JNI primitive, matching the Z in its registered signature. Changing
	 * the parameter type means changing that entry too.
	 */
	public void onAbort (io.renbeza.client.Request p0, boolean p1, io.renbeza.client.Failure p2)
	{
		n_onAbort (p0, p1, p2);
	}

	private native void n_onAbort (io.renbeza.client.Request p0, boolean p1, io.renbeza.client.Failure p2);


	public void onProcessing (io.renbeza.client.Request p0, java.lang.String p1)
	{
		n_onProcessing (p0, p1);
	}

	private native void n_onProcessing (io.renbeza.client.Request p0, java.lang.String p1);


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
	 * The Long parameter is boxed, as Ljava/lang/Long in the signature shows, so a null passed
	 * here reaches the managed handler unchanged. onFinal has the same parameter list.
	 */
	public void onComplete (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3)
	{
		n_onComplete (p0, p1, p2, p3);
	}

	private native void n_onComplete (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3);


	public void onFinal (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3)
	{
		n_onFinal (p0, p1, p2, p3);
	}

	private native void n_onFinal (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3);


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();

	/**
	 * Holds objects passed to monodroidAddReference so they stay reachable from this peer until
	 * monodroidClearReferences empties the list. The list is created on first use.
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
