/*
 * Implements the client library's RequestHandler for a managed object. Each life-cycle callback
 * (request, options, processing, completion, final and abort) is passed unchanged to a matching
 * native method that runs the managed implementation. Class initialization runs register before
 * any constructor, so the natives are bound before any callback can arrive. Apart from the
 * reference list used by the GC bridge, the class keeps no state, and the order of the callbacks
 * is left to the caller.
 */
package alnotra;

public class DefaultRequestHandler
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.RequestHandler
{
	public static final String __md_methods;
	static {
		// Unlike the callbacks, every handler here is looked up through IRequestHandlerInvoker in
		// renbeza-client-xamarin. Each signature must match its native method below, including the
		// boxed Long and the boolean Z of onAbort.
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_onAbort:(Lio/renbeza/client/Request;ZLio/renbeza/client/Failure;)V:GetOnAbort_Lio_renbeza_client_Request_ZLio_renbeza_client_Failure_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onComplete:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnComplete_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onFinal:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnFinal_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onProcessing:(Lio/renbeza/client/Request;Ljava/lang/String;)V:GetOnProcessing_Lio_renbeza_client_Request_Ljava_lang_String_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onRequest:(Lio/renbeza/client/Request;)V:GetOnRequest_Lio_renbeza_client_Request_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onRequestOptions:(Lio/renbeza/client/Request;Lio/renbeza/client/RequestOptions;)V:GetOnRequestOptions_Lio_renbeza_client_Request_Lio_renbeza_client_RequestOptions_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.DefaultRequestHandler, renbeza-client-xamarin", DefaultRequestHandler.class, __md_methods);
	}

	public DefaultRequestHandler ()
	{
		super ();
		// The constructor activates the managed peer only when the runtime class is exactly this
		// one, and skips activation for a subclass.
		if (this.getClass () == DefaultRequestHandler.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.DefaultRequestHandler, renbeza-client-xamarin", "", this, new java.lang.Object[] {  });
	}


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();


	/**
	 * The flag is not inspected here. It crosses to managed code as a primitive boolean, and its
	 * meaning is left to the managed implementation.
	 */
	public void onAbort (io.renbeza.client.Request request, boolean flag, io.renbeza.client.Failure failure)
	{
		n_onAbort (request, flag, failure);
	}

	private native void n_onAbort (io.renbeza.client.Request request, boolean flag, io.renbeza.client.Failure failure);


	/**
	 * The number is a boxed Long that may be null, so it is passed through without unboxing. The
	 * value is an untyped Object whose type the managed side has to check.
	 */
	public void onComplete (io.renbeza.client.Manager manager, java.lang.Long number, io.renbeza.client.Request request, java.lang.Object value)
	{
		n_onComplete (manager, number, request, value);
	}

	private native void n_onComplete (io.renbeza.client.Manager manager, java.lang.Long number, io.renbeza.client.Request request, java.lang.Object value);


	/**
	 * onFinal has the same parameters as onComplete but its own native method and handler entry,
	 * so the managed side can tell the two calls apart.
	 */
	public void onFinal (io.renbeza.client.Manager manager, java.lang.Long number, io.renbeza.client.Request request, java.lang.Object value)
	{
		n_onFinal (manager, number, request, value);
	}

	private native void n_onFinal (io.renbeza.client.Manager manager, java.lang.Long number, io.renbeza.client.Request request, java.lang.Object value);


	/**
	 * The text is forwarded as is. Any null or empty check is left to managed code.
	 */
	public void onProcessing (io.renbeza.client.Request request, java.lang.String text)
	{
		n_onProcessing (request, text);
	}

	private native void n_onProcessing (io.renbeza.client.Request request, java.lang.String text);


	public void onRequest (io.renbeza.client.Request request)
	{
		n_onRequest (request);
	}

	private native void n_onRequest (io.renbeza.client.Request request);


	/**
	 * The options object is handed over by reference, so any change the managed side makes to it
	 * is visible to the caller afterwards.
	 */
	public void onRequestOptions (io.renbeza.client.Request request, io.renbeza.client.RequestOptions options)
	{
		n_onRequestOptions (request, options);
	}

	private native void n_onRequestOptions (io.renbeza.client.Request request, io.renbeza.client.RequestOptions options);

	/**
	 * The list is created lazily by monodroidAddReference, and monodroidClearReferences empties it
	 * without releasing it. Both methods tolerate a list that was never created.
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
