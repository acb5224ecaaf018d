package codec;

import com.google.zxing.datamatrix.encoder.HighLevelEncoder;

/**
 * Helpers of the high-level encoders that ZXing keeps package-private.
 */
final class EncoderUtil {

  private EncoderUtil() {
  }

  /**
   * The mode to go on in from startpos: the mode ZXing's encoder latches to first for the rest of
   * the message (0 ASCII, 1 C40, 2 Text, 3 X12, 4 EDIFACT, 5 Base 256).
   */
  static int lookAheadTest(CharSequence msg, int startpos, int currentMode) {
    // At the end of the message there is nothing left to look over, so the current mode stays.
    if (startpos >= msg.length()) {
      return currentMode;
    }
    // Runs a full ZXing encode of the rest of the message just to read its first codeword. The
    // rest is non-empty here, so charAt(0) exists.
    String rest = HighLevelEncoder.encodeHighLevel(msg.subSequence(startpos, msg.length()).toString());
    switch (rest.charAt(0)) {
      case 230:
        return 1;
      case 239:
        return 2;
      case 238:
        return 3;
      case 240:
        return 4;
      case 231:
        return 5;
      // Any first codeword other than a latch means ZXing stayed in ASCII.
      default:
        return 0;
    }
  }

  static void illegalCharacter(char c) {
    throw new IllegalArgumentException(String.format("Illegal character: %c (0x%04x)", c, (int) c));
  }
}
