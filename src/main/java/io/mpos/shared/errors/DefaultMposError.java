/*
 * Wraps an SDK error type with a localized message, optional developer text and an optional
 * causing exception, all reported through the MposError getters. The error source is always taken
 * from the error type. The info text is looked up once at construction, and the other constructors
 * chain to the first one, so every instance gets that lookup.
 */
package io.mpos.shared.errors;

import io.mpos.errors.ErrorSource;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.AbstractProvider;

public final class DefaultMposError implements MposError {

	private final ErrorType mErrorType;
	private ErrorSource mErrorSource = ErrorSource.UNKNOWN;
	private String mInfo = null;
	private String mDeveloperInfo = null;
	private Exception mException;
	/**
	 * Looks up the error type's key for the provider's locale at a width of 40 characters and
	 * keeps only the first line, trimmed. If the lookup returns nothing or throws, a warning is
	 * logged and info stays null rather than failing construction.
	 */
	public DefaultMposError(final ErrorType errorType) {
		mErrorType = errorType;
		// Overrides the UNKNOWN field default, so the source always matches the type.
		mErrorSource = mErrorType.getErrorSource();
		try {
			String[] localizationLines = LocalizationServer.getInstance().getCenteredLocalizationError(AbstractProvider.sLocale, 40, mErrorType.getKey());
			if(localizationLines != null && localizationLines.length > 0)
			mInfo = localizationLines[0].trim();
		} catch(Exception e) {
			Log.w("MposError", "No suitable localization found for key: " + mErrorType.getKey());
		}
	}

	public DefaultMposError(final ErrorType errorType, String developerInfo) {
		this(errorType);
		mDeveloperInfo = developerInfo;
	}

	/**
	 * Treats any exception as an internal inconsistency and uses its localized message as
	 * developer info; a null exception throws NullPointerException here before anything is stored.
	 */
	public DefaultMposError(final Exception e) {
		this(ErrorType.INTERNAL_INCONSISTENCY, e.getLocalizedMessage());
		mException = e;
	}

	/**
	 * Replaces any exception already held and returns this instance, so the call can be chained
	 * after a constructor.
	 */
	public DefaultMposError add(final Exception e) {
		mException = e;

		return this;
	}

	@Override
	public String getDeveloperInfo() {
		return mDeveloperInfo;
	}

	@Override
	public ErrorSource getErrorSource() {
		return mErrorSource;
	}
	
	@Override
	public ErrorType getErrorType() {
		return mErrorType;
	}
	
	@Override
	public Exception getException() {
		return mException;
	}

	@Override
	public String getInfo() {
		return mInfo;
	}

	/**
	 * Every instance reports itself as an SDK error, whatever its type.
	 */
	@Override
	public boolean isSdkError() {
		return true;
	}

	/**
	 * Trims the text before storing it; null clears the info.
	 */
	public void setInfo(String info) {
		mInfo = null == info ? null : info.trim();
	}

	/**
	 * Builds e.g. "TYPE(SOURCE), info='...'", appending the info, developer info and exception
	 * message parts only when they are non-null.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(mErrorType);
		sb.append("(");
		sb.append(mErrorSource);
		sb.append(")");

		if(null != mInfo) {
			sb.append(", info='");
			sb.append(mInfo);
			sb.append('\'');
		}

		if(null != mDeveloperInfo) {
			sb.append(", developerInfo='");
			sb.append(mDeveloperInfo);
			sb.append('\'');
		}

		if(null != mException) {
			sb.append(", exception='");
			sb.append(mException.getLocalizedMessage());
			sb.append('\'');
		}

		return sb.toString();
	}
}
