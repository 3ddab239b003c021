/*
 * Lets Java code reach a managed .NET object through ActionDelegate and the ConfigAction, Action,
 * FailureHandler and RequestHandler interfaces; the managed type takes two generic type
 * parameters, which the `2 suffix marks. Loading the class registers a table of native methods
 * with the Mono runtime. Each constructor then asks TypeManager to build the managed counterpart,
 * but only when the object is exactly this class. No public callback does any work in Java: each
 * one hands its arguments to a native method that the managed side implements. The reference list
 * lets the managed side keep Java objects reachable for as long as this peer lives.
 */
package milalix;

public class ConfigAction_2
	extends io.renbeza.client.ActionDelegate
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.config.ConfigAction,
		io.renbeza.client.Action,
		io.renbeza.client.FailureHandler,
		io.renbeza.client.RequestHandler
{
	/**
	 * Each newline-ended entry gives a native method name, its JNI signature and the managed
	 * member that supplies its handler. The runtime binds the n_ methods below from these entries,
	 * so an entry must change together with the native declaration it names.
	 */
	public static final String __md_methods;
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
		// This runs once, when the class is initialized, before any constructor or native call can
		// happen. The assembly-qualified type name must match the name in the Activate calls
		// below.
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.ConfigAction`2, renbeza-client-xamarin", ConfigAction_2.class, __md_methods);
	}

	public ConfigAction_2 (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		// Only the most-derived class activates. For a subclass such as GetStore, getClass()
		// returns the subclass, so this branch is skipped and the subclass constructor activates
		// its own managed type instead, which keeps one Java object from getting two managed
		// objects.
		if (getClass () == ConfigAction_2.class) {
			// The colon-separated signature lists the managed constructor's parameter types in the
			// same order as the argument array (Class, then Object). Adding a parameter means
			// changing both.
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.ConfigAction`2, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
		}
	}

	public ConfigAction_2 (java.lang.Class type, java.lang.Object first, java.lang.Object second, java.lang.Object third)
	{
		// This works like the two-argument form, but passes all four values through in order.
		super (type, first, second, third);
		if (getClass () == ConfigAction_2.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.ConfigAction`2, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second, third });
		}
	}


	/**
	 * The Request goes to the managed handler unchanged; Java adds no checks.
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
	 * Because aborted is a primitive boolean, its table entry uses Z.
	 */
	public void onAbort (io.renbeza.client.Request request, boolean aborted, io.renbeza.client.Failure failure)
	{
		n_onAbort (request, aborted, failure);
	}

	private native void n_onAbort (io.renbeza.client.Request request, boolean aborted, io.renbeza.client.Failure failure);


	public void onProcessing (io.renbeza.client.Request request, java.lang.String message)
	{
		n_onProcessing (request, message);
	}

	private native void n_onProcessing (io.renbeza.client.Request request, java.lang.String message);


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
	 * The id is a boxed Long (Ljava/lang/Long; in the table), so null can reach the managed
	 * handler. Changing it to a primitive long would require J in the entry.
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


	/**
	 * Even implicit string conversion, as in concatenation, makes a native call here, so it relies
	 * on the static registration having run.
	 */
	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();

	/**
	 * Holds strong references on behalf of the managed side. The list is created on the first add,
	 * so it stays null for an object that never adds one.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Does nothing if nothing was ever added. Otherwise it drops every held reference but keeps
	 * the list for reuse.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
