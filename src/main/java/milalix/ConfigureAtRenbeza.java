/*
 * Lets Java code reach a non-generic managed configuration action that builds on ConfigAction_2
 * and also implements MustRemainInBackground and ProcessingAction. Its own native table covers
 * getProcessingUpdates, toString, onSuccess and onFailure. The other callbacks stay on
 * ConfigAction_2's forwarders, which are bound by that class's registration. Each constructor runs
 * ConfigAction_2's constructor first and then activates the managed object here.
 */
package milalix;

public class ConfigureAtRenbeza
	extends milalix.ConfigAction_2
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.MustRemainInBackground,
		io.renbeza.client.ProcessingAction,
		io.renbeza.client.Action,
		io.renbeza.client.FailureHandler
{
	/**
	 * The onSuccess and onFailure entries carry a fourth field that names a managed invoker type,
	 * which ConfigAction_2's entries lack. Each entry must still match the native declaration
	 * below it.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getProcessingUpdates:()Z:GetGetProcessingUpdatesHandler\n" +
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_onSuccess:(Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnSuccess_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.IActionInvoker, renbeza-client-xamarin\n" +
			"n_onFailure:(Lio/renbeza/client/Manager;Lio/renbeza/client/Request;Lio/renbeza/client/Failure;)V:GetOnFailure_Lio_renbeza_client_Manager_Lio_renbeza_client_Request_Lio_renbeza_client_Failure_Handler:IO.Renbeza.Client.IFailureHandlerInvoker, renbeza-client-xamarin\n" +
			"";
		// This type name is the one that both constructors repeat in their Activate calls.
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.ConfigureAtRenbeza, renbeza-client-xamarin", ConfigureAtRenbeza.class, __md_methods);
	}

	public ConfigureAtRenbeza (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		// The superclass check fails for this class, so this is the only Activate call made for a
		// ConfigureAtRenbeza object.
		if (getClass () == ConfigureAtRenbeza.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.ConfigureAtRenbeza, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
		}
	}

	public ConfigureAtRenbeza (java.lang.Class type, java.lang.Object first, java.lang.Object second, java.lang.Object third)
	{
		// This works like the two-argument constructor, passing all four values to the managed
		// constructor in order.
		super (type, first, second, third);
		if (getClass () == ConfigureAtRenbeza.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.ConfigureAtRenbeza, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second, third });
		}
	}


	/**
	 * The answer comes entirely from the managed side; Java supplies no default.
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


	/**
	 * This overrides ConfigAction_2.onSuccess. Private native methods are not inherited, so this
	 * class's n_onSuccess binds through its own table entry.
	 */
	public void onSuccess (io.renbeza.client.Request request, java.lang.Object result)
	{
		n_onSuccess (request, result);
	}

	private native void n_onSuccess (io.renbeza.client.Request request, java.lang.Object result);


	/**
	 * This is routed the same way as onSuccess, through this class's own n_onFailure entry.
	 */
	public void onFailure (io.renbeza.client.Manager manager, io.renbeza.client.Request request, io.renbeza.client.Failure failure)
	{
		n_onFailure (manager, request, failure);
	}

	private native void n_onFailure (io.renbeza.client.Manager manager, io.renbeza.client.Request request, io.renbeza.client.Failure failure);

	/**
	 * This is a separate private list for this class, created lazily on the first add.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Does nothing when no reference was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
