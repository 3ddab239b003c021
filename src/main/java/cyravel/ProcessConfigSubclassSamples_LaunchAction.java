/*
 * Binds a Java subclass of milalix.LaunchRenbeza to a managed type. The empty method list hooks no
 * native callbacks, so instances behave as the superclass does, apart from peer activation in the
 * constructors and the references kept in refList.
 */
package cyravel;

public class ProcessConfigSubclassSamples_LaunchAction
	extends milalix.LaunchRenbeza
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Samples.ProcessConfigSubclassSamples+LaunchAction, renbeza-client-xamarin", ProcessConfigSubclassSamples_LaunchAction.class, __md_methods);
	}


	public ProcessConfigSubclassSamples_LaunchAction (java.lang.Class type, java.lang.Object first)
	{
		super (type, first);
		// Activation is limited to exact instances, so subclasses do not create a peer under this
		// type name.
		if (getClass () == ProcessConfigSubclassSamples_LaunchAction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Samples.ProcessConfigSubclassSamples+LaunchAction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first });
	}


	public ProcessConfigSubclassSamples_LaunchAction (java.lang.Class type, java.lang.Object first, java.lang.Object second, java.lang.Object third)
	{
		super (type, first, second, third);
		// The four managed type names in this string correspond one to one with the four array
		// elements.
		if (getClass () == ProcessConfigSubclassSamples_LaunchAction.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Samples.ProcessConfigSubclassSamples+LaunchAction, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { type, first, second, third });
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Each object added stays reachable from this instance until monodroidClearReferences
		// runs; the list is created on first use.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
