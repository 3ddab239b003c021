/*
 * Java peer extending TransactionAction_2 whose toString is answered by managed code through a
 * registered native method. The static registration must run before any native call resolves.
 * Constructors pass their arguments up the parent chain and then, for this exact class only,
 * activate the managed object.
 */
package rentevan;

public class GetTransaction
	extends rentevan.TransactionAction_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Transaction.Action.GetTransaction, renbeza-client-xamarin", GetTransaction.class, __md_methods);
	}


	public GetTransaction (java.lang.Class p0, java.lang.Object p1)
	{
		super (p0, p1);
		if (getClass () == GetTransaction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.GetTransaction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public GetTransaction (java.lang.Class p0, java.lang.Object p1, java.lang.Object p2, java.lang.Object p3)
	{
		super (p0, p1, p2, p3);
		if (getClass () == GetTransaction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.GetTransaction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1, p2, p3 });
	}


	public java.lang.String toString ()
	{
		// Every call crosses into managed code, so the returned text depends entirely on the
		// managed override.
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
		// Clearing keeps the list object for reuse; nothing happens if no reference was ever
		// added.
		if (refList != null)
			refList.clear ();
	}
}
