/*
 * Java peer under ListTransactionAction_2 that overrides only toString, delegating it to managed
 * code. The class registers itself with the Mono Android runtime when it loads. Its two
 * constructors mirror the parent's and then activate the managed counterpart.
 */
package rentevan;

public class GetTransactions
	extends rentevan.ListTransactionAction_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		// The first argument names the managed type and its assembly; the runtime uses the method
		// string to bind each native declaration below.
		mono.android.Runtime.register ("IO.Renbeza.Client.Transaction.Action.GetTransactions, renbeza-client-xamarin", GetTransactions.class, __md_methods);
	}


	public GetTransactions (java.lang.Class p0, java.lang.Object p1, java.lang.Object p2)
	{
		super (p0, p1, p2);
		if (getClass () == GetTransactions.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.GetTransactions, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public GetTransactions (java.lang.Class p0, java.lang.Object p1)
	{
		super (p0, p1);
		if (getClass () == GetTransactions.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.GetTransactions, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Held references stay strongly reachable from this peer until monodroidClearReferences
		// runs.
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
