/*
 * Lets Java code reach a managed configuration action that adds nothing to ConfigAction_2 except
 * its own toString binding. Its constructors call ConfigAction_2's constructors and then activate
 * the managed type, and every other callback uses ConfigAction_2's native forwarders.
 */
package milalix;

public class GetCapabilities
	extends milalix.ConfigAction_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The only entry binds toString, so calls such as onSuccess use the superclass table.
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Config.Action.GetCapabilities, renbeza-client-xamarin", GetCapabilities.class, __md_methods);
	}

	public GetCapabilities (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		// Because getClass() equals this class, only this constructor's Activate runs, and the
		// superclass skips its own.
		if (getClass () == GetCapabilities.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.GetCapabilities, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
		}
	}

	public GetCapabilities (java.lang.Class type, java.lang.Object first, java.lang.Object second, java.lang.Object third)
	{
		// The four values go to the managed constructor in the order that the signature lists
		// them.
		super (type, first, second, third);
		if (getClass () == GetCapabilities.class) {
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Config.Action.GetCapabilities, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second, third });
		}
	}


	public java.lang.String toString ()
	{
		// The string is produced on the managed side.
		return n_toString ();
	}

	private native java.lang.String n_toString ();

	/**
	 * Created on the first add, so clearing before any add does nothing.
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
