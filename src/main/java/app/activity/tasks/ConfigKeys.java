/*
 * Declares typed bundle keys and groups them into nested holder classes. Each new key comes from
 * BundleKeyFactory.createKey, which takes an int id, the shared NAMES set and the class of the
 * value. Every call receives the same NAMES instance, so all the groups share one set. UsageKeys
 * creates no keys of its own: it gives second names to MixedKeys objects, so callers can reach one
 * entry through either class.
 */
package app.activity.tasks;

import android.os.PersistableBundle;

import app.bundle.message.BundleKey;

import java.util.HashSet;

/**
 * The holder is final and exposes a public INSTANCE, but all of its keys are static, so callers
 * read them through the class and never through an object.
 */
public final class ConfigKeys {
    public static final ConfigKeys INSTANCE = new ConfigKeys();
    /**
     * Static initializers run in textual order, so NAMES must stay above OBJECT_KEY and
     * endPointKey. If it were moved below them, those two calls would receive null instead of the
     * set. Nested groups read NAMES through the outer class, which forces the outer class to
     * finish initializing before their keys are built.
     */
    public static final HashSet<String> NAMES = new HashSet<String>();
    /**
     * The value type is Object.class, so the typed key puts no limit on what is stored under this
     * id.
     */
    public static final BundleKey<Object> OBJECT_KEY = BundleKeyFactory.createKey(1473215761, ConfigKeys.NAMES, Object.class);
    /**
     * The endpoint the remote side grants in its handshake reply. 701 is a new number, used by no
     * other key.
     */
    public static final BundleKey<Object> endPointKey = BundleKeyFactory.createKey(701, ConfigKeys.NAMES, Object.class);

    /**
     * A pair of int-valued keys. Integer.TYPE is the primitive int class, so the factory sees int
     * rather than the boxed Integer.
     */
    public static final class IntKeys {
        public static final IntKeys INSTANCE = new IntKeys();
        public static final BundleKey<Integer> first = BundleKeyFactory.createKey(198248403, NAMES, Integer.TYPE);
        public static final BundleKey<Integer> second = BundleKeyFactory.createKey(825263396, NAMES, Integer.TYPE);
    }

    /**
     * Three int keys followed by two boolean keys. UsageKeys reuses these same objects, so
     * renaming or retyping one here also changes the matching usage key.
     */
    public static final class MixedKeys {
        public static final MixedKeys INSTANCE = new MixedKeys();
        public static final BundleKey<Integer> first = BundleKeyFactory.createKey(-2140587542, NAMES, Integer.TYPE);
        public static final BundleKey<Integer> second = BundleKeyFactory.createKey(-1449947743, NAMES, Integer.TYPE);
        public static final BundleKey<Integer> third = BundleKeyFactory.createKey(2027525594, NAMES, Integer.TYPE);
        /**
         * Boolean.TYPE is the primitive boolean class, the same pattern the int keys use with
         * Integer.TYPE.
         */
        public static final BundleKey<Boolean> flagOne = BundleKeyFactory.createKey(-1571019401, NAMES, Boolean.TYPE);
        public static final BundleKey<Boolean> flagTwo = BundleKeyFactory.createKey(1821091486, NAMES, Boolean.TYPE);
    }

    /**
     * Usage counters, carried by the same five keys as MixedKeys: value, used and limit, then the
     * enabled and exhausted flags.
     */
    public static final class UsageKeys {
        /**
         * The first time code touches UsageKeys, MixedKeys is initialized before these aliases are
         * read, so none of the aliases can be null.
         */
        public static final UsageKeys INSTANCE = new UsageKeys();
        /**
         * This is an alias, not a copy: a value written under valueKey is read back under
         * MixedKeys.first, because both names refer to one key object.
         */
        public static final BundleKey<Integer> valueKey = MixedKeys.first;
        public static final BundleKey<Integer> usedKey = MixedKeys.second;
        public static final BundleKey<Integer> limitKey = MixedKeys.third;
        /**
         * The two flags keep the same order as in MixedKeys: flagOne becomes enabledKey and
         * flagTwo becomes exhaustedKey.
         */
        public static final BundleKey<Boolean> enabledKey = MixedKeys.flagOne;
        public static final BundleKey<Boolean> exhaustedKey = MixedKeys.flagTwo;
    }

    /**
     * Pairs a Long.TYPE key, the primitive long class, with a String key.
     */
    public static final class LongStringKeys {
        public static final LongStringKeys INSTANCE = new LongStringKeys();
        public static final BundleKey<Long> number = BundleKeyFactory.createKey(-284283813, NAMES, Long.TYPE);
        public static final BundleKey<String> text = BundleKeyFactory.createKey(-1732872985, NAMES, String.class);
    }

