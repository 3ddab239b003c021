/*
 * Binds this Java subclass of rentevan.GetTransactions to the managed type named in its
 * registration string, so that a managed peer stands behind each instance. The static block
 * registers the class with an empty method list, so no method here calls into managed code. Each
 * constructor passes its arguments to the superclass and then activates the peer, and refList
 * holds objects the peer asks to keep reachable.
 */
package cyravel;

public class GetTransactionSamples_TransactionBatch
	extends rentevan.GetTransactions
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Samples.GetTransactionSamples+TransactionBatch, renbeza-client-xamarin", GetTransactionSamples_TransactionBatch.class, __md_methods);
	}


	public GetTransactionSamples_TransactionBatch (java.lang.Class type, java.lang.Object first, java.lang.Object second)
	{
		super (type, first, second);
		// Activation runs only when the object is exactly this class, so a Java subclass does not
		// trigger activation under this type name.
		if (getClass () == GetTransactionSamples_TransactionBatch.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Samples.GetTransactionSamples+TransactionBatch, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second });
	}


	public GetTransactionSamples_TransactionBatch (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		if (getClass () == GetTransactionSamples_TransactionBatch.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Samples.GetTransactionSamples+TransactionBatch, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
	}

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
