/*
 * Lets a managed Mono type stand in as a Java object. Loading the class registers the native
 * toString binding with the Mono runtime. Each constructor hands its arguments to the superclass,
 * then has the runtime create the matching managed instance. toString then forwards to that
 * instance. The reference list holds Java objects for the runtime's garbage collector.
 */
package milalix;

public class GetStores
	extends milalix.ListConfigAction_2
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry reads Java method name, JNI signature and managed handler lookup, and the
		// trailing empty string closes the list.
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.GetStores, renbeza-client-xamarin", GetStores.class, __md_methods);
	}


	public GetStores (java.lang.Class type, java.lang.Object first, java.lang.Object second)
	{
		super (type, first, second);
		// Activation runs only when this exact class is being built, so a subclass constructor
		// activates once with its own managed type name.
		if (getClass () == GetStores.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.GetStores, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second });
	}


	public GetStores (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		if (getClass () == GetStores.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.GetStores, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
	}


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();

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
