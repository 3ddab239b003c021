/*
 * Forwards barcode scan callbacks from a Java listener interface to a managed .NET implementation
 * through the Mono runtime. Static initialisation registers both callbacks with their handler
 * lookups. The constructor then activates the managed peer, after which onScanResult and
 * onScanFailed each call a native method. The reference list holds Java objects the runtime adds
 * until it clears them.
 */
package mono.com.ncr.orderman.sdk.barcode;

public class BarcodeResultListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.ncr.orderman.sdk.barcode.BarcodeResultListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives the native method name, its JNI signature, the
		// handler getter name and the invoker type that owns it.
		__md_methods = 
			"n_onScanFailed:()V:GetOnScanFailedHandler:Com.Ncr.Orderman.Sdk.Barcode.IBarcodeResultListenerInvoker, BindingOm7SDK\n" +
			"n_onScanResult:(Lcom/ncr/orderman/sdk/barcode/BarcodeResultData;)V:GetOnScanResult_Lcom_ncr_orderman_sdk_barcode_BarcodeResultData_Handler:Com.Ncr.Orderman.Sdk.Barcode.IBarcodeResultListenerInvoker, BindingOm7SDK\n" +
			"";
		mono.android.Runtime.register ("Com.Ncr.Orderman.Sdk.Barcode.IBarcodeResultListenerImplementor, BindingOm7SDK", BarcodeResultListenerImplementor.class, __md_methods);
	}

	public BarcodeResultListenerImplementor ()
	{
		super ();
		// Activation runs only for this exact class, not for subclasses.
		if (getClass () == BarcodeResultListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ncr.Orderman.Sdk.Barcode.IBarcodeResultListenerImplementor, BindingOm7SDK", "", this, new java.lang.Object[] {  });
	}


	public void onScanFailed ()
	{
		n_onScanFailed ();
	}

	private native void n_onScanFailed ();


	/**
	 * The data argument goes to the native method unchanged, including null.
	 */
	public void onScanResult (com.ncr.orderman.sdk.barcode.BarcodeResultData data)
	{
		n_onScanResult (data);
	}

	private native void n_onScanResult (com.ncr.orderman.sdk.barcode.BarcodeResultData data);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created lazily on the first added reference; clearing leaves the empty list in place.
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
