/*
 * Exposes a managed object to Java as a BiPredicate, so Java code can test pairs of values and
 * combine predicates while the managed side supplies the logic. Each public method passes its
 * arguments unchanged to a private native method. Class initialization registers those natives
 * before any constructor runs, so they are bound before an instance exists. The refList field is
 * touched only by the two GC-bridge methods.
 */
package alnotra;

public class ChunkCallback_1
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		java.util.function.BiPredicate
{
	public static final String __md_methods;
	static {
		// There is one entry per native method, five in all. n_test returns Z, the JNI code for
		// boolean. The and, negate and or entries name IBiPredicate instead of its invoker.
		__md_methods = 
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_test:(Ljava/lang/Object;Ljava/lang/Object;)Z:GetTest_Ljava_lang_Object_Ljava_lang_Object_Handler:Java.Util.Functions.IBiPredicateInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_and:(Ljava/util/function/BiPredicate;)Ljava/util/function/BiPredicate;:GetAnd_Ljava_util_function_BiPredicate_Handler:Java.Util.Functions.IBiPredicate, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_negate:()Ljava/util/function/BiPredicate;:GetNegateHandler:Java.Util.Functions.IBiPredicate, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_or:(Ljava/util/function/BiPredicate;)Ljava/util/function/BiPredicate;:GetOr_Ljava_util_function_BiPredicate_Handler:Java.Util.Functions.IBiPredicate, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("IO.Renbeza.Client.ChunkCallback`1, renbeza-client-xamarin", ChunkCallback_1.class, __md_methods);
	}

	public ChunkCallback_1 ()
	{
		super ();
		// The managed peer is activated only for this exact class, never for a subclass.
		if (this.getClass () == ChunkCallback_1.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.ChunkCallback`1, renbeza-client-xamarin", "", this, new java.lang.Object[] {  });
	}


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();


	public boolean test (java.lang.Object first, java.lang.Object second)
	{
		return n_test (first, second);
	}

	private native boolean n_test (java.lang.Object first, java.lang.Object second);


	/**
	 * Composition goes to managed code instead of the interface's default method, so the returned
	 * predicate is whatever the managed side builds.
	 */
	public java.util.function.BiPredicate and (java.util.function.BiPredicate other)
	{
		return n_and (other);
	}

	private native java.util.function.BiPredicate n_and (java.util.function.BiPredicate other);


	public java.util.function.BiPredicate negate ()
	{
		return n_negate ();
	}

	private native java.util.function.BiPredicate n_negate ();


	public java.util.function.BiPredicate or (java.util.function.BiPredicate other)
	{
		return n_or (other);
	}

	private native java.util.function.BiPredicate n_or (java.util.function.BiPredicate other);

	/**
	 * The list is allocated lazily on the first monodroidAddReference. Clearing keeps the list and
	 * drops its entries.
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
