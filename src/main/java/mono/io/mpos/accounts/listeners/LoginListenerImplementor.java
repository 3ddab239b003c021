/*
 * Java peer for the login listener. Registration at class load binds the two native methods to
 * managed handlers. Construction activates the managed object, and both callbacks forward their
 * arguments directly to native code.
 */
package mono.io.mpos.accounts.listeners;

public class LoginListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.mpos.accounts.listeners.LoginListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onLoginFailure:(Ljava/lang/String;Lio/mpos/errors/MposError;)V:GetOnLoginFailure_Ljava_lang_String_Lio_mpos_errors_MposError_Handler:IO.Mpos.Accounts.Listeners.ILoginListenerInvoker, CoreBindings\n" +
			"n_onLoginSuccessful:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetOnLoginSuccessful_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler:IO.Mpos.Accounts.Listeners.ILoginListenerInvoker, CoreBindings\n" +
			"";
		// The first argument names the managed implementor type and assembly that the runtime
		// binds to this Java class, along with the method table above.
		mono.android.Runtime.register ("IO.Mpos.Accounts.Listeners.ILoginListenerImplementor, CoreBindings", LoginListenerImplementor.class, __md_methods);
	}
	
	public LoginListenerImplementor ()
	{
		super ();
		if (getClass () == LoginListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Mpos.Accounts.Listeners.ILoginListenerImplementor, CoreBindings", "", this, new java.lang.Object[] {  });
	}
	
	public void onLoginFailure (java.lang.String value, io.mpos.errors.MposError error)
	{
		n_onLoginFailure (value, error);
	}
	
	private native void n_onLoginFailure (java.lang.String value, io.mpos.errors.MposError error);
	
	/**
	 * The three strings are forwarded by position, so their order must stay aligned with the
	 * three-String signature registered for n_onLoginSuccessful.
	 */
	public void onLoginSuccessful (java.lang.String first, java.lang.String second, java.lang.String third)
	{
		n_onLoginSuccessful (first, second, third);
	}
	
	private native void n_onLoginSuccessful (java.lang.String first, java.lang.String second, java.lang.String third);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	/**
	 * Clearing keeps the list object for later adds; calling this before any add does nothing,
	 * because the list is still null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
