/*
 * Bridges Android's global layout callback to a managed .NET listener through the Mono runtime.
 * The static block registers the class and its single callback with the runtime. A constructor
 * then activates the managed peer, and each onGlobalLayout call passes straight into native code.
 * The reference list holds Java objects the runtime adds, keeping them reachable until cleared.
 */
package evnora;

public class MainActivity_OnGlobalLayoutListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		android.view.ViewTreeObserver.OnGlobalLayoutListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onGlobalLayout:()V:GetOnGlobalLayoutHandler:Android.Views.ViewTreeObserver/IOnGlobalLayoutListenerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("OrderClient_New.MainActivity+OnGlobalLayoutListener, Matrix NEO", MainActivity_OnGlobalLayoutListener.class, __md_methods);
	}

	public MainActivity_OnGlobalLayoutListener ()
	{
		super ();
		// Only the exact class activates its managed peer here, so a subclass does not trigger
		// this activation from the superclass constructor.
		if (getClass () == MainActivity_OnGlobalLayoutListener.class)
			mono.android.TypeManager.Activate ("OrderClient_New.MainActivity+OnGlobalLayoutListener, Matrix NEO", "", this, new java.lang.Object[] {  });
	}


	public MainActivity_OnGlobalLayoutListener (int index, android.view.View view)
	{
		super ();
		// The second string lists the managed parameter types, colon-separated, in the same order
		// as index and view in the argument array.
		if (getClass () == MainActivity_OnGlobalLayoutListener.class)
			mono.android.TypeManager.Activate ("OrderClient_New.MainActivity+OnGlobalLayoutListener, Matrix NEO", "System.Int32, mscorlib:Android.Views.View, Mono.Android", this, new java.lang.Object[] { index, view });
	}


	public void onGlobalLayout ()
	{
		n_onGlobalLayout ();
	}

	private native void n_onGlobalLayout ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first add, so a peer that never receives references allocates
		// none, and clearing before any add does nothing.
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
