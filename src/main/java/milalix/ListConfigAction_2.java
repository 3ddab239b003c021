/*
 * Java peer for a managed generic list action with two type parameters. It extends the list
 * delegate and implements the config action, action, failure and request handler interfaces. Every
 * public callback here is a one-line forward to a private native method, and the managed handler
 * for each native method is bound by the registration string at class load. The request lifecycle
 * calls (request, options, success, failure, complete, final, abort, processing) therefore all run
 * in managed code, with no logic on the Java side. Constructors activate the managed instance only
 * when this exact class is instantiated.
 */
package milalix;

public class ListConfigAction_2
	extends io.renbeza.client.ListActionDelegate
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.config.ConfigAction,
		io.renbeza.client.Action,
		io.renbeza.client.FailureHandler,
		io.renbeza.client.RequestHandler
{
/** @hide */
	public static final String __md_methods;
	static {
		// Entries with a fourth part name the managed invoker type that supplies the handler. Here
		// onSuccess with two arguments comes from the config action invoker, and onAbort and
		// onProcessing from the request handler invoker. The rest use this type's own handlers.
		__md_methods = 
			"n_onRequest:(Lio/renbeza/client/Request;)V:GetOnRequest_Lio_renbeza_client_Request_Handler\n" +
			"n_onRequestOptions:(Lio/renbeza/client/Request;Lio/renbeza/client/RequestOptions;)V:GetOnRequestOptions_Lio_renbeza_client_Request_Lio_renbeza_client_RequestOptions_Handler\n" +
			"n_onSuccess:(Lio/renbeza/client/Request;Ljava/lang/Object;Lio/renbeza/client/ChunkedList$Chunk;)V:GetOnSuccess_Lio_renbeza_client_Request_Ljava_lang_Object_Lio_renbeza_client_ChunkedList_Chunk_Handler\n" +
			"n_onFailure:(Lio/renbeza/client/Manager;Lio/renbeza/client/Request;Lio/renbeza/client/Failure;)V:GetOnFailure_Lio_renbeza_client_Manager_Lio_renbeza_client_Request_Lio_renbeza_client_Failure_Handler\n" +
			"n_onComplete:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnComplete_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler\n" +
			"n_onFinal:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnFinal_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler\n" +
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_onSuccess:(Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnSuccess_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.Config.IConfigActionInvoker, renbeza-client-xamarin\n" +
			"n_onAbort:(Lio/renbeza/client/Request;ZLio/renbeza/client/Failure;)V:GetOnAbort_Lio_renbeza_client_Request_ZLio_renbeza_client_Failure_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onProcessing:(Lio/renbeza/client/Request;Ljava/lang/String;)V:GetOnProcessing_Lio_renbeza_client_Request_Ljava_lang_String_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"";
		// The backtick and 2 follow the .NET naming for a generic type with two parameters, and
		// must match the managed type exactly or registration cannot find it.
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.ListConfigAction`2, renbeza-client-xamarin", ListConfigAction_2.class, __md_methods);
	}


	public ListConfigAction_2 (java.lang.Class type, java.lang.Object first, java.lang.Object second)
	{
		super (type, first, second);
		// The string lists managed parameter types separated by colons, in the same order as the
		// argument array, so the runtime can pick the matching managed constructor.
		if (getClass () == ListConfigAction_2.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.ListConfigAction`2, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second });
	}


	public ListConfigAction_2 (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		if (getClass () == ListConfigAction_2.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.ListConfigAction`2, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
	}


	/**
	 * Whatever the managed override does with the request happens inside this call, synchronously,
	 * on the calling thread.
	 */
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
	 * This three-argument overload carries the list chunk. It is a separate native method from the
	 * two-argument onSuccess below, and the two are told apart only by their JNI signatures.
	 */
	public void onSuccess (io.renbeza.client.Request request, java.lang.Object result, io.renbeza.client.ChunkedList.Chunk chunk)
	{
		n_onSuccess (request, result, chunk);
	}

	private native void n_onSuccess (io.renbeza.client.Request request, java.lang.Object result, io.renbeza.client.ChunkedList.Chunk chunk);


	public void onFailure (io.renbeza.client.Manager manager, io.renbeza.client.Request request, io.renbeza.client.Failure failure)
	{
		n_onFailure (manager, request, failure);
	}

	private native void n_onFailure (io.renbeza.client.Manager manager, io.renbeza.client.Request request, io.renbeza.client.Failure failure);


	/**
	 * onComplete and onFinal take identical arguments but map to distinct handlers, so managed
	 * code can tell which lifecycle step fired.
	 */
	public void onComplete (io.renbeza.client.Manager manager, java.lang.Long id, io.renbeza.client.Request request, java.lang.Object result)
	{
		n_onComplete (manager, id, request, result);
	}

	private native void n_onComplete (io.renbeza.client.Manager manager, java.lang.Long id, io.renbeza.client.Request request, java.lang.Object result);


	public void onFinal (io.renbeza.client.Manager manager, java.lang.Long id, io.renbeza.client.Request request, java.lang.Object result)
	{
		n_onFinal (manager, id, request, result);
	}

	private native void n_onFinal (io.renbeza.client.Manager manager, java.lang.Long id, io.renbeza.client.Request request, java.lang.Object result);


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();


	public void onSuccess (io.renbeza.client.Request request, java.lang.Object result)
	{
		n_onSuccess (request, result);
	}

	private native void n_onSuccess (io.renbeza.client.Request request, java.lang.Object result);


	/**
	 * The boolean is passed through unchanged; its meaning is decided by the managed handler.
	 */
	public void onAbort (io.renbeza.client.Request request, boolean flag, io.renbeza.client.Failure failure)
	{
		n_onAbort (request, flag, failure);
	}

	private native void n_onAbort (io.renbeza.client.Request request, boolean flag, io.renbeza.client.Failure failure);


	public void onProcessing (io.renbeza.client.Request request, java.lang.String message)
	{
		n_onProcessing (request, message);
	}

	private native void n_onProcessing (io.renbeza.client.Request request, java.lang.String message);

	/**
	 * Lazily created holder for objects that must stay reachable from Java while the peer lives.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing empties the list but keeps it allocated, and does nothing if no reference was ever
	 * added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
