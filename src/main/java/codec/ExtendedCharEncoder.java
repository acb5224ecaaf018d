/*
 * Maps one character to small values for a BaseEncoder and returns how many it appended. Space,
 * digits and lowercase letters take one value. Other characters below 128 take a shift value of 0,
 * 1 or 2 followed by a second value. Characters above 127 take a 1, 30 prefix and then the
 * encoding of c minus 128.
 */
package codec;

final class ExtendedCharEncoder extends BaseEncoder {
  @Override
  public int maxCharLength() {
    return 2;
  }

  @Override
  int encodeChar(char c, StringBuilder sb) {
    if (c == ' ') {
      sb.append((char) 3);
      return 1;
    }
    // '5' is 53, giving 53 - 48 + 4 = 9; the lowercase branch maps 'a' to 14 and 'z' to 39.
    if (c >= '0' && c <= '9') {
      sb.append((char) (c - 48 + 4));
      return 1;
    }
    if (c >= 'a' && c <= 'z') {
      sb.append((char) (c - 97 + 14));
      return 1;
    }

    if (c < 32) {
      sb.append((char) 0);
      sb.append(c);
      return 2;
    }
    if (c <= 47) {
      sb.append((char) 1);
      sb.append((char) (c - 33));
      return 2;
    }
    // Digits have already returned above, so this covers only 58 to 64, mapped to 15 to 21.
    if (c <= 64) {
      sb.append((char) 1);
      sb.append((char) (c - 58 + 15));
      return 2;
    }
    if (c >= 91 && c <= 95) {
      sb.append((char) 1);
      sb.append((char) (c - 91 + 22));
      return 2;
    }
    if (c == 96) {
      sb.append((char) 2);
      sb.append((char) (c - 96));
      return 2;
    }
    if (c <= 90) {
      sb.append((char) 2);
      sb.append((char) (c - 65 + 1));
      return 2;
    }
    if (c <= 127) {
      sb.append((char) 2);
      sb.append((char) (c - 123 + 27));
      return 2;
    }

    // Characters above 127: two-code prefix, then the code of c - 128
    sb.append((char) 1);
    sb.append((char) 30);
    // For c = 200 this appends 1, 30, then encodes 72 ('H') as 2, 8, and returns 4.
    return 2 + encodeChar((char) (c - 128), sb);
  }
}
