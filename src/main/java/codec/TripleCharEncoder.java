/*
 * Encodes carriage return, asterisk, greater-than, space, digits and uppercase letters as one
 * value each, buffers them and writes them three at a time. encode reads characters until the
 * context runs out, or until the look-ahead picks another mode right after a full triplet is
 * written. finish then moves pos back over any buffered values. It writes the unlatch codeword
 * when the remaining characters and free codewords call for it, and it falls back to mode 0 if no
 * other mode was chosen.
 */
package codec;

final class TripleCharEncoder extends BaseEncoder {
  @Override
  public int maxCharLength() {
    return 3;
  }

  @Override
  public void encode(EncodeContext context) {
    StringBuilder buffer = new StringBuilder();

    while (context.hasMoreCharacters()) {
      char c = context.getCurrentChar();
      context.pos++;
      encodeChar(c, buffer);

      // Each encodeChar appends one value, so after characters 1, 2 and 3 the remainder is 1, 2
      // and 0, and only the third triggers a write.
      int unwrittenCharsCount = buffer.length() % 3;

      if (unwrittenCharsCount == 0) {
        // A full triplet is buffered: write it, then switch to mode 0
        // if the look-ahead picks another mode
        writeNextTriplet(context, buffer);

        int remainingCharacters =
            EncoderUtil.lookAheadTest(context.getMessage(), context.pos, maxCharLength());
        // lookAheadTest receives maxCharLength (3) as the current mode; any other answer switches
        // to mode 0 and stops reading.
        if (remainingCharacters != maxCharLength()) {
          context.signalEncoderChange(0);
          break;
        }
      }
    }

    finish(context, buffer);
  }


  @Override
  int encodeChar(char c, StringBuilder sb) {
    switch (c) {
    case 13:
      sb.append((char) 0);
      break;
    case 42:
      sb.append((char) 1);
      break;
    case 62:
      sb.append((char) 2);
      break;
    case 32:
      sb.append((char) 3);
      break;
    default:
      if (c >= '0' && c <= '9') {
        sb.append((char) (c - 48 + 4));
        break;
      }
      if (c >= 'A' && c <= 'Z') {
        // 'Z' gives 90 - 65 + 14 = 39, the highest value produced.
        sb.append((char) (c - 65 + 14));
        break;
      }
      EncoderUtil.illegalCharacter(c);
    }
    // Returns 1 after every branch that completes.
    return 1;
  }

  @Override
  void finish(EncodeContext context, StringBuilder buffer) {
    context.updateSymbolInfo();

    int available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
    int count = buffer.length();
    // Buffered values are one per character, so this moves pos back over the characters not yet
    // written, leaving them for the next encoder.
    context.pos -= count;

    // Unlatch unless at most one character and one codeword remain and both counts match
    if (context.getRemainingCharacters() > 1 || available > 1
        || context.getRemainingCharacters() != available) {
      // With one character left and one codeword free no unlatch is written. With two characters
      // left, or with one character and two free codewords, it is.
      context.writeCodeword('\u00fe');
    }

    if (context.getNewEncoding() < 0) {
      context.signalEncoderChange(0);
    }
  }
}
