/*
 * Lets Java code reach a managed configuration action that builds on ConfigAction_2 and implements
 * ProcessingAction. Its native table covers getProcessingUpdates, onCallback, toString, onSuccess
 * and onFailure, and each of those public methods only forwards to its native counterpart. The
 * remaining callbacks stay with ConfigAction_2. Each constructor calls the superclass first and
 * then activates the managed type registered here.
 */
package milalix;

/**
 * This class is like ConfigureAtRenbeza, but it also overrides onCallback and does not implement
 * MustRemainInBackground.
 */
public class ConfigureRenbeza
	extends milalix.ConfigAction_2
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.ProcessingAction,
		io.renbeza.client.Action,
		io.renbeza.client.FailureHandler
{
	/**
	 * The onCallback entry writes the nested Callback type as Action$Callback, its JVM binary
	 * name. Renaming or moving that type changes the signature that has to match.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getProcessingUpdates:()Z:GetGetProcessingUpdatesHandler\n" +
			"n_onCallback:(Lio/renbeza/client/Request;Ljava/lang/Object;Ljava/lang/String;Lio/renbeza/client/Action$Callback;)V:GetOnCallback_Lio_renbeza_client_Request_Ljava_lang_Object_Ljava_lang_String_Lio_renbeza_client_Action_Callback_Handler\n" +
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_onSuccess:(Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnSuccess_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.IActionInvoker, renbeza-client-xamarin\n" +
			"n_onFailure:(Lio/renbeza/client/Manager;Lio/renbeza/client/Request;Lio/renbeza/client/Failure;)V:GetOnFailure_Lio_renbeza_client_Manager_Lio_renbeza_client_Request_Lio_renbeza_client_Failure_Handler:IO.Renbeza.Client.IFailureHandlerInvoker, renbeza-client-xamarin\n" +
			"";
		// Registration happens when the class is initialized. It must run before any n_ method is
		// called, or the call fails to link.
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.ConfigureRenbeza, renbeza-client-xamarin", ConfigureRenbeza.class, __md_methods);
	}

	public ConfigureRenbeza (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		// The superclass constructor has already skipped its own activation, because getClass() is
		// this class.
		if (getClass () == ConfigureRenbeza.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.ConfigureRenbeza, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
		}
	}

	public ConfigureRenbeza (java.lang.Class type, java.lang.Object first, java.lang.Object second, java.lang.Object third)
	{
		// The four values reach the managed constructor in the same order as the signature string
		// lists their types.
		super (type, first, second, third);
		if (getClass () == ConfigureRenbeza.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.ConfigureRenbeza, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second, third });
		}
	}


	/**
	 * The result is decided only by the managed implementation.
	 */
	public boolean getProcessingUpdates ()
	{
		return n_getProcessingUpdates ();
	}

	private native boolean n_getProcessingUpdates ();


	/**
	 * All four arguments, including the Callback object, go to the managed handler unchanged; Java
	 * does not check for null.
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


	/**
	 * This replaces ConfigAction_2's forwarding with this class's own native binding.
	 */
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

	/**
	 * Created on the first add; clear does nothing while it is still null.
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
