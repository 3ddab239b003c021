/*
 * Relays receipt printing outcomes from the Java listener interface to managed handlers. The
 * static block registers a failure native that takes a receipt and an error, and a success native
 * that takes a receipt. The constructor activates the managed peer, and each public method only
 * calls its native twin. The class also keeps a reference list that can be cleared.
 */
package mono.io.mpos.accessories.components.printer;

public class ReceiptPrintingListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.mpos.accessories.components.printer.ReceiptPrintingListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_failure:(Lio/mpos/transactions/receipts/Receipt;Lio/mpos/errors/MposError;)V:GetFailure_Lio_mpos_transactions_receipts_Receipt_Lio_mpos_errors_MposError_Handler:IO.Mpos.Accessories.Components.Printer.IReceiptPrintingListenerInvoker, CoreBindings\n" +
			"n_success:(Lio/mpos/transactions/receipts/Receipt;)V:GetSuccess_Lio_mpos_transactions_receipts_Receipt_Handler:IO.Mpos.Accessories.Components.Printer.IReceiptPrintingListenerInvoker, CoreBindings\n" +
			"";
		// Registration has to happen before any native method is invoked; the static initializer
		// runs it at class load, which comes before construction and every callback.
		mono.android.Runtime.register ("IO.Mpos.Accessories.Components.Printer.IReceiptPrintingListenerImplementor, CoreBindings", ReceiptPrintingListenerImplementor.class, __md_methods);
	}
	
	public ReceiptPrintingListenerImplementor ()
	{
		super ();
		if (getClass () == ReceiptPrintingListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Mpos.Accessories.Components.Printer.IReceiptPrintingListenerImplementor, CoreBindings", "", this, new java.lang.Object[] {  });
	}
	
	/**
	 * Receipt and error reach native code in the same order as the registered
	 * (Receipt;MposError;)V signature, and changing the order on either side breaks the match.
	 */
	public void failure (io.mpos.transactions.receipts.Receipt receipt, io.mpos.errors.MposError error)
	{
		n_failure (receipt, error);
	}
	
	private native void n_failure (io.mpos.transactions.receipts.Receipt receipt, io.mpos.errors.MposError error);
	
	public void success (io.mpos.transactions.receipts.Receipt receipt)
	{
		n_success (receipt);
	}
	
	private native void n_success (io.mpos.transactions.receipts.Receipt receipt);
	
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
