/*
 * Java peer for a managed login action that, besides reporting processing updates and handling
 * success and failure, receives callbacks carrying a request, a value, a message and a callback
 * object. The registration string binds all five methods to managed handlers when the class loads.
 * Each public method forwards its arguments straight to its native twin. Constructors build the
 * superclass part first, then activate the managed instance only for this exact class.
 */
package milalix;

/**
 * Adds onCallback over LoginAtRenbeza and does not implement MustRemainInBackground.
 */
public class LoginRenbeza
	extends milalix.ConfigAction_2
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.ProcessingAction,
		io.renbeza.client.Action,
		io.renbeza.client.FailureHandler
{
/** @hide */
	public static final String __md_methods;
	static {
		// onSuccess and onFailure resolve through the action and failure handler invoker types
		// named after them. getProcessingUpdates, onCallback and toString use this type's own
		// handlers.
		__md_methods = 
			"n_getProcessingUpdates:()Z:GetGetProcessingUpdatesHandler\n" +
			"n_onCallback:(Lio/renbeza/client/Request;Ljava/lang/Object;Ljava/lang/String;Lio/renbeza/client/Action$Callback;)V:GetOnCallback_Lio_renbeza_client_Request_Ljava_lang_Object_Ljava_lang_String_Lio_renbeza_client_Action_Callback_Handler\n" +
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_onSuccess:(Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnSuccess_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.IActionInvoker, renbeza-client-xamarin\n" +
			"n_onFailure:(Lio/renbeza/client/Manager;Lio/renbeza/client/Request;Lio/renbeza/client/Failure;)V:GetOnFailure_Lio_renbeza_client_Manager_Lio_renbeza_client_Request_Lio_renbeza_client_Failure_Handler:IO.Renbeza.Client.IFailureHandlerInvoker, renbeza-client-xamarin\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.LoginRenbeza, renbeza-client-xamarin", LoginRenbeza.class, __md_methods);
	}


	public LoginRenbeza (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		if (getClass () == LoginRenbeza.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.LoginRenbeza, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
	}


	/**
	 * The type-name string must list the managed parameter types in the same order as the object
	 * array, or the runtime will not match a constructor.
	 */
	public LoginRenbeza (java.lang.Class type, java.lang.Object first, java.lang.Object second, java.lang.Object third)
	{
		super (type, first, second, third);
		if (getClass () == LoginRenbeza.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.LoginRenbeza, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second, third });
	}


	public boolean getProcessingUpdates ()
	{
		return n_getProcessingUpdates ();
	}

	private native boolean n_getProcessingUpdates ();


	/**
	 * All four arguments, including the callback object, go to managed code as they are, so any
	 * reply through the callback is made there.
	 */
	public void onCallback (io.renbeza.client.Request request, java.lang.Object value, java.lang.String message, io.renbeza.client.Action.Callback callback)
	{
		n_onCallback (request, value, message, callback);
	}

	private native void n_onCallback (io.renbeza.client.Request request, java.lang.Object value, java.lang.String message, io.renbeza.client.Action.Callback callback);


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


	public void onFailure (io.renbeza.client.Manager manager, io.renbeza.client.Request request, io.renbeza.client.Failure failure)
	{
		n_onFailure (manager, request, failure);
	}

	private native void n_onFailure (io.renbeza.client.Manager manager, io.renbeza.client.Request request, io.renbeza.client.Failure failure);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list is created on first use and keeps every added object, duplicates included,
		// until cleared.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// A null list means nothing was ever added, so there is nothing to clear.
		if (refList != null)
			refList.clear ();
	}
}
