/*
 * Lets Java code reach a managed configuration action that adds only its own toString binding to
 * ConfigAction_2. Its constructors call ConfigAction_2's constructors and then activate this
 * managed type, and every other callback uses the superclass's native forwarders.
 */
package milalix;

public class GetStore
	extends milalix.ConfigAction_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The only entry binds toString; the other callbacks are bound through ConfigAction_2.
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.GetStore, renbeza-client-xamarin", GetStore.class, __md_methods);
	}

	public GetStore (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		// Because getClass() equals this class, only this constructor's Activate runs, and the
		// superclass skips its own.
		if (getClass () == GetStore.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.GetStore, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
		}
	}

	public GetStore (java.lang.Class type, java.lang.Object first, java.lang.Object second, java.lang.Object third)
	{
		// The four values reach the managed constructor in the order of the signature string.
		super (type, first, second, third);
		if (getClass () == GetStore.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.GetStore, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second, third });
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
