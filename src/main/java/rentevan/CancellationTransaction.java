/*
 * Java-side peer of a managed .NET type that adds one native toString override to its parent
 * TransactionAction_2. The static block registers the class and that method with the Mono Android
 * runtime before any instance exists. Each constructor runs the parent chain, then has the runtime
 * create the matching managed object. refList keeps Java objects reachable while the managed side
 * still uses them.
 */
package rentevan;

public class CancellationTransaction
	extends rentevan.TransactionAction_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Transaction.Action.CancellationTransaction, renbeza-client-xamarin", CancellationTransaction.class, __md_methods);
	}


	public CancellationTransaction (java.lang.Class p0, java.lang.Object p1)
	{
		super (p0, p1);
		// Activation runs only when this exact class is instantiated, so a subclass constructor
		// activates its own managed type rather than a second object here.
		if (getClass () == CancellationTransaction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.CancellationTransaction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public CancellationTransaction (java.lang.Class p0, java.lang.Object p1, java.lang.Object p2, java.lang.Object p3)
	{
		super (p0, p1, p2, p3);
		if (getClass () == CancellationTransaction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.CancellationTransaction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1, p2, p3 });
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
