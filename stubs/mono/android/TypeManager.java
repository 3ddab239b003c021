// Stand-in for the .NET-for-Android runtime (mono.android.TypeManager) that the generated Java
// peers call from their constructors to create their managed twin. There is no managed side on a
// JVM: activation does nothing.
package mono.android;

public final class TypeManager {
    private TypeManager() {
    }

    public static void Activate(String typeName, String sig, Object instance, Object[] parameterList) {
    }
}
