/*
 * Binds a managed type to a Java subclass of TransactionAction_2 whose only own behaviour is a
 * toString answered by managed code. The static block registers the class with the Mono Android
 * runtime. Either constructor, after the parent chain, activates the managed peer with the same
 * arguments.
 */
package rentevan;

public class GetReceipt
	extends rentevan.TransactionAction_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Transaction.Action.GetReceipt, renbeza-client-xamarin", GetReceipt.class, __md_methods);
	}


	public GetReceipt (java.lang.Class p0, java.lang.Object p1)
	{
		super (p0, p1);
		if (getClass () == GetReceipt.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.GetReceipt, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public GetReceipt (java.lang.Class p0, java.lang.Object p1, java.lang.Object p2, java.lang.Object p3)
	{
		super (p0, p1, p2, p3);
		// The colon-separated type list names the managed parameter types in the same order as the
		// Object array, four here, so the runtime can pick the matching managed constructor.
		if (getClass () == GetReceipt.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.GetReceipt, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1, p2, p3 });
	}


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Adding the same object twice stores it twice; the list does no duplicate check.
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
