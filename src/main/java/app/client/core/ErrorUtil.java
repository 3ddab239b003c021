package app.client.core;

import app.bundle.message.MessageException;

import io.renbeza.client.Failure;
import io.renbeza.client.FailureException;
import io.renbeza.client.FailureUtil;
import io.renbeza.client.Tier;

public final class ErrorUtil {
    /**
     * True if code appears anywhere in the chain: a RequestFailure's detailedCode or wrapped error,
     * a FailureException's failure or cause, or a plain exception's causes. Null and other types
     * give false.
     */
    public static final boolean containsErrorCode(Object error, int code) {
        if (error != null) {
            if (error instanceof RequestFailure) {
                RequestFailure result = (RequestFailure) error;
                Integer detailedCode = result.getDetailedCode();
                if ((detailedCode == null || detailedCode.intValue() != code) && !containsErrorCode(result.getError(), code)) {
                    return false;
                }
            } else {
                if (!(error instanceof FailureException)) {
                    if (error instanceof Exception) {
                        Exception exception = (Exception) error;
                        // Skipping a cause that is the exception itself stops the recursion from
                        // repeating on it.
                        if (exception.getCause() != null && error != exception.getCause()) {
                            return containsErrorCode(exception.getCause(), code);
                        }
                    }
                    return false;
                }
                FailureException exception = (FailureException) error;
                if (!containsErrorCode(exception.getFailure(), code) && !containsErrorCode(exception.getCause(), code)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * With rootCause, the root failure's origin wins when present, otherwise the failure's own is
     * used. A recoverable MessageException counts as REMOTE; anything else, including null, counts
     * as LOCAL.
     */
    public static final Tier resolveTier(Object $this$resolveTier, boolean rootCause) {
        Tier origin;
        if ($this$resolveTier instanceof Failure) {
            Failure failure = (Failure) $this$resolveTier;
            if (rootCause) {
                Failure rootCause2 = FailureUtil.rootCause(failure);
                if (rootCause2 != null) {
                    origin = rootCause2.getOrigin();
                    if (origin != null) {
                        return origin;
                    }
                }
            }
            origin = failure.getOrigin();
        } else if ($this$resolveTier instanceof FailureException) {
            origin = resolveTier(((FailureException) $this$resolveTier).getFailure(), rootCause);
        } else if ($this$resolveTier instanceof MessageException && ((MessageException) $this$resolveTier).recoverable) {
            origin = Tier.REMOTE;
        } else {
            origin = Tier.LOCAL;
        }
        return origin;
    }

    /**
     * Null for anything that is neither a Failure nor a FailureException.
     */
    public static final Failure toFailure(Object $this$toFailure) {
        if ($this$toFailure instanceof Failure) {
            return (Failure) $this$toFailure;
        }
        if ($this$toFailure instanceof FailureException) {
            return ((FailureException) $this$toFailure).getFailure();
        }
        return null;
    }

    /**
     * A RequestFailure is wrapped as a FailureException. Other non-throwables, and null, give null.
     */
    public static final Throwable toThrowable(Object $this$toThrowable) {
        if ($this$toThrowable instanceof Throwable) {
            return (Throwable) $this$toThrowable;
        }
        if ($this$toThrowable instanceof RequestFailure) {
            return ((RequestFailure) $this$toThrowable).asFailureException(null);
        }
        return null;
    }
}
