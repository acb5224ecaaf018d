package barcode.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.EncodeHintType;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a BitMatrix.
 */
public final class DataMatrixWriter implements Writer {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

  /**
   * Encode the given contents to a data matrix bit matrix 
   * 
   * @param contents The contents to encode
   * @param format The format to encode the contents to. Should be {@code DATA_MATRIX}
   * @param width The preferred width in pixels for the bit matrix
   * @param height The preferred height in pixels for the matrix
   * @param hints Additional hints to the matrix
   * @return A rendered version of the given matrix
   * @throws IllegalArgumentException throws if anything went wrong
   */
  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints){

    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }

    // Zero is allowed; a size below the symbol's falls back to the unscaled symbol in
    // scaleToBitMatrix.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
    }

    // Try to get force shape & min / max size
    SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
    if (hints != null) {
      SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
      if (requestedShape != null) {
        shape = requestedShape;
      }

    }

    // 1. step: Data encodation
    String encoded;

    encoded = HighLevelEncoder.encodeHighLevel(contents, shape, null, null);
  

    // The symbol size is picked from the number of encoded codewords and the same shape hint.
    SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, null, null, true);

    // 2. step: ECC generation
    String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

    // 3. step: Module placement in Matrix
    DefaultPlacement placement =
        new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
    placement.place();

    // 4. step: low-level encoding
    return encodeLowLevel(placement, symbolInfo, width, height);
  }

  /**
   * Encode the given symbol info to a bit matrix.
   *
   * @param placement  The DataMatrix placement.
   * @param symbolInfo The symbol info to encode.
   * @return The bit matrix generated.
   */
private static BitMatrix encodeLowLevel(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {
    int symbolWidth = symbolInfo.getSymbolDataWidth();
    int symbolHeight = symbolInfo.getSymbolDataHeight();

    ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

    int matrixY = 0;

    // matrixX and matrixY advance separately from x and y because border rows and columns are
    // interleaved with the data modules.
    for (int y = 0; y < symbolHeight; y++) {
      // Fill the top edge with alternate 0 / 1
      int matrixX;
      // A top border row of alternating modules, starting dark at even x, precedes the first data
      // row of each vertical region.
      if ((y % symbolInfo.matrixHeight) == 0) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.set(matrixX, matrixY, (x % 2) == 0);
          matrixX++;
        }
        matrixY++;
      }
      matrixX = 0;
      for (int x = 0; x < symbolWidth; x++) {
        // Fill the left edge with full 1
        if ((x % symbolInfo.matrixWidth) == 0) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrix.set(matrixX, matrixY, placement.getBit(x, y));
        matrixX++;
        // Fill the right edge with alternate 0 / 1
        if ((x % symbolInfo.matrixWidth) == (symbolInfo.matrixWidth - 1)) {
          // Right border column alternates by row parity: dark on even y.
          matrix.set(matrixX, matrixY, (y % 2) == 0);
          matrixX++;
        }
      }
      matrixY++;
      // Fill the bottom edge with full 1
      if ((y % symbolInfo.matrixHeight) == (symbolInfo.matrixHeight - 1)) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrixY++;
      }
    }

    // Convert byte matrix to bit matrix
    return scaleToBitMatrix(matrix, width, height);
  }

  /**
   * Scales the byte matrix into a centred bit matrix of the requested size,
   * or keeps the unscaled size when the requested size is smaller.
   *
   * @param matrix The matrix to convert
   * @param globalWidth The requested width
   * @param globalHeight The requested height
   * @return The bit matrix generated.
   */
  private static BitMatrix scaleToBitMatrix(ByteMatrix matrix, int globalWidth, int globalHeight) {
    int sourceRectWidth = matrix.getWidth();
    int sourceRectHeight = matrix.getHeight();

    // Largest whole scale that fits both dimensions; never below 1 because each max is at least
    // the symbol size. Example: a 14x14 symbol in 100x80 gives min(7, 5) = 5.
    int scale = Math.min(
      Math.max(globalWidth, sourceRectWidth) / sourceRectWidth,
      Math.max(globalHeight, sourceRectHeight) / sourceRectHeight
    );

    // Centres the scaled symbol. Continuing the example: (100-70)/2 = 15 on the left and (80-70)/2
    // = 5 on top.
    int margin = (Math.max(globalWidth, sourceRectWidth) - (sourceRectWidth * scale)) / 2;
    int marginTop = (Math.max(globalHeight, sourceRectHeight) - (sourceRectHeight * scale)) / 2;
    BitMatrix bitMatrix;
    // If either requested dimension is smaller than the symbol, the output is the bare symbol size
    // with no margin; scale is already 1 in that case.
    if(globalHeight < sourceRectHeight || globalWidth < sourceRectWidth) {
      bitMatrix = new BitMatrix(sourceRectWidth, sourceRectHeight);
      margin = 0;
      marginTop = 0;
    }else {
      bitMatrix = new BitMatrix(globalWidth, globalHeight);
    }
    
    bitMatrix.clear();
    // marginTop doubles as the destination row, advancing one scaled module per source row.
    for(int row = 0; row < sourceRectHeight; row++, marginTop+=scale) {
      int sourceX = 0;
      int destX = margin;

      for (;sourceX < sourceRectWidth; sourceX++,destX+=scale) {
        // Only modules equal to 1 are drawn; all others stay as cleared.
        if (matrix.get(sourceX, row) == 1) {
          bitMatrix.setRegion(destX, marginTop, scale, scale);
        }
      }
    }
    

    return bitMatrix;
  }
}
