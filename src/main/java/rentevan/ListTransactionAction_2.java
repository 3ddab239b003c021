/*
 * Java peer of a generic managed list action that extends ListActionDelegate and implements the
 * request, failure and action interfaces. Every public callback forwards its arguments unchanged
 * to a private native method, so all behaviour lives in the managed override. The static block
 * registers the methods and their handlers before any instance exists. Constructors run
 * ListActionDelegate's constructor and then activate the managed object. Subclasses such as those
 * in this package add their own registrations on top.
 */
package rentevan;

public class ListTransactionAction_2
	extends io.renbeza.client.ListActionDelegate
	implements
		mono.android.IGCUserPeer,
		io.renbeza.client.transaction.TransactionAction,
		io.renbeza.client.Action,
		io.renbeza.client.FailureHandler,
		io.renbeza.client.RequestHandler
{
	public static final String __md_methods;
	static {
		// Entries with a fourth field name the managed invoker type that owns the handler, here
		// the TransactionAction and RequestHandler interfaces; the others resolve on the class
		// itself.
		__md_methods = 
			"n_onRequest:(Lio/renbeza/client/Request;)V:GetOnRequest_Lio_renbeza_client_Request_Handler\n" +
			"n_onRequestOptions:(Lio/renbeza/client/Request;Lio/renbeza/client/RequestOptions;)V:GetOnRequestOptions_Lio_renbeza_client_Request_Lio_renbeza_client_RequestOptions_Handler\n" +
			"n_onSuccess:(Lio/renbeza/client/Request;Ljava/lang/Object;Lio/renbeza/client/ChunkedList$Chunk;)V:GetOnSuccess_Lio_renbeza_client_Request_Ljava_lang_Object_Lio_renbeza_client_ChunkedList_Chunk_Handler\n" +
			"n_onFailure:(Lio/renbeza/client/Manager;Lio/renbeza/client/Request;Lio/renbeza/client/Failure;)V:GetOnFailure_Lio_renbeza_client_Manager_Lio_renbeza_client_Request_Lio_renbeza_client_Failure_Handler\n" +
			"n_onComplete:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnComplete_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler\n" +
			"n_onFinal:(Lio/renbeza/client/Manager;Ljava/lang/Long;Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnFinal_Lio_renbeza_client_Manager_Ljava_lang_Long_Lio_renbeza_client_Request_Ljava_lang_Object_Handler\n" +
			"n_toString:()Ljava/lang/String;:GetToStringHandler\n" +
			"n_onSuccess:(Lio/renbeza/client/Request;Ljava/lang/Object;)V:GetOnSuccess_Lio_renbeza_client_Request_Ljava_lang_Object_Handler:IO.Renbeza.Client.Transaction.ITransactionActionInvoker, renbeza-client-xamarin\n" +
			"n_onAbort:(Lio/renbeza/client/Request;ZLio/renbeza/client/Failure;)V:GetOnAbort_Lio_renbeza_client_Request_ZLio_renbeza_client_Failure_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"n_onProcessing:(Lio/renbeza/client/Request;Ljava/lang/String;)V:GetOnProcessing_Lio_renbeza_client_Request_Ljava_lang_String_Handler:IO.Renbeza.Client.IRequestHandlerInvoker, renbeza-client-xamarin\n" +
			"";
		// The managed name carries a backtick arity of two, which the Java class name encodes as
		// the _2 suffix.
		mono.android.Runtime.register ("IO.Renbeza.Client.Transaction.Action.ListTransactionAction`2, renbeza-client-xamarin", ListTransactionAction_2.class, __md_methods);
	}


	public ListTransactionAction_2 (java.lang.Class p0, java.lang.Object p1)
	{
		super (p0, p1);
		// Without this check a subclass would trigger activation twice, once here and once in its
		// own constructor.
		if (getClass () == ListTransactionAction_2.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.ListTransactionAction`2, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public ListTransactionAction_2 (java.lang.Class p0, java.lang.Object p1, java.lang.Object p2)
	{
		super (p0, p1, p2);
		if (getClass () == ListTransactionAction_2.class)
			mono.android.TypeManager.Activate ("IO.Renbeza.Client.Transaction.Action.ListTransactionAction`2, renbeza-client-xamarin", "Java.Lang.Class, Mono.Android:Java.Lang.Object, Mono.Android:Java.Lang.Object, Mono.Android", this, new java.lang.Object[] { p0, p1, p2 });
	}


	/**
	 * Like every public callback below, this one adds no logic of its own; the native method runs
	 * the managed handler with the same arguments.
	 */
	public void onRequest (io.renbeza.client.Request p0)
	{
		n_onRequest (p0);
	}

	private native void n_onRequest (io.renbeza.client.Request p0);


	public void onRequestOptions (io.renbeza.client.Request p0, io.renbeza.client.RequestOptions p1)
	{
		n_onRequestOptions (p0, p1);
	}

	private native void n_onRequestOptions (io.renbeza.client.Request p0, io.renbeza.client.RequestOptions p1);


	/**
	 * This three-argument onSuccess and the two-argument one further down are separate overloads,
	 * each bound by its own JNI signature in the method string, so both must stay registered.
	 */
	public void onSuccess (io.renbeza.client.Request p0, java.lang.Object p1, io.renbeza.client.ChunkedList.Chunk p2)
	{
		n_onSuccess (p0, p1, p2);
	}

	private native void n_onSuccess (io.renbeza.client.Request p0, java.lang.Object p1, io.renbeza.client.ChunkedList.Chunk p2);


	public void onFailure (io.renbeza.client.Manager p0, io.renbeza.client.Request p1, io.renbeza.client.Failure p2)
	{
		n_onFailure (p0, p1, p2);
	}

	private native void n_onFailure (io.renbeza.client.Manager p0, io.renbeza.client.Request p1, io.renbeza.client.Failure p2);


	public void onComplete (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3)
	{
		n_onComplete (p0, p1, p2, p3);
	}

	private native void n_onComplete (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3);


	public void onFinal (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3)
	{
		n_onFinal (p0, p1, p2, p3);
	}

	private native void n_onFinal (io.renbeza.client.Manager p0, java.lang.Long p1, io.renbeza.client.Request p2, java.lang.Object p3);


	public java.lang.String toString ()
	{
		return n_toString ();
	}

	private native java.lang.String n_toString ();


	/**
	 * The registration routes this overload through the TransactionAction invoker type rather than
	 * the class's own handler.
	 */
	public void onSuccess (io.renbeza.client.Request p0, java.lang.Object p1)
	{
		n_onSuccess (p0, p1);
	}

	private native void n_onSuccess (io.renbeza.client.Request p0, java.lang.Object p1);


	/**
	 * The boolean is passed through as a JNI Z value; its meaning is defined only by the managed
	 * handler.
	 */
	public void onAbort (io.renbeza.client.Request p0, boolean p1, io.renbeza.client.Failure p2)
	{
		n_onAbort (p0, p1, p2);
	}

	private native void n_onAbort (io.renbeza.client.Request p0, boolean p1, io.renbeza.client.Failure p2);


	public void onProcessing (io.renbeza.client.Request p0, java.lang.String p1)
	{
		n_onProcessing (p0, p1);
	}

	private native void n_onProcessing (io.renbeza.client.Request p0, java.lang.String p1);

	/**
	 * Created on first use; the GC bridge adds and clears entries through the two methods below.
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
