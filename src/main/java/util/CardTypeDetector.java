package util;

/**
 * Tells a card's network from the leading digits of its number: 0 unknown, 1 Visa, 2 MasterCard,
 * 3 JCB, 4 American Express, 5 UnionPay.
 */
public abstract class CardTypeDetector {

	public static int detectCardType(StringBuffer cardNumber) {
		int first4 = leadingNumber(cardNumber, 4);
		if (first4 < 0) {
			return 0;
		}
		// First two digits: 5412 gives 54, which matches MasterCard below.
		int first2 = first4 / 100;
		if (first4 / 1000 == 4) {
			return 1;
		}
		// Either range counts: 2221 is MasterCard, 2220 is not.
		if ((first2 >= 51 && first2 <= 55) || (first4 >= 2221 && first4 <= 2720)) {
			return 2;
		}
		if (first4 >= 3528 && first4 <= 3589) {
			return 3;
		}
		if (first2 == 34 || first2 == 37) {
			return 4;
		}
		if (first2 == 62) {
			return 5;
		}
		return 0;
	}

	// The number the first count digits make, or -1 when there are fewer digits; the card number
	// is read in place, never copied.
	private static int leadingNumber(StringBuffer buffer, int count) {
		// Null or fewer than count characters gives -1, and detectCardType then answers 0.
		if (buffer == null || buffer.length() < count) {
			return -1;
		}
		int value = 0;
		for (int i = 0; i < count; i++) {
			char c = buffer.charAt(i);
			if (c < '0' || c > '9') {
				return -1;
			}
			value = value * 10 + (c - '0');
		}
		return value;
	}
}
