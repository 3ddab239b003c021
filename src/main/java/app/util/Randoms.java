/*
 * Fills and wipes arrays with random values from a single shared SecureRandom. Each copy method
 * clones its source first, then optionally overwrites the original with random data, so the caller
 * keeps the contents while the old array no longer holds them.
 */
package app.util;

import android.os.Build;

import java.security.SecureRandom;
import java.util.Arrays;

public final class Randoms {
    public static final SecureRandom random;
    static {
        try {
            // getInstanceStrong declares a checked exception, which is rethrown unwrapped; any
            // failure here makes the class fail to initialize.
            random = Build.VERSION.SDK_INT >= 26 ? SecureRandom.getInstanceStrong() : new SecureRandom();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A null array is returned as null without touching the generator.
     */
    public static final byte[] fillBytes(byte[] target) {
        if (target != null) {
            random.nextBytes(target);
        }
        return target;
    }

    /**
     * source.length is read before any check, so a null source throws a NullPointerException here.
     */
    public static final byte[] copyBytes(byte[] source, boolean wipeSource) {
        byte[] clone = Arrays.copyOf(source, source.length);
        if (wipeSource) {
            fillBytes(source);
        }
        return clone;
    }

    public static final char[] fillChars(char[] target) {
        if (target != null) {
            int i = 0;
            for (char c : target) {
                // The bound 0xFFFF is exclusive, so each char lies between 0 and 0xFFFE.
                target[i] = (char) random.nextInt('\uFFFF');
                i++;
            }
        }
        return target;
    }

    public static final char[] copyChars(char[] source, boolean wipeSource) {
        char[] clone = Arrays.copyOf(source, source.length);
        if (wipeSource) {
            fillChars(source);
        }
        return clone;
    }

    public static final int[] fillInts(int[] target) {
        if (target != null) {
            int i = 0;
            for (int j : target) {
                target[i] = random.nextInt();
                i++;
            }
        }
        return target;
    }

    public static final int[] copyInts(int[] source, boolean wipeSource) {
        int[] clone = Arrays.copyOf(source, source.length);
        if (wipeSource) {
            fillInts(source);
        }
        return clone;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception escape undeclared; the RuntimeException
        // return type lets callers write "throw rethrow(x)" so the compiler sees the block end.
        throw (T) thrown;
    }

}
