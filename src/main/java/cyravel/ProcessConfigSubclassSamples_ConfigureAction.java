/*
 * Links a Java subclass of milalix.ConfigureRenbeza, which also implements
 * io.renbeza.client.RequestHandler, to a managed class. Compared with the login wrapper it adds an
 * onFailure callback. Every public callback delegates to a private native method with identical
 * arguments, so any result or side effect comes from managed code. The static block binds those
 * native methods when the class initializes. Constructors then activate the managed peer once the
 * superclass is built. refList holds objects that peer wants to keep reachable from this instance.
 */
package cyravel;

public class ProcessConfigSubclassSamples_ConfigureAction
	extends milalix.ConfigureRenbeza
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.RequestHandler
{
	public static final String __md_methods;
	static {
		// Each line reads name, JNI signature, handler, separated by colons. The first four
		// entries, onFailure among them, stop there. The last four also name the invoker type that
		// provides the handler. Every native method declared below needs a matching entry here.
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
		// Registration happens at class initialization, so binding is complete before any
		// constructor or callback runs.
		mono.android.Runtime.register ("IO.Renbeza.Client.Samples.ProcessConfigSubclassSamples+ConfigureAction, renbeza-client-xamarin", ProcessConfigSubclassSamples_ConfigureAction.class, __md_methods);
	}


	public ProcessConfigSubclassSamples_ConfigureAction (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		// The exact-class check keeps a subclass from activating a peer under this type name
		// during its own construction.
		if (getClass () == ProcessConfigSubclassSamples_ConfigureAction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Samples.ProcessConfigSubclassSamples+ConfigureAction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
	}


	public ProcessConfigSubclassSamples_ConfigureAction (java.lang.Class type, java.lang.Object first, java.lang.Object second, java.lang.Object third)
	{
		super (type, first, second, third);
		// The four-argument form sends three superclass arguments plus the class; the signature
		// string names four managed types to match the four array elements.
		if (getClass () == ProcessConfigSubclassSamples_ConfigureAction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Samples.ProcessConfigSubclassSamples+ConfigureAction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second, third });
	}


	public boolean getProcessingUpdates ()
	{
		// Returns whatever the managed side answers; no value is cached or defaulted here.
		return n_getProcessingUpdates ();
	}

	private native boolean n_getProcessingUpdates ();


	public void onProcessing (io.renbeza.client.Request request, java.lang.String message)
	{
		n_onProcessing (request, message);
	}

	private native void n_onProcessing (io.renbeza.client.Request request, java.lang.String message);


	public void onFailure (io.renbeza.client.Manager manager, io.renbeza.client.Request request, io.renbeza.client.Failure failure)
	{
		// Arguments go to managed code in the order received, null included, without checks in
		// Java.
		n_onFailure (manager, request, failure);
	}

	private native void n_onFailure (io.renbeza.client.Manager manager, io.renbeza.client.Request request, io.renbeza.client.Failure failure);


	public void onFinal (io.renbeza.client.Manager manager, java.lang.Long requestCode, io.renbeza.client.Request request, java.lang.Object result)
	{
		n_onFinal (manager, requestCode, request, result);
	}

	private native void n_onFinal (io.renbeza.client.Manager manager, java.lang.Long requestCode, io.renbeza.client.Request request, java.lang.Object result);


	public void onAbort (io.renbeza.client.Request request, boolean flag, io.renbeza.client.Failure failure)
	{
		// The boolean is forwarded as is; its meaning belongs to the managed handler.
		n_onAbort (request, flag, failure);
	}

	private native void n_onAbort (io.renbeza.client.Request request, boolean flag, io.renbeza.client.Failure failure);


	public void onComplete (io.renbeza.client.Manager manager, java.lang.Long requestCode, io.renbeza.client.Request request, java.lang.Object result)
	{
		n_onComplete (manager, requestCode, request, result);
	}

	private native void n_onComplete (io.renbeza.client.Manager manager, java.lang.Long requestCode, io.renbeza.client.Request request, java.lang.Object result);


	public void onRequest (io.renbeza.client.Request request)
	{
		n_onRequest (request);
	}

	private native void n_onRequest (io.renbeza.client.Request request);


	public void onRequestOptions (io.renbeza.client.Request request, io.renbeza.client.RequestOptions options)
	{
		n_onRequestOptions (request, options);
	}

	private native void n_onRequestOptions (io.renbeza.client.Request request, io.renbeza.client.RequestOptions options);

	/**
	 * Lazily allocated, so instances that never keep references stay without a list. Repeated
	 * additions of the same object are all stored.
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
		// The list is emptied but not released. Calling this before any addition does nothing.
		if (refList != null)
			refList.clear ();
	}
}
