/*
 * Chooses implementations for provider components and payment workflows. The processor factories
 * return io.mpos.a.d.c classes when the provider mode is MOCK and io.mpos.a.g.b classes for any
 * other mode. Workflow selection branches on the transaction type, then on the payment details
 * source, and for charges also on the processing options reached through the provider's resource
 * handler. All methods are static and the private constructor blocks instances.
 */
package io.mpos.shared.provider;

import io.mpos.a.d.c.b;
import io.mpos.a.d.c.c;
import io.mpos.a.g.a_2;
import io.mpos.a.g.b_2;
import io.mpos.a.g.d;
import io.mpos.a.g.e;
import io.mpos.a.g.f;
import io.mpos.a.l.d.g;
import io.mpos.a.l.d.h;
import io.mpos.a.l.d.i;
import io.mpos.a.l.d.j;
import io.mpos.a.l.d.k;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.transactions.DefaultTransaction;

public class ProviderHelper {

    private static final String LOG_TAG = "ProviderHelper";

    private ProviderHelper() {
    }

    /**
     * The MOCK implementation receives only the provider; device information, the passed f
     * instance and the options reach only the non-mock one.
     */
    public static a_2 createAccessoryProcessor(DeviceInformation deviceInformation, f R,
                                                 Provider mPosProvider,
                                                 ProviderOptions mPosOptions) {
        switch (mPosOptions.getProviderMode()) {
            case MOCK:
                return new io.mpos.a.d.c.a_2(mPosProvider);
            default:
                return new io.mpos.a.g.b.a_2(deviceInformation, R, mPosProvider, mPosOptions);
        }
    }

    /**
     * Unlike the other processor factories, this one takes the mode directly and hands the
     * non-mock implementation a new f instance instead of one from the caller. The assets loader
     * is used only outside MOCK mode.
     */
    public static b_2 createAccountProcessor(DeviceInformation deviceInformation,
                                               AssetsLoader assetsLoader, ProviderMode providerMode) {
        switch (providerMode) {
            case MOCK:
                return new b(providerMode);
            default:
                return new io.mpos.a.g.b.b(deviceInformation, new f(), assetsLoader, providerMode);
        }
    }

    public static d createTransactionProcessor(DeviceInformation deviceInformation, f R,
                                                 Provider mPosProvider, ProviderOptions mPosOptions) {
        switch (mPosOptions.getProviderMode()) {
            case MOCK:
                return new c(mPosProvider);
            default:
                return new io.mpos.a.g.b.d(deviceInformation, R, mPosProvider, mPosOptions);
        }
    }

    /**
     * Follows the same MOCK split as createAccessoryProcessor.
     */
    public static e createTransactionQueryProcessor(DeviceInformation deviceInformation, f R,
                                                      Provider mPosProvider, ProviderOptions mPosOptions) {
        switch (mPosOptions.getProviderMode()) {
            case MOCK:
                return new io.mpos.a.d.c.d(mPosProvider);
            default:
                return new io.mpos.a.g.b.e(deviceInformation, R, mPosProvider, mPosOptions);
        }
    }

    /**
     * Returns io.mpos.a.l.f.b whatever the provider mode.
     */
    public static io.mpos.a.l.f.c createTransactionWorkflow(final DefaultProvider mPosProvider) {
        return new io.mpos.a.l.f.b(mPosProvider);
    }

    /**
     * Charges and pre-authorizations share one selection path. Any type other than CHARGE,
     * PREAUTHORIZE or REFUND gives null, so callers must handle a null workflow.
     */
    public static io.mpos.a.l.b_2 getPaymentWorkflowForTransaction(final DefaultProvider mPosProvider, final DefaultTransaction transaction) {
        switch (transaction.getType()) {
            case CHARGE:
            case PREAUTHORIZE:
                return getPaymentWorkflowForChargeTransaction(mPosProvider, transaction);
            case REFUND:
                return getPaymentWorkflowForRefundTransaction(mPosProvider, transaction);
            default:
                return null;
        }
    }

    /**
     * Chip uses j only when the processing options set contains QUICK_CHIP. Magnetic stripe and
     * its fallback use k only when the container's b() returns true. Both contactless sources
     * share h, and any other source gives null.
     */
    private static io.mpos.a.l.b_2 getPaymentWorkflowForChargeTransaction(final DefaultProvider mPosProvider, final DefaultTransaction transaction) {
        switch (transaction.getPaymentDetails().getSource()) {
            case ICC:
                if (mPosProvider.getResourceHandler().getProcessingOptionsContainer().a().contains(io.mpos.a.h.b.a_2.QUICK_CHIP)) {
                    return new j(mPosProvider, transaction);
                } else {
                    return new io.mpos.a.l.d.d(mPosProvider, transaction);
                }

            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                if (mPosProvider.getResourceHandler().getProcessingOptionsContainer().b()) {
                    return new k(mPosProvider, transaction);
                } else {
                    return new io.mpos.a.l.d.f(mPosProvider, transaction);
                }

            case NFC_ICC:
            case NFC_MAGSTRIPE:
                return new h(mPosProvider, transaction);
            default:
                return null;
        }
    }

    /**
     * Refunds ignore processing options. Chip maps to io.mpos.a.l.d.e, both stripe variants to g
     * and both contactless variants to i; other sources give null.
     */
    private static io.mpos.a.l.b_2 getPaymentWorkflowForRefundTransaction(final DefaultProvider mPosProvider, final DefaultTransaction transaction) {
        switch (transaction.getPaymentDetails().getSource()) {

            case ICC:
                return new io.mpos.a.l.d.e(mPosProvider, transaction);

            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                return new g(mPosProvider, transaction);

            case NFC_ICC:
            case NFC_MAGSTRIPE:
                return new i(mPosProvider, transaction);
            default:
                return null;
        }
    }

    /**
     * Audio jack and serial port connections get 500, and every other connection type gets 0.
     */
    public static long getTimeoutAfterConnectFailure(AccessoryConnectionType accessoryConnectionType) {
        switch (accessoryConnectionType) {
            case AUDIO_JACK:
            case SERIAL_PORT:
                return 500;
            default:
                return 0;
        }
    }
}
