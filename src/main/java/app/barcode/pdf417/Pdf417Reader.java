package app.barcode.pdf417;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class can locate and decode a PDF417 code in an image.
 */
public final class Pdf417Reader implements Reader {
  /**
   * Passed to toArray only to set the element type; an empty list gets this same shared instance
   * back.
   */
  private static final Result[] EMPTY_RESULT_ARRAY = new Result[0];

  /**
   * <p>Locates and decodes a PDF417 code in an image.</p>
   *
   * @return {@link Result}: String which the PDF417 encodes
   * @throws NotFoundException if a PDF417 code cannot be found,
   * or cannot be decoded
   */
  @Override
  public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
    return decode(image, null);
  }

  /**
   * Locates and decodes a barcode in some format within an image.
   *
   * @param hints optional hints to detector
   * @return String which the barcode encodes
   * @throws NotFoundException if a potential barcode cannot be found, or could not decode result
   */
  @Override
  public Result decode(BinaryBitmap image, Map hints)
      throws ChecksumException, FormatException, NotFoundException {
    // Asks the detector for a single symbol; an empty array or a null first entry becomes
    // NotFoundException.
    Result[] results = decode(image, hints, false);
    if (results.length == 0 || results[0] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    return results[0];
  }

  /**
   * Builds one Result per detected point set; a decode failure on any symbol throws and drops
   * results already built.
   */
  private static Result[] decode(BinaryBitmap image, Map hints, boolean multiple)
      throws ChecksumException, FormatException, NotFoundException {
    List results = new ArrayList();
    PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
    for (ResultPoint[] points : detectorResult.getPoints()) {
      // Points 4 to 7 bound the symbol, and all eight, some possibly null, feed the width
      // estimates.
      DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(), points[4],
          points[5], points[6], points[7], minWidth(points), maxWidth(points));
      Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(),
          points, BarcodeFormat.PDF_417);
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
      // getOther() must hold a PDF417ResultMetadata or null, or this cast throws.
      PDF417ResultMetadata extraMetadata = (PDF417ResultMetadata) decoderResult.getOther();
      if (extraMetadata != null) {
        result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, extraMetadata);
      }
      results.add(result);
    }
    return (Result[]) results.toArray(EMPTY_RESULT_ARRAY);
  }

  @Override
  public void reset() {
    // Nothing needs to be done here
  }

  /**
   * Largest horizontal span of the four point pairs, with the 6-2 and 7-3 pairs scaled by 17/18,
   * e.g. 180 becomes 170.
   */
  private static int maxWidth(ResultPoint[] p) {
    return Math.max(Math.max(pointDistance(p[0], p[4]), pointDistance(p[6], p[2]) * 17 / 18),
        Math.max(pointDistance(p[1], p[5]), pointDistance(p[7], p[3]) * 17 / 18));
  }

  /**
   * Only the x difference counts, truncated to int; a missing point gives 0 so the pair cannot win
   * in maxWidth.
   */
  private static int pointDistance(ResultPoint a, ResultPoint b) {
    if (a == null || b == null) {
      return 0;
    }
    return (int) Math.abs(a.getX() - b.getX());
  }

  /**
   * Smallest horizontal span of the same four pairs, with the same 17/18 scaling, e.g. 36 becomes
   * 34.
   */
  private static int minWidth(ResultPoint[] p) {
    return Math.min(Math.min(pointGap(p[0], p[4]), pointGap(p[6], p[2]) * 17 / 18),
        Math.min(pointGap(p[1], p[5]), pointGap(p[7], p[3]) * 17 / 18));
  }

  /**
   * A missing point gives Integer.MAX_VALUE, the neutral value for Math.min.
   */
  private static int pointGap(ResultPoint a, ResultPoint b) {
    if (a == null || b == null) {
      return Integer.MAX_VALUE;
    }
    return (int) Math.abs(a.getX() - b.getX());
  }

}
