/*
 * A Java peer for a managed request-handler type: it extends milalix.LoginRenbeza and implements
 * io.renbeza.client.RequestHandler, but keeps no handler logic of its own. The static block
 * registers the native method table with the Mono runtime before any instance is used. The
 * constructors then pair each new Java object with its managed counterpart. After that, each
 * request-handler call goes straight to its native n_ method, and the two monodroid methods keep a
 * list of Java objects alive for the garbage-collection bridge.
 */
package cyravel;

public class ProcessConfigSubclassSamples_LoginAction
	extends milalix.LoginRenbeza
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.RequestHandler
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry has the form native name : JNI signature : handler getter, optionally
		// followed by : invoker type, assembly, and ends with a newline. Entries with the invoker
		// field resolve their handler through that interface invoker; entries without it resolve
		// it on the registered managed type.
		__md_methods = 
			"n_getProcessingUpdates:()Z:GetGetProcessingUpdatesHandler\n" +
			"n_onProcessing:(Lio/renbeza/client/Request;Ljava/lang/String;)V:GetOnProcessing_Lio_renbeza_client_Request_Ljava_lang_String_Handler\n" +
			"n_onFailure:(Lio/renbeza/client/Manager;Lio/renbeza/client/Request;Lio/renbeza/client/Failure;)V:GetOnFailure_Lio_renbeza_client_Manager_Lio_renbeza_client_Request_Lio_renbeza_client_Failure_Handler\n" +
			"n_onFinal:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnFinal_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler\n" +
			"n_onAbort:(Lio/renbeza/client/Request;ZLio/renbeza/client/Failure;)V:GetOnAbort_Lio_renbeza_client_Request_ZLio_renbeza_client_Failure_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onComplete:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnComplete_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onRequest:(Lio/renbeza/client/Request;)V:GetOnRequest_Lio_renbeza_client_Request_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onRequestOptions:(Lio/renbeza/client/Request;Lio/renbeza/client/RequestOptions;)V:GetOnRequestOptions_Lio_renbeza_client_Request_Lio_renbeza_client_RequestOptions_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"";
		// Binds the n_ natives to the managed type named here, so this must run before any native
		// method is invoked; the class initializer guarantees that.
		mono.android.Runtime.register ("IO.Renbeza.Client.Samples.ProcessConfigSubclassSamples+LoginAction, renbeza-client-xamarin", ProcessConfigSubclassSamples_LoginAction.class, __md_methods);
	}


	/**
	 * The ref and arg0 values go to the superclass first, then the same values are passed on for
	 * managed activation.
	 */
	public ProcessConfigSubclassSamples_LoginAction (java.lang.Class ref, java.lang.Object arg0)
	{
		super (ref, arg0);
		// Activation runs only when this exact class is constructed, so a Java subclass can do its
		// own activation and the managed peer is not created twice.
		if (getClass () == ProcessConfigSubclassSamples_LoginAction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Samples.ProcessConfigSubclassSamples+LoginAction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { ref, arg0 });
	}


	/**
	 * Same pattern as the two-argument constructor, with the four-part managed signature string
	 * matching the four forwarded values.
	 */
	public ProcessConfigSubclassSamples_LoginAction (java.lang.Class ref, java.lang.Object arg0, java.lang.Object arg1, java.lang.Object arg2)
	{
		super (ref, arg0, arg1, arg2);
		if (getClass () == ProcessConfigSubclassSamples_LoginAction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Samples.ProcessConfigSubclassSamples+LoginAction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { ref, arg0, arg1, arg2 });
	}


	/**
	 * Returns whatever the managed handler reports, with no caching on the Java side.
	 */
	@Override
	public boolean getProcessingUpdates ()
	{
		return n_getProcessingUpdates ();
	}

	private native boolean n_getProcessingUpdates ();


	@Override
	public void onProcessing (io.renbeza.client.Request p0, java.lang.String p1)
	{
		n_onProcessing (p0, p1);
	}

	private native void n_onProcessing (io.renbeza.client.Request p0, java.lang.String p1);


	/**
	 * Arguments pass through unchanged, including nulls; any exception from the managed side
	 * propagates to the caller.
	 */
	@Override
	public void onFailure (io.renbeza.client.Manager p0, io.renbeza.client.Request p1, io.renbeza.client.Failure p2)
	{
		n_onFailure (p0, p1, p2);
	}

	private native void n_onFailure (io.renbeza.client.Manager p0, io.renbeza.client.Request p1, io.renbeza.client.Failure p2);


	@Override
	public void onFinal (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3)
	{
		n_onFinal (p0, p1, p2, p3);
	}

	private native void n_onFinal (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3);


	/**
	 * p1 crosses as a primitive boolean, matching the Z in its registered signature.
	 */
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


	@Override
	public void onRequest (io.renbeza.client.Request p0)
	{
		n_onRequest (p0);
	}

	private native void n_onRequest (io.renbeza.client.Request p0);


	@Override
	public void onRequestOptions (io.renbeza.client.Request p0, io.renbeza.client.RequestOptions p1)
	{
		n_onRequestOptions (p0, p1);
	}

	private native void n_onRequestOptions (io.renbeza.client.Request p0, io.renbeza.client.RequestOptions p1);

	/**
	 * Stays null until the first reference is added, so peers that never receive references
	 * allocate no list.
	 */
	private java.util.ArrayList refList;
	/**
	 * Holding obj in this list keeps it strongly reachable from the Java side for as long as this
	 * peer is reachable.
	 */
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Does nothing if no reference was ever added; otherwise it empties the list while keeping
		// it for later additions.
		if (refList != null)
			refList.clear ();
	}
}
