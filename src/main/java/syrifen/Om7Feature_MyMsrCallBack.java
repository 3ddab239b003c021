/*
 * Receives MSR session and data callbacks in Java and hands each one to a managed implementation.
 * The class implements both callback interfaces, so a single instance can serve as a session
 * callback and a data callback. The static block binds the five native methods at class
 * initialization. The no-argument constructor then activates the managed peer. Each public
 * callback forwards its arguments unchanged to the matching native method.
 */
package syrifen;

public class Om7Feature_MyMsrCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.ncr.orderman.sdk.msr.MSRSessionCallback,
		com.ncr.orderman.sdk.msr.MSRCallback
{
	public static final String __md_methods;
	static {
		// Each entry gives a method name, JNI signature, handler and invoker type. The
		// session-created entry uses the session-callback invoker, and the other four use the
		// data-callback invoker.
		__md_methods = 
			"n_onSessionCreated:(I)V:GetOnSessionCreated_IHandler:Com.Ncr.Orderman.Sdk.Msr.IMSRSessionCallbackInvoker, BindingOm7SDK\n" +
			"n_onMSRData:(I[B[B[B)V:GetOnMSRData_IarrayBarrayBarrayBHandler:Com.Ncr.Orderman.Sdk.Msr.IMSRCallbackInvoker, BindingOm7SDK\n" +
			"n_onMSRError:(Ljava/lang/String;IIII)V:GetOnMSRError_Ljava_lang_String_IIIIHandler:Com.Ncr.Orderman.Sdk.Msr.IMSRCallbackInvoker, BindingOm7SDK\n" +
			"n_onReadStatus:(I)V:GetOnReadStatus_IHandler:Com.Ncr.Orderman.Sdk.Msr.IMSRCallbackInvoker, BindingOm7SDK\n" +
			"n_onSessionInvalidated:()V:GetOnSessionInvalidatedHandler:Com.Ncr.Orderman.Sdk.Msr.IMSRCallbackInvoker, BindingOm7SDK\n" +
			"";
		mono.android.Runtime.register ("BindingOm7SDK.Om7Feature+MyMsrCallBack, BindingOm7SDK", Om7Feature_MyMsrCallBack.class, __md_methods);
	}


	public Om7Feature_MyMsrCallBack ()
	{
		super ();
		// With no constructor arguments, the signature string is empty and the argument array has
		// no elements.
		if (getClass () == Om7Feature_MyMsrCallBack.class)
			mono.android.TypeManager.Activate ("BindingOm7SDK.Om7Feature+MyMsrCallBack, BindingOm7SDK", "", this, new java.lang.Object[] {  });
	}


	public void onSessionCreated (int session)
	{
		n_onSessionCreated (session);
	}

	private native void n_onSessionCreated (int session);


	public void onMSRData (int status, byte[] track1, byte[] track2, byte[] track3)
	{
		// The three byte arrays are forwarded as references, null or empty included, with no
		// copying or length checks here.
		n_onMSRData (status, track1, track2, track3);
	}

	private native void n_onMSRData (int status, byte[] track1, byte[] track2, byte[] track3);


	public void onMSRError (java.lang.String message, int code, int detail1, int detail2, int detail3)
	{
		// The four int values are forwarded in order; their meaning is left to the managed
		// handler.
		n_onMSRError (message, code, detail1, detail2, detail3);
	}

	private native void n_onMSRError (java.lang.String message, int code, int detail1, int detail2, int detail3);


	public void onReadStatus (int status)
	{
		n_onReadStatus (status);
	}

	private native void n_onReadStatus (int status);


	public void onSessionInvalidated ()
	{
		n_onSessionInvalidated ();
	}

	private native void n_onSessionInvalidated ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept. The list, created on first call, holds each object until
		// monodroidClearReferences empties it.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
