/*
 * Exposes a managed object to Java as a BiConsumer. Every public method, including toString and
 * andThen, passes its arguments to a private native method. The static initializer binds those
 * native methods to the managed type by name, and refList keeps Java references alive on that
 * object's behalf.
 */
package alnotra;

public class Callback_1
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		java.util.function.BiConsumer
{
	public static final String __md_methods;
	static {
		// Each entry gives the native method name, its JNI signature and the handler getter, and
		// some entries add the declaring managed interface. A signature that does not match its
		// native declaration exactly would leave that method unbound.
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_accept:(Ljava/lang/Object;Ljava/lang/Object;)V:GetAccept_Ljava_lang_Object_Ljava_lang_Object_Handler:Java.Util.Functions.IBiConsumerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_andThen:(Ljava/util/function/BiConsumer;)Ljava/util/function/BiConsumer;:GetAndThen_Ljava_util_function_BiConsumer_Handler:Java.Util.Functions.IBiConsumer, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.Callback`1, renbeza-client-xamarin", Callback_1.class, __md_methods);
	}

	public Callback_1 ()
	{
		super ();
		// A subclass skips this call, so the managed peer is activated here only when this exact
		// class is instantiated.
		if (this.getClass () == Callback_1.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Callback`1, renbeza-client-xamarin", "", this, new java.lang.Object[] {  });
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


	public java.util.function.BiConsumer andThen (java.util.function.BiConsumer after)
	{
		return n_andThen (after);
	}

	private native java.util.function.BiConsumer n_andThen (java.util.function.BiConsumer after);

	/**
	 * The list is created on the first added reference. Clearing empties it but keeps it allocated
	 * for later rounds.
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
