/*
 * Carries a PIN entry status and a digit count, and turns them into centered, localized prompt
 * lines for a display whose width in characters is given by the caller.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;

import java.util.Locale;

public class DefaultPinInformation implements PinInformation {

	/**
	 * Both fields are package-visible, so classes in this package can change them after
	 * construction.
	 */
	int mDigits;

	PinInformationStatus mPinInformationStatus;

	public DefaultPinInformation(final PinInformationStatus pinInformationStatus, final int digits) {
		mPinInformationStatus = pinInformationStatus;
		mDigits = digits;
	}

	/**
	 * The placeholder is built from "*" sized by the digit count, and stays empty when the count
	 * is zero or negative. STARTED and UPDATED both map to the PIN_STATUS prompt, and LAST_TRY and
	 * INCORRECT to their own prompts, each with the placeholder. COMPLETED maps to PIN_OK without
	 * it. Any other status leaves the result null, and a null status throws NullPointerException
	 * at the switch.
	 */
	public static String[] constructPINEntryText(PinInformation pinInformation, int charCount, Locale locale) {
		String placeholderPinDigits =  "";
		if(pinInformation.getDigits() > 0) {
			placeholderPinDigits = Helper.fillStringWithCharacter(pinInformation.getDigits(), "*");
		}
		
		String[] result = null;
		
		switch(pinInformation.getStates()) {
			case LAST_TRY:
				result = LocalizationServer.getInstance().getCenteredLocalizationArray(locale, charCount, LocalizationPrompt.PIN_LAST_TRY, placeholderPinDigits);
				break;
			case INCORRECT:
				result = LocalizationServer.getInstance().getCenteredLocalizationArray(locale, charCount, LocalizationPrompt.PIN_INCORRECT, placeholderPinDigits);
				break;
			case STARTED:
				result = LocalizationServer.getInstance().getCenteredLocalizationArray(locale, charCount, LocalizationPrompt.PIN_STATUS, placeholderPinDigits);
				break;
			case UPDATED:
				result = LocalizationServer.getInstance().getCenteredLocalizationArray(locale, charCount, LocalizationPrompt.PIN_STATUS, placeholderPinDigits);
				break;
			case COMPLETED:
				result = LocalizationServer.getInstance().getCenteredLocalizationArray(locale, charCount, LocalizationPrompt.PIN_OK);
				break;
		}
		
		return result;
	}
	
	@Override
	public int getDigits() {
		return mDigits;
	}

	@Override
	public PinInformationStatus getStates() {
		return mPinInformationStatus;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("DefaultPinInformation{");
		sb.append("mPinInformationStatus=").append(mPinInformationStatus);
		sb.append(", mDigits=").append(mDigits);
		sb.append('}');
		return sb.toString();
	}
	
}