    /**
     * Pairs an int count with a String label, following the same primitive-versus-class pattern as
     * the other groups.
     */
    public static final class IntStringKeys {
        public static final IntStringKeys INSTANCE = new IntStringKeys();
        public static final BundleKey<Integer> count = BundleKeyFactory.createKey(-152934908, NAMES, Integer.TYPE);
        public static final BundleKey<String> label = BundleKeyFactory.createKey(-941408972, NAMES, String.class);
    }

    /**
     * Two String keys. SecondaryStringPairKeys has the same shape but different ids, so the two
     * groups address separate entries.
     */
    public static final class StringPairKeys {
        public static final StringPairKeys INSTANCE = new StringPairKeys();
        public static final BundleKey<String> first = BundleKeyFactory.createKey(1239912941, NAMES, String.class);
        public static final BundleKey<String> second = BundleKeyFactory.createKey(1850544861, NAMES, String.class);
    }

    public static final class SecondaryStringPairKeys {
        public static final SecondaryStringPairKeys INSTANCE = new SecondaryStringPairKeys();
        public static final BundleKey<String> first = BundleKeyFactory.createKey(1010321347, NAMES, String.class);
        public static final BundleKey<String> second = BundleKeyFactory.createKey(1403356676, NAMES, String.class);
    }

    /**
     * A group that holds a single String key.
     */
    public static final class SingleStringKey {
        public static final SingleStringKey INSTANCE = new SingleStringKey();
        public static final BundleKey<String> value = BundleKeyFactory.createKey(204110993, NAMES, String.class);
    }

    /**
     * Three String keys, each with its own id.
     */
    public static final class StringTripleKeys {
        public static final StringTripleKeys INSTANCE = new StringTripleKeys();
        public static final BundleKey<String> first = BundleKeyFactory.createKey(-1006576246, NAMES, String.class);
        public static final BundleKey<String> second = BundleKeyFactory.createKey(211320365, NAMES, String.class);
        public static final BundleKey<String> third = BundleKeyFactory.createKey(1360255175, NAMES, String.class);
    }

    /**
     * Nine String keys, then a primitive boolean key and a primitive int key. Every key draws on
     * the shared NAMES set.
     */
    public static final class ProfileKeys {
        public static final ProfileKeys INSTANCE = new ProfileKeys();
        public static final BundleKey<String> first = BundleKeyFactory.createKey(1717111112, NAMES, String.class);
        public static final BundleKey<String> second = BundleKeyFactory.createKey(1857814739, NAMES, String.class);
        public static final BundleKey<String> third = BundleKeyFactory.createKey(876486520, NAMES, String.class);
        public static final BundleKey<String> fourth = BundleKeyFactory.createKey(-565824537, NAMES, String.class);
        public static final BundleKey<String> fifth = BundleKeyFactory.createKey(1690853524, NAMES, String.class);
        public static final BundleKey<String> sixth = BundleKeyFactory.createKey(876166744, NAMES, String.class);
        public static final BundleKey<String> seventh = BundleKeyFactory.createKey(1539698569, NAMES, String.class);
        public static final BundleKey<String> eighth = BundleKeyFactory.createKey(1403336225, NAMES, String.class);
        public static final BundleKey<String> ninth = BundleKeyFactory.createKey(987173487, NAMES, String.class);
        /**
         * Boolean.TYPE is used here, as in MixedKeys, rather than Boolean.class.
         */
        public static final BundleKey<Boolean> enabled = BundleKeyFactory.createKey(77136157, NAMES, Boolean.TYPE);
        public static final BundleKey<Integer> limit = BundleKeyFactory.createKey(1690843912, NAMES, Integer.TYPE);
    }

