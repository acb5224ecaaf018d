/*
 * Renders text as a PDF417 barcode in a BitMatrix. encode checks the format, then turns the
 * optional hints into encoder settings, a margin and an error-correction level. encodeToMatrix
 * then generates the barcode and rotates it if the requested shape differs from the barcode's own.
 * It scales the barcode by the largest whole factor that still fits the request, and renderMatrix
 * draws the result inside a blank border.
 */
package app.barcode.pdf417;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders a PDF417 code as a {@link BitMatrix}.
 */
public final class Pdf417Writer implements Writer {

  /**
   * Number of blank cells added on each side of the barcode when no MARGIN hint is given.
   */
  private static final int DEFAULT_MARGIN = 30;
  private static final int DEFAULT_ERROR_CORRECTION_LEVEL = 2;

  public Pdf417Writer() {
    // do nothing
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                          Map hints) throws WriterException {

    // A wrong format raises IllegalArgumentException, not WriterException.
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    PDF417 encoder = new PDF417();
    int margin = DEFAULT_MARGIN;
    int errorCorrectionLevel = DEFAULT_ERROR_CORRECTION_LEVEL;

    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        // The value is read through toString, so both a Boolean and the string "true" enable
        // compact mode; any other text disables it.
        encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        // The text must match a Compaction constant name exactly, or valueOf throws
        // IllegalArgumentException.
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        // This hint must hold a Dimensions object, or the cast throws ClassCastException; it is
        // passed on as max columns, min columns, max rows, min rows.
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        // Accepts an Integer or a numeric string; anything else throws NumberFormatException.
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // An unknown charset name makes Charset.forName throw.
        Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
        encoder.setEncoding(encoding);
      }
    }

    return encodeToMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
  }

  /**
   * Generates the barcode and scales it to fit the requested size.
   */
  private static BitMatrix encodeToMatrix(PDF417 encoder,
                                                  String contents,
                                                  int errorCorrectionLevel,
                                                  int width,
                                                  int height,
                                                  int margin) throws WriterException {
    encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
    // Rows are indexed first, so [0].length is the width in cells and .length is the height; each
    // row is stretched four times vertically.
    byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
    boolean rotated = false;
    // Rotates when the requested shape (tall or wide) differs from the barcode's. For example, a
    // 200x400 request and a barcode 100 wide by 40 high give true != false, so the barcode is
    // turned upright.
    if ((height > width) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotateMatrix(originalScale);
      rotated = true;
    }

    // Integer division picks the whole scale that fits both sides. For a 100x40 matrix in a
    // 400x200 request, scaleX=4 and scaleY=5, so scale=4; at 0 or 1 the unscaled matrix is drawn,
    // even if it is larger than requested.
    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;
    int scale = scaleX < scaleY ? scaleX : scaleY;

    if (scale > 1) {
      byte[][] scaledMatrix =
          encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
      if (rotated) {
        // The scaled matrix is rebuilt from the encoder's unrotated barcode, so it must be rotated
        // again.
        scaledMatrix = rotateMatrix(scaledMatrix);
      }
      return renderMatrix(scaledMatrix, margin);
    }

    return renderMatrix(originalScale, margin);
  }

  /**
   * Turns the matrix 90 degrees clockwise: cell (i, j) moves to row j, column n-1-i, so the
   * top-left cell ends up top-right. The input must be non-empty and rectangular.
   */
  private static byte[][] rotateMatrix(byte[][] matrix) {
    byte[][] rotated = new byte[matrix[0].length][matrix.length];
    for (int i = 0; i < matrix.length; i++) {
      int k = matrix.length - i - 1;
      for (int j = 0; j < matrix[0].length; j++) {
        rotated[j][k] = matrix[i][j];
      }
    }
    return rotated;
  }

  // rows are drawn from the last to the first, inside a margin on every side
  private static BitMatrix renderMatrix(byte[][] matrix, int margin) {
    int matrixWidth = matrix[0].length;
    int matrixHeight = matrix.length;
    int width = matrixWidth + (margin * 2);
    int height = matrixHeight + (margin * 2);
    // The output is the matrix plus margin on each side; for a 3-row matrix with margin 30, the
    // height is 63.
    BitMatrix output = new BitMatrix(width, height);

    output.clear();
    for (int y = margin, row = matrixHeight - 1; row >= 0 ; row--, y++) {
      byte[] row1 = matrix[row];
      for (int x = margin, col = 0; col < matrixWidth; col++,x++) {
        // Only cells equal to 1 are set; all others stay clear after clear().
        if (row1[col] == 1) {
          output.set(x, y);
        }
      }
    }
    return output;
  }

}
