/*
 * Forwards RFID adapter callbacks from a Java listener interface to a managed .NET implementation
 * through the Mono runtime. The static block registers the adapter-lost and tag-read callbacks.
 * The constructor then activates the managed peer. Each callback calls a matching native method
 * with its arguments unchanged. A lazily created list holds Java objects added by the runtime
 * until cleared.
 */
package mono.com.ncr.orderman.sdk.rfid;

public class RFIDListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.ncr.orderman.sdk.rfid.RFIDListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// In the onTagRead signature, [B denotes a byte array, so the tag bytes arrive as one
		// array alongside the tag type.
		__md_methods = 
			"n_onAdapterLost:()V:GetOnAdapterLostHandler:Com.Ncr.Orderman.Sdk.Rfid.IRFIDListenerInvoker, BindingOm7SDK\n" +
			"n_onTagRead:(Lcom/ncr/orderman/sdk/rfid/RFIDAdapter$TagType;[B)V:GetOnTagRead_Lcom_ncr_orderman_sdk_rfid_RFIDAdapter_TagType_arrayBHandler:Com.Ncr.Orderman.Sdk.Rfid.IRFIDListenerInvoker, BindingOm7SDK\n" +
			"";
		mono.android.Runtime.register ("Com.Ncr.Orderman.Sdk.Rfid.IRFIDListenerImplementor, BindingOm7SDK", RFIDListenerImplementor.class, __md_methods);
	}

	public RFIDListenerImplementor ()
	{
		super ();
		// Only the exact class activates its managed peer here.
		if (getClass () == RFIDListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ncr.Orderman.Sdk.Rfid.IRFIDListenerImplementor, BindingOm7SDK", "", this, new java.lang.Object[] {  });
	}


	public void onAdapterLost ()
	{
		n_onAdapterLost ();
	}

	private native void n_onAdapterLost ();


	/**
	 * Tag type and raw bytes are passed on in that order, matching the registered signature.
	 */
	public void onTagRead (com.ncr.orderman.sdk.rfid.RFIDAdapter.TagType tagType, byte[] data)
	{
		n_onTagRead (tagType, data);
	}

	private native void n_onTagRead (com.ncr.orderman.sdk.rfid.RFIDAdapter.TagType tagType, byte[] data);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// No list exists until the first reference is added.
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
