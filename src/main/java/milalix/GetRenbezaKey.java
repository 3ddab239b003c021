/*
 * Lets Java code reach a managed configuration action that only adds its own toString binding on
 * top of ConfigAction_2. Construction runs the superclass constructor first and then activates
 * this managed type, and all other callbacks use the superclass's native forwarders.
 */
package milalix;

public class GetRenbezaKey
	extends milalix.ConfigAction_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// A single entry: toString is the only method this class binds for itself.
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.GetRenbezaKey, renbeza-client-xamarin", GetRenbezaKey.class, __md_methods);
	}

	public GetRenbezaKey (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		// The superclass check fails for this class, so this is where the managed object is
		// created.
		if (getClass () == GetRenbezaKey.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.GetRenbezaKey, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
		}
	}

	public GetRenbezaKey (java.lang.Class type, java.lang.Object first, java.lang.Object second, java.lang.Object third)
	{
		// The four values reach the managed constructor in the order of the signature string.
		super (type, first, second, third);
		if (getClass () == GetRenbezaKey.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.GetRenbezaKey, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second, third });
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
