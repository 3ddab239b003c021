/*
 * Presents a managed object to Java as a BiConsumer. Calls to accept, andThen and toString are
 * forwarded unchanged to private native methods, which the static initializer registers against
 * the managed type before any instance is built. The reference list held for the GC bridge is the
 * only state.
 */
package alnotra;

public class ListCallback_1
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		java.util.function.BiConsumer
{
	public static final String __md_methods;
	static {
		// Each entry gives the native name, its JNI signature and the handler getter, and a
		// declaring interface where one is named. Each signature must match its native declaration
		// below.
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_accept:(Ljava/lang/Object;Ljava/lang/Object;)V:GetAccept_Ljava_lang_Object_Ljava_lang_Object_Handler:Java.Util.Functions.IBiConsumerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_andThen:(Ljava/util/function/BiConsumer;)Ljava/util/function/BiConsumer;:GetAndThen_Ljava_util_function_BiConsumer_Handler:Java.Util.Functions.IBiConsumer, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.ListCallback`1, renbeza-client-xamarin", ListCallback_1.class, __md_methods);
	}

	public ListCallback_1 ()
	{
		super ();
		// Only an instance of exactly this class triggers managed activation here, and a subclass
		// does not.
		if (this.getClass () == ListCallback_1.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.ListCallback`1, renbeza-client-xamarin", "", this, new java.lang.Object[] {  });
	}


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();


	public void accept (java.lang.Object first, java.lang.Object second)
	{
		n_accept (first, second);
	}

	private native void n_accept (java.lang.Object first, java.lang.Object second);


	/**
	 * andThen is handled by managed code instead of the interface's default method, so the
	 * composed consumer comes back from the native side.
	 */
	public java.util.function.BiConsumer andThen (java.util.function.BiConsumer after)
	{
		return n_andThen (after);
	}

	private native java.util.function.BiConsumer n_andThen (java.util.function.BiConsumer after);

	/**
	 * The list is created on first use and cleared in place. It holds the Java references added by
	 * the GC bridge.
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
