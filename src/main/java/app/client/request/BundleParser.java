/*
 * Converts a PersistableBundle into domain values (an AidValue, a Scheme, a StoreImpl or a
 * CachedAcquirer), and also builds a HeaderMarshaller. Each parser reads keyed entries through
 * BundleKt. Entries read with a Version use the versioned overload, and the rest use the plain
 * one. Every parser returns null for a null or empty bundle. Every parser also catches any
 * Throwable raised while reading or constructing. A missing key, a wrong type or an unparsable
 * number therefore ends in null, never in an exception for the caller. The parsers share no state
 * and can be called in any order.
 */
package app.client.request;

import android.os.PersistableBundle;

import app.activity.tasks.ConfigKeys.IntStringKeys;
import app.activity.tasks.ConfigKeys.ProfileKeys;
import app.activity.tasks.ConfigKeys.StringPairKeys;
import app.activity.tasks.ConfigKeys.StringTripleKeys;
import app.bundle.message.BundleKt;
import app.bundle.message.Version;
import app.client.core.ClientImpl;
import app.domain.AidValue;
import app.domain.CachedAcquirer;
import app.domain.StoreImpl;
import app.log.SoftLog;

import io.renbeza.client.domain.AcquirerKt;
import io.renbeza.client.domain.Scheme;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BundleParser {

    // Default-argument bridge: bit 2 of the mask falls back to the client's log.
    @NotNull
    public static Marshaller newMarshaller(ClientImpl client, SoftLog log, int mask, Object marker) {
        // Only bit 2 matters, so a mask of 2, 3, 6 or 7 uses client.getLog() even when a non-null
        // log is passed. A mask of 0, 1, 4 or 5 keeps the log argument. The marker argument is
        // never read.
        return new HeaderMarshaller(client, (mask & 2) != 0 ? client.getLog() : log);
    }

    @Nullable
    public static final AidValue parseCredentials(@Nullable PersistableBundle bundle, Version version) {
        if (bundle != null && !bundle.isEmpty()) {
            try {
                // The versioned getter returns both strings as one Pair. A non-String element
                // makes its cast throw ClassCastException, which the catch below turns into a null
                // result.
                Pair pair = BundleKt.get(bundle, StringTripleKeys.first, StringTripleKeys.second, version);
                String rid = (String) pair.getFirst();
                String aid = (String) pair.getSecond();
                // The third value is read without the version.
                String label = BundleKt.get(bundle, StringTripleKeys.third);
                return new AidValue(rid, aid, label);
            } catch (Throwable ignored) {
                /* ignore */
            }
        }

        // Reached for a null or empty bundle, or after any exception above.
        return null;
    }

    @Nullable
    public static final Scheme parseScheme(@Nullable PersistableBundle bundle, Version version) {
        Scheme scheme = null;
        if (bundle != null && !bundle.isEmpty()) {
            try {
                // The stored value is read as a Number and narrowed with intValue. A bundle whose
                // entry is not a Number throws here and yields null.
                int id = ((Number) BundleKt.getValue(bundle, IntStringKeys.count, version)).intValue();
                // An id equal to NO_SCHEME's id leaves scheme null, so a "no scheme" entry looks
                // the same to callers as a missing bundle.
                if (id != Scheme.NO_SCHEME.getId()) {
                    String label = BundleKt.get(bundle, IntStringKeys.label);
                    scheme = new Scheme(id, label);
                }
            } catch (Throwable ignored) {
                /* ignore */
            }
        }

        return scheme;
    }

    @Nullable
    public static final StoreImpl parseMerchant(@Nullable PersistableBundle bundle, Version version) {
        StoreImpl store = null;
        if (bundle != null && !bundle.isEmpty()) {
            try {
                // Long.parseLong throws NumberFormatException on null or non-numeric text. For
                // example, an id of "12a" is caught below and the whole store comes back null, not
                // just the id.
                long id = Long.parseLong(BundleKt.getValue(bundle, ProfileKeys.first, version));
                String externalId = BundleKt.getValue(bundle, ProfileKeys.third, version);
                String name = BundleKt.getValue(bundle, ProfileKeys.fourth, version);
                String type = BundleKt.getValue(bundle, ProfileKeys.fifth, version);
                String currency = BundleKt.getValue(bundle, ProfileKeys.sixth, version);
                String countryCode = BundleKt.getValue(bundle, ProfileKeys.seventh, version);

                Boolean enabledMaybe = BundleKt.get(bundle, ProfileKeys.enabled);
                // An absent enabled entry counts as false.
                boolean enabled = enabledMaybe != null ? enabledMaybe : false;
                String address = BundleKt.get(bundle, ProfileKeys.second);
                // The optional fields at ProfileKeys.second, eighth and ninth become null when the
                // entry is absent or when AcquirerKt.notAvailable returns true for it. The
                // required fields read above get no such filtering.
                if (address == null || AcquirerKt.notAvailable(address)) {
                    address = null;
                }
                String phoneNumber = BundleKt.get(bundle, ProfileKeys.eighth);
                if (phoneNumber == null || AcquirerKt.notAvailable(phoneNumber)) {
                    phoneNumber = null;
                }
                String registrationNumber = BundleKt.get(bundle, ProfileKeys.ninth);
                if (registrationNumber == null || AcquirerKt.notAvailable(registrationNumber)) {
                    registrationNumber = null;
                }
                // The address is passed second, straight after the id, which matches the
                // constructor's parameter order and not the order the keys were read.
                store = new StoreImpl(id, address, externalId, name, type, currency, countryCode, phoneNumber, registrationNumber, enabled);
            } catch (Throwable ignored) {
                /* ignore */
            }
        }

        return store;
    }

    @Nullable
    public static final CachedAcquirer parseLimits(@Nullable PersistableBundle bundle, Version version) {
        if (bundle != null && !bundle.isEmpty()) {
            try {
                CachedAcquirer.AcquirerFactory factory = CachedAcquirer.AcquirerFactory;
                // The first value is read with the version and the second without it. Both go to
                // the shared factory's getOrCreate, which decides whether an existing acquirer is
                // reused.
                return factory.getOrCreate(BundleKt.getValue(bundle, StringPairKeys.first, version), BundleKt.get(bundle, StringPairKeys.second));
            } catch (Throwable ignored) {
                /* ignore */
            }
        }
        return null;
    }

    public BundleParser() {
    }

}
