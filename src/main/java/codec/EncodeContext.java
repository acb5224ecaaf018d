package codec;

import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

/**
 * State of one Data Matrix high-level encoding: the message, the read position, the codewords
 * written so far, the mode change an encoder asked for and the smallest symbol that holds them.
 */
final class EncodeContext {

  private final String msg;
  private final SymbolShapeHint shape;
  private final StringBuilder codewords;
  /**
   * Index of the next character to read. Encoders move it directly, and finish moves it back.
   */
  int pos;
  /**
   * -1 until an encoder asks for a change. Nothing here resets it.
   */
  private int newEncoding = -1;
  private SymbolInfo symbolInfo;

  EncodeContext(String msg, SymbolShapeHint shape) {
    this.msg = msg;
    this.shape = shape;
    // The message length only sets the builder's starting capacity.
    this.codewords = new StringBuilder(msg.length());
  }

  public String getMessage() {
    return msg;
  }

  public char getCurrentChar() {
    return msg.charAt(pos);
  }

  public boolean hasMoreCharacters() {
    return pos < msg.length();
  }

  public int getRemainingCharacters() {
    return msg.length() - pos;
  }

  public void writeCodeword(char codeword) {
    codewords.append(codeword);
  }

  public int getCodewordCount() {
    return codewords.length();
  }

  public int getNewEncoding() {
    return newEncoding;
  }

  public void signalEncoderChange(int encoding) {
    newEncoding = encoding;
  }

  public SymbolInfo getSymbolInfo() {
    return symbolInfo;
  }

  // Grows the symbol when the codewords written so far no longer fit.
  public void updateSymbolInfo() {
    // A new symbol is looked up only when the count passes the current capacity, so it never
    // shrinks. The lookup is called with fail set to true, so it throws when no symbol is large
    // enough.
    if (symbolInfo == null || getCodewordCount() > symbolInfo.getDataCapacity()) {
      symbolInfo = SymbolInfo.lookup(getCodewordCount(), shape, null, null, true);
    }
  }
}
