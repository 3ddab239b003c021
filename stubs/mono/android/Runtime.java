// Stand-in for the .NET-for-Android runtime (mono.android.Runtime) that the generated Java peers
// call when their class loads. The real runtime binds the peers' native methods to managed code;
// on a JVM there is no managed side, so registering does nothing.
package mono.android;

public final class Runtime {
    private Runtime() {
    }

    public static void register(String managedType, Class<?> nativeClass, String methods) {
    }
}
