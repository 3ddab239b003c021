/*
 * A Java peer for a managed request-handler type that extends rentevan.LoyaltyTransaction and
 * implements io.renbeza.client.RequestHandler. Class initialization registers the n_ native table
 * with the Mono runtime, and construction activates the matching managed object. Every
 * request-handler override simply delegates to its native counterpart, so all behaviour lives on
 * the managed side. A lazily created list holds Java references for the garbage-collection bridge
 * until they are cleared.
 */
package cyravel;

public class ProcessTransactionSamples_LoyaltyAction
	extends rentevan.LoyaltyTransaction
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.RequestHandler
{
/** @hide */
	public static final String __md_methods;
	static {
		// Every entry here except the first two names the RequestHandler interface invoker as the
		// place to look up its handler. The first two are resolved on the registered type itself.
		__md_methods = 
			"n_getProcessingUpdates:()Z:GetGetProcessingUpdatesHandler\n" +
			"n_onProcessing:(Lio/renbeza/client/Request;Ljava/lang/String;)V:GetOnProcessing_Lio_renbeza_client_Request_Ljava_lang_String_Handler\n" +
			"n_onAbort:(Lio/renbeza/client/Request;ZLio/renbeza/client/Failure;)V:GetOnAbort_Lio_renbeza_client_Request_ZLio_renbeza_client_Failure_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onComplete:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnComplete_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onFinal:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnFinal_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onRequest:(Lio/renbeza/client/Request;)V:GetOnRequest_Lio_renbeza_client_Request_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onRequestOptions:(Lio/renbeza/client/Request;Lio/renbeza/client/RequestOptions;)V:GetOnRequestOptions_Lio_renbeza_client_Request_Lio_renbeza_client_RequestOptions_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"";
		// Must complete before any n_ method is called; otherwise the native calls would have no
		// managed implementation to bind to.
		mono.android.Runtime.register ("IO.Renbeza.Client.Samples.ProcessTransactionSamples+LoyaltyAction, renbeza-client-xamarin", ProcessTransactionSamples_LoyaltyAction.class, __md_methods);
	}


	public ProcessTransactionSamples_LoyaltyAction (java.lang.Class ref, java.lang.Object arg0)
	{
		super (ref, arg0);
		// The exact-class check skips activation for Java subclasses, which are expected to
		// activate their own managed type.
		if (getClass () == ProcessTransactionSamples_LoyaltyAction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Samples.ProcessTransactionSamples+LoyaltyAction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { ref, arg0 });
	}


	/**
	 * The four constructor values are forwarded to the superclass and then listed again in the
	 * same order for activation.
	 */
	public ProcessTransactionSamples_LoyaltyAction (java.lang.Class ref, java.lang.Object arg0, java.lang.Object arg1, java.lang.Object arg2)
	{
		super (ref, arg0, arg1, arg2);
		if (getClass () == ProcessTransactionSamples_LoyaltyAction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Samples.ProcessTransactionSamples+LoyaltyAction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { ref, arg0, arg1, arg2 });
	}


	@Override
	public boolean getProcessingUpdates ()
	{
		return n_getProcessingUpdates ();
	}

	private native boolean n_getProcessingUpdates ();


	/**
	 * p1 is passed through as-is; the Java side does not check or copy it.
	 */
	@Override
	public void onProcessing (io.renbeza.client.Request p0, java.lang.String p1)
	{
		n_onProcessing (p0, p1);
	}

	private native void n_onProcessing (io.renbeza.client.Request p0, java.lang.String p1);


	@Override
	public void onAbort (io.renbeza.client.Request p0, boolean p1, io.renbeza.client.Failure p2)
	{
		n_onAbort (p0, p1, p2);
	}

	private native void n_onAbort (io.renbeza.client.Request p0, boolean p1, io.renbeza.client.Failure p2);


	@Override
	public void onComplete (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3)
	{
		n_onComplete (p0, p1, p2, p3);
	}

	private native void n_onComplete (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3);


	/**
	 * Delegates to the managed handler with the same four arguments; the Long may be null because
	 * it is boxed.
	 */
	@Override
	public void onFinal (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3)
	{
		n_onFinal (p0, p1, p2, p3);
	}

	private native void n_onFinal (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3);


	@Override
	public void onRequest (io.renbeza.client.Request p0)
	{
		n_onRequest (p0);
	}

	private native void n_onRequest (io.renbeza.client.Request p0);


	/**
	 * The request and its options are passed through together, so the managed handler sees the
	 * same option object the caller holds.
	 */
	@Override
	public void onRequestOptions (io.renbeza.client.Request p0, io.renbeza.client.RequestOptions p1)
	{
		n_onRequestOptions (p0, p1);
	}

	private native void n_onRequestOptions (io.renbeza.client.Request p0, io.renbeza.client.RequestOptions p1);

	/**
	 * Created on the first monodroidAddReference call and reused after that, including after a
	 * clear.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The lazy null check means the list is allocated only when the first reference arrives.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Leaves refList null if nothing was ever added; otherwise the objects become collectable
		// unless they are held elsewhere.
		if (refList != null)
			refList.clear ();
	}
}
