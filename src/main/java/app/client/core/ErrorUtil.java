/*
 * Helpers that inspect and convert the error objects used by the client: Failure, RequestFailure,
 * FailureException and plain throwables. containsErrorCode and resolveTier walk into wrapped
 * errors by recursion. toFailure and toThrowable convert between the kinds, and both return null
 * when the type does not match.
 */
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
                // Both tests must fail to give false, so a wrapped error deeper in the chain can
                // still match: a RequestFailure whose own code is 500, wrapping one whose code is
                // 404, matches 404.
                if ((detailedCode == null || detailedCode.intValue() != code) && !containsErrorCode(result.getError(), code)) {
                    return false;
                }
            } else {
                if (!(error instanceof FailureException)) {
                    if (error instanceof Exception) {
                        Exception exception = (Exception) error;
                        // The self-cause check stops endless recursion on an exception that lists
                        // itself as its cause.
                        if (exception.getCause() != null && error != exception.getCause()) {
                            return containsErrorCode(exception.getCause(), code);
                        }
                    }
                    return false;
                }
                FailureException exception = (FailureException) error;
                // The failure is checked first, then the Java cause, so a code found in either one
                // is enough.
                if (!containsErrorCode(exception.getFailure(), code) && !containsErrorCode(exception.getCause(), code)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static final Tier resolveTier(Object error, boolean rootCause) {
        Tier origin;
        if (error instanceof Failure) {
            Failure failure = (Failure) error;
            // With rootCause set, the deepest failure's origin wins; if the root or its origin is
            // null, the failure's own origin is used.
            if (rootCause) {
                Failure root = FailureUtil.rootCause(failure);
                if (root != null) {
                    origin = root.getOrigin();
                    if (origin != null) {
                        return origin;
                    }
                }
            }
            origin = failure.getOrigin();
        } else if (error instanceof FailureException) {
            origin = resolveTier(((FailureException) error).getFailure(), rootCause);
        } else if (error instanceof MessageException && ((MessageException) error).recoverable) {
            origin = Tier.REMOTE;
        } else {
            origin = Tier.LOCAL;
        }
        return origin;
    }

    public static final Failure toFailure(Object error) {
        if (error instanceof Failure) {
            return (Failure) error;
        }
        if (error instanceof FailureException) {
            return ((FailureException) error).getFailure();
        }
        return null;
    }

    /**
     * A RequestFailure is wrapped as a FailureException. Other non-throwables, and null, give null.
     */
    public static final Throwable toThrowable(Object error) {
        if (error instanceof Throwable) {
            return (Throwable) error;
        }
        if (error instanceof RequestFailure) {
            return ((RequestFailure) error).asFailureException(null);
        }
        return null;
    }
}
