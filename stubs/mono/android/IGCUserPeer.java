// Stand-in for the .NET-for-Android runtime's peer interface (mono.android.IGCUserPeer) that every
// generated Java peer implements.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
