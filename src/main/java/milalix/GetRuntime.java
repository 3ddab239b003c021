/*
 * Lets Java code reach a managed configuration action that has ListConfigAction_2 as its base and
 * binds only toString for itself. Each constructor passes its values to the matching superclass
 * constructor and then activates the managed type, but only when the object is exactly this class.
 */
package milalix;

/**
 * Like GetStores, this class extends milalix.ListConfigAction_2. It offers a three-argument
 * constructor instead of a four-argument one.
 */
public class GetRuntime
	extends milalix.ListConfigAction_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// A single entry: toString is the only method this class binds for itself.
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.GetRuntime, renbeza-client-xamarin", GetRuntime.class, __md_methods);
	}

	public GetRuntime (java.lang.Class type, java.lang.Object first, java.lang.Object second)
	{
		super (type, first, second);
		// The signature names three parameter types (Class, Object, Object), matching the
		// three-element argument array.
		if (getClass () == GetRuntime.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.GetRuntime, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second });
		}
	}

	public GetRuntime (java.lang.Class type, java.lang.Object first)
	{
		// The two-argument form lists two types and passes two values.
		super (type, first);
		if (getClass () == GetRuntime.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.GetRuntime, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
		}
	}


	public java.lang.String toString ()
	{
		// The string is produced on the managed side.
		return n_toString ();
	}

	private native java.lang.String n_toString ();

	/**
	 * Created on the first add; clear does nothing until then.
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