    /**
     * The largest group: twelve String keys, one long key and ten PersistableBundle keys. Each
     * PersistableBundle key is typed by the class itself because it has no primitive form.
     */
    public static final class BundleKeys {
        public static final BundleKeys INSTANCE = new BundleKeys();
        public static final BundleKey<String> first = BundleKeyFactory.createKey(1059339514, NAMES, String.class);
        public static final BundleKey<String> second = BundleKeyFactory.createKey(1067603812, NAMES, String.class);
        public static final BundleKey<String> third = BundleKeyFactory.createKey(1428840903, NAMES, String.class);
        public static final BundleKey<String> fourth = BundleKeyFactory.createKey(-1237452781, NAMES, String.class);
        public static final BundleKey<String> fifth = BundleKeyFactory.createKey(-613394812, NAMES, String.class);
        public static final BundleKey<String> sixth = BundleKeyFactory.createKey(-589234188, NAMES, String.class);
        /**
         * The only numeric key in this group. It uses Long.TYPE, the primitive long class, and
         * sits between the sixth and seventh String keys in declaration order.
         */
        public static final BundleKey<Long> duration = BundleKeyFactory.createKey(463302846, NAMES, Long.TYPE);
        public static final BundleKey<String> seventh = BundleKeyFactory.createKey(-1534334868, NAMES, String.class);
        public static final BundleKey<String> eighth = BundleKeyFactory.createKey(463802442, NAMES, String.class);
        public static final BundleKey<String> ninth = BundleKeyFactory.createKey(1491887489, NAMES, String.class);
        public static final BundleKey<String> tenth = BundleKeyFactory.createKey(1261870922, NAMES, String.class);
        public static final BundleKey<String> eleventh = BundleKeyFactory.createKey(-802327860, NAMES, String.class);
        public static final BundleKey<String> twelfth = BundleKeyFactory.createKey(-757055280, NAMES, String.class);
        /**
         * PersistableBundle.class types these keys to hold nested bundles of the Android platform
         * type.
         */
        public static final BundleKey<PersistableBundle> bundleOne = BundleKeyFactory.createKey(1261868588, NAMES, PersistableBundle.class);
        public static final BundleKey<PersistableBundle> bundleTwo = BundleKeyFactory.createKey(-1517499032, NAMES, PersistableBundle.class);
        public static final BundleKey<PersistableBundle> bundleThree = BundleKeyFactory.createKey(2037572232, NAMES, PersistableBundle.class);
        public static final BundleKey<PersistableBundle> bundleFour = BundleKeyFactory.createKey(1506376945, NAMES, PersistableBundle.class);
        public static final BundleKey<PersistableBundle> bundleFive = BundleKeyFactory.createKey(1064728163, NAMES, PersistableBundle.class);
        public static final BundleKey<PersistableBundle> bundleSix = BundleKeyFactory.createKey(1491900881, NAMES, PersistableBundle.class);
        public static final BundleKey<PersistableBundle> bundleSeven = BundleKeyFactory.createKey(-1011633483, NAMES, PersistableBundle.class);
        public static final BundleKey<PersistableBundle> bundleEight = BundleKeyFactory.createKey(1744319340, NAMES, PersistableBundle.class);
        public static final BundleKey<PersistableBundle> bundleNine = BundleKeyFactory.createKey(-2130733272, NAMES, PersistableBundle.class);
        public static final BundleKey<PersistableBundle> bundleTen = BundleKeyFactory.createKey(689303822, NAMES, PersistableBundle.class);
    }

    /**
     * One String key paired with two PersistableBundle keys.
     */
    public static final class BundlePairKeys {
        public static final BundlePairKeys INSTANCE = new BundlePairKeys();
        public static final BundleKey<String> name = BundleKeyFactory.createKey(-932195632, NAMES, String.class);
        public static final BundleKey<PersistableBundle> firstBundle = BundleKeyFactory.createKey(-742720997, NAMES, PersistableBundle.class);
        public static final BundleKey<PersistableBundle> secondBundle = BundleKeyFactory.createKey(-993276501, NAMES, PersistableBundle.class);
    }

    /**
     * Three String keys and one primitive long key.
     */
    public static final class TimestampKeys {
        public static final TimestampKeys INSTANCE = new TimestampKeys();
        public static final BundleKey<String> first = BundleKeyFactory.createKey(-1537191313, NAMES, String.class);
        public static final BundleKey<String> second = BundleKeyFactory.createKey(803051488, NAMES, String.class);
        public static final BundleKey<Long> stamp = BundleKeyFactory.createKey(-313801246, NAMES, Long.TYPE);
        public static final BundleKey<String> third = BundleKeyFactory.createKey(-336950203, NAMES, String.class);
    }

    /**
     * Two String keys, a primitive long key and a byte array key.
     */
    public static final class BlobKeys {
        public static final BlobKeys INSTANCE = new BlobKeys();
        public static final BundleKey<String> first = BundleKeyFactory.createKey(1525857386, NAMES, String.class);
        public static final BundleKey<String> second = BundleKeyFactory.createKey(1526059289, NAMES, String.class);
        public static final BundleKey<Long> stamp = BundleKeyFactory.createKey(147399925, NAMES, Long.TYPE);
        /**
         * byte[].class is an array class, so values under this key are raw byte arrays and not
         * Strings.
         */
        public static final BundleKey<byte[]> blob = BundleKeyFactory.createKey(1114112183, NAMES, byte[].class);
    }

    /**
     * Mixes a primitive boolean key with three char[] keys and one int[] key. These are array
     * classes, passed the same way as byte[] in BlobKeys.
     */
    public static final class ArrayKeys {
        public static final ArrayKeys INSTANCE = new ArrayKeys();
        public static final BundleKey<Boolean> flag = BundleKeyFactory.createKey(1996623817, NAMES, Boolean.TYPE);
        /**
         * char[].class types the value as a char array, not as a String.
         */
        public static final BundleKey<char[]> chars = BundleKeyFactory.createKey(-312512712, NAMES, char[].class);
        public static final BundleKey<int[]> ints = BundleKeyFactory.createKey(1170186493, NAMES, int[].class);
        public static final BundleKey<char[]> charsTwo = BundleKeyFactory.createKey(512616946, NAMES, char[].class);
        public static final BundleKey<char[]> charsThree = BundleKeyFactory.createKey(795720563, NAMES, char[].class);
    }
}
