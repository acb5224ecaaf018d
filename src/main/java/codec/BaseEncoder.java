package codec;

/**
 * Base of the triplet encoders: each character becomes one or more codes of 0..39, and every three
 * codes are written as two codewords. maxCharLength() names the encoder's mode for the look-ahead.
 */
abstract class BaseEncoder {

  public abstract int maxCharLength();

  /**
   * Must append the character's codes and return how many it appended; finish uses that count to
   * take a character back.
   */
  abstract int encodeChar(char c, StringBuilder sb);

  public void encode(EncodeContext context) {
    StringBuilder buffer = new StringBuilder();
    while (context.hasMoreCharacters()) {
      char c = context.getCurrentChar();
      // pos moves past the character before the look-ahead, so the test starts at the next unread
      // character.
      context.pos++;
      encodeChar(c, buffer);

      // At a triplet boundary, hand over to mode 0 when the look-ahead picks another mode.
      if (buffer.length() % 3 == 0
          && EncoderUtil.lookAheadTest(context.getMessage(), context.pos, maxCharLength()) != maxCharLength()) {
        context.signalEncoderChange(0);
        break;
      }
    }
    finish(context, buffer);
  }

  void finish(EncodeContext context, StringBuilder buffer) {
    // A single code can't start a triplet: give the last characters back to mode 0.
    while (buffer.length() % 3 == 1) {
      context.pos--;
      // Encoding into a throwaway builder yields the character's code count, so exactly that many
      // codes come off the end of the buffer.
      buffer.setLength(buffer.length() - encodeChar(context.getCurrentChar(), new StringBuilder()));
    }
    // Two codes are completed with a Shift 1, which decodes to nothing.
    if (buffer.length() % 3 == 2) {
      buffer.append('\0');
    }
    while (buffer.length() > 0) {
      writeNextTriplet(context, buffer);
    }

    context.updateSymbolInfo();
    // Unlatch unless the message ends exactly at the symbol's capacity.
    if (context.hasMoreCharacters() || context.getCodewordCount() < context.getSymbolInfo().getDataCapacity()) {
      context.writeCodeword('\u00fe');
    }
    context.signalEncoderChange(0);
  }

  /**
   * Writes the first three codes of the buffer as two codewords: 1600 * c1 + 40 * c2 + c3 + 1.
   */
  static void writeNextTriplet(EncodeContext context, StringBuilder buffer) {
    // Example: codes 1, 2, 3 give 1600 + 80 + 3 + 1 = 1684, written as 6 and 148. The largest, 39,
    // 39, 39, gives 64000, so two bytes always hold it.
    int v = 1600 * buffer.charAt(0) + 40 * buffer.charAt(1) + buffer.charAt(2) + 1;
    context.writeCodeword((char) (v / 256));
    context.writeCodeword((char) (v % 256));
    buffer.delete(0, 3);
  }
}
