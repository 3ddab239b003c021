/*
 * Java peer that binds a managed type to ListTransactionAction_2 and replaces only toString with a
 * call into managed code. Registration in the static block must happen before any constructor or
 * native call. Each constructor builds the parent chain, then activates the managed counterpart.
 */
package rentevan;

public class GetBatches
	extends rentevan.ListTransactionAction_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each entry holds the Java method name, its JNI signature and the managed handler getter,
		// ending in a newline; the trailing empty string only closes the concatenation.
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Transaction.Action.GetBatches, renbeza-client-xamarin", GetBatches.class, __md_methods);
	}


	public GetBatches (java.lang.Class p0, java.lang.Object p1, java.lang.Object p2)
	{
		super (p0, p1, p2);
		if (getClass () == GetBatches.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.GetBatches, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public GetBatches (java.lang.Class p0, java.lang.Object p1)
	{
		super (p0, p1);
		if (getClass () == GetBatches.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.GetBatches, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so peers that never receive a reference allocate nothing.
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
