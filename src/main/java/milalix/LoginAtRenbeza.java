/*
 * Java peer for a managed login action whose four bound methods all run in managed code. They
 * report processing updates, give a string form, and handle success and failure. Class loading
 * registers those bindings. Each constructor defers to the superclass and then activates the
 * managed instance when this exact class is built.
 */
package milalix;

/**
 * Compared with LoginRenbeza, this also implements MustRemainInBackground and has no onCallback.
 */
public class LoginAtRenbeza
	extends milalix.ConfigAction_2
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.MustRemainInBackground,
		io.renbeza.client.ProcessingAction,
		io.renbeza.client.Action,
		io.renbeza.client.FailureHandler
{
/** @hide */
	public static final String __md_methods;
	static {
		// The ()Z signature marks getProcessingUpdates as returning a Java boolean. onSuccess and
		// onFailure take their handlers from the action and failure handler invokers named after
		// them.
		__md_methods = 
			"n_getProcessingUpdates:()Z:GetGetProcessingUpdatesHandler\n" +
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_onSuccess:(Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnSuccess_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.IActionInvoker, renbeza-client-xamarin\n" +
			"n_onFailure:(Lio/renbeza/client/Manager;Lio/renbeza/client/Request;Lio/renbeza/client/Failure;)V:GetOnFailure_Lio_renbeza_client_Manager_Lio_renbeza_client_Request_Lio_renbeza_client_Failure_Handler:IO.Renbeza.Client.IFailureHandlerInvoker, renbeza-client-xamarin\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.LoginAtRenbeza, renbeza-client-xamarin", LoginAtRenbeza.class, __md_methods);
	}


	public LoginAtRenbeza (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		if (getClass () == LoginAtRenbeza.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.LoginAtRenbeza, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
	}


	/**
	 * Activation lists four managed parameter types to match the four forwarded arguments; a
	 * subclass skips this and activates itself.
	 */
	public LoginAtRenbeza (java.lang.Class type, java.lang.Object first, java.lang.Object second, java.lang.Object third)
	{
		super (type, first, second, third);
		if (getClass () == LoginAtRenbeza.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.LoginAtRenbeza, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second, third });
	}


	/**
	 * The answer comes entirely from the managed side; nothing is cached, so each call crosses
	 * into managed code again.
	 */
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


	public void onSuccess (io.renbeza.client.Request request, java.lang.Object result)
	{
		n_onSuccess (request, result);
	}

	private native void n_onSuccess (io.renbeza.client.Request request, java.lang.Object result);


	/**
	 * The manager, request and failure reach the managed handler unchanged.
	 */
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
		// Repeated adds of one object keep separate entries until the list is cleared.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
