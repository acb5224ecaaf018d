/*
 * Validates raw card input held in StringBuffers: a card number must match the digit count picked
 * from its detected type and then pass the Luhn checksum, a CVC must be three or four digits, and
 * an expiry must be a two-digit year followed by a month from 1 to 12. The other helpers are small
 * null and placeholder checks.
 */
package app.prime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.CardTypeDetector;

public abstract class CardValidator {
	public static boolean isNonZero(int i) {
		return i != 0;
	}
	/**
	 * Rejects null, the empty string and the placeholder "NA"; the other String helpers reject
	 * only null.
	 */
	public static boolean isValidString(String str) {
		return str != null && !str.equals("NA") && !str.equals("");
	}
	public static boolean isNotNull(String str) {
		return str != null;
	}
	public static boolean isValidCvc(StringBuffer cvc) {
		// Check that CVC has 3-4 digits.
		Pattern cvcP = Pattern.compile("^\\d{3,4}$");
		Matcher m = cvcP.matcher(cvc);
		return m.matches();
	}
	public static boolean isValidCardNumber(StringBuffer cardNumber) {
		if (cardNumber == null) {
			return false;
		}

		// Check correct format.
		Pattern p;
		int cardType = CardTypeDetector.detectCardType(cardNumber);
		// Type codes 0 to 3 and any unlisted code need 16 digits, code 4 needs 15 and code 5
		// allows 13 to 19; the anchored regex also rejects spaces or dashes before Luhn runs.
		switch (cardType) {
			case 0:
			case 1:
			case 2:
			case 3:
				p = Pattern.compile("^\\d{16}$");
				break;
			case 4:
				p = Pattern.compile("^\\d{15}$");
				break;
			case 5:
				p = Pattern.compile("^\\d{13,19}$");
				break;
			default:
				p = Pattern.compile("^\\d{16}$");
		}
		Matcher m = p.matcher(cardNumber);
		boolean b = m.matches();
		if (!b) {
			return false;
		}
		// Check luhn.
		return passesLuhn(cardNumber);
	}
	/**
	 * The year must be exactly two digits: "25" with month "7" or "07" builds "2025/7" and
	 * matches, while month "13" or "00" fails.
	 */
	public static boolean isValidExpiry(StringBuffer expYear, StringBuffer expMonth) {
		StringBuffer expDate = new StringBuffer();
		expDate.append("20");
		expDate.append(expYear);
		expDate.append("/");
		expDate.append(expMonth);
		// Check if exp month has a valid format.
		Pattern p = Pattern.compile("^20\\d{2}/(([1-9])|([0][1-9])|([1][0-2]))$");
		Matcher m = p.matcher(expDate);
		boolean b = m.matches();

		expDate.delete(0, expDate.length());
		return b;

	}
	public static boolean isNotNullString(String str) {
		if (str == null) {
			return false;
		} else {
			return true;
		}
	}
	public static boolean passesLuhn(StringBuffer cardNumber) {
		if (cardNumber == null) {
			return false;
		}
		int sum = 0;
		boolean alternate = true;

		for (int i = cardNumber.length() - 1; i >= 0; i--) {
			char c = cardNumber.charAt(i);;
			if (Character.isDigit(c)) {
				int digit = Character.getNumericValue(c);
				// Flipped before use, so the rightmost digit is added as is and every second digit
				// leftward is doubled; "18" sums 8 + 2 = 10 and passes.
				alternate = !alternate;
				if (alternate) {
					digit *= 2;
				}
				if (digit > 9) {
					// A doubled digit above 9 becomes its digit sum, e.g. 14 becomes 4 + 1 = 5.
					digit = (digit % 10) + 1;
				}
				sum += digit;
			} else {
				return false;
			}
		}
		return (sum % 10) == 0;
	}
}
