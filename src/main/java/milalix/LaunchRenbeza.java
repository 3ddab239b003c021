/*
 * Java peer of a managed action type built on the superclass here. Registration at class load
 * binds only toString to managed code. Both constructors defer to the superclass and then activate
 * the managed twin. monodroidAddReference and monodroidClearReferences manage a list of Java
 * objects kept reachable during garbage collection.
 */
package milalix;

public class LaunchRenbeza
	extends milalix.ConfigAction_2
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.LaunchRenbeza, renbeza-client-xamarin", LaunchRenbeza.class, __md_methods);
	}


	public LaunchRenbeza (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		if (getClass () == LaunchRenbeza.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.LaunchRenbeza, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
	}


	/**
	 * The four-argument form passes a type-name list with four entries, in the same order as the
	 * object array handed to Activate.
	 */
	public LaunchRenbeza (java.lang.Class type, java.lang.Object first, java.lang.Object second, java.lang.Object third)
	{
		super (type, first, second, third);
		// Skipped for subclasses, which run their own activation with their own type name.
		if (getClass () == LaunchRenbeza.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.LaunchRenbeza, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second, third });
	}


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so a peer that never receives references allocates
		// nothing, and the same object added twice is stored twice.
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
