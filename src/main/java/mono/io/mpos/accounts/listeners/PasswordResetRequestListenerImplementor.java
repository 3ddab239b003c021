/*
 * Forwards password reset request results from Java into managed code. The static block registers
 * a failure native that takes a string and an error, and a success native that takes a string.
 * Construction activates the managed peer, and each public callback calls its native method with
 * the same arguments.
 */
package mono.io.mpos.accounts.listeners;

public class PasswordResetRequestListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.mpos.accounts.listeners.PasswordResetRequestListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onPasswordResetRequestFailure:(Ljava/lang/String;Lio/mpos/errors/MposError;)V:GetOnPasswordResetRequestFailure_Ljava_lang_String_Lio_mpos_errors_MposError_Handler:IO.Mpos.Accounts.Listeners.IPasswordResetRequestListenerInvoker, CoreBindings\n" +
			"n_onPasswordResetRequestSuccessful:(Ljava/lang/String;)V:GetOnPasswordResetRequestSuccessful_Ljava_lang_String_Handler:IO.Mpos.Accounts.Listeners.IPasswordResetRequestListenerInvoker, CoreBindings\n" +
			"";
		mono.android.Runtime.register ("IO.Mpos.Accounts.Listeners.IPasswordResetRequestListenerImplementor, CoreBindings", PasswordResetRequestListenerImplementor.class, __md_methods);
	}
	
	public PasswordResetRequestListenerImplementor ()
	{
		super ();
		// Activation passes an empty argument array, matching this no-argument constructor.
		if (getClass () == PasswordResetRequestListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Mpos.Accounts.Listeners.IPasswordResetRequestListenerImplementor, CoreBindings", "", this, new java.lang.Object[] {  });
	}
	
	/**
	 * value and error are forwarded unchanged, and neither is checked for null before it reaches
	 * native code.
	 */
	public void onPasswordResetRequestFailure (java.lang.String value, io.mpos.errors.MposError error)
	{
		n_onPasswordResetRequestFailure (value, error);
	}
	
	private native void n_onPasswordResetRequestFailure (java.lang.String value, io.mpos.errors.MposError error);
	
	public void onPasswordResetRequestSuccessful (java.lang.String value)
	{
		n_onPasswordResetRequestSuccessful (value);
	}
	
	private native void n_onPasswordResetRequestSuccessful (java.lang.String value);
	
	/**
	 * Each monodroidAddReference call appends, so an object added twice is held twice until the
	 * next clear.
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
