/*
 * Round-trips a PDF417 symbol. Pdf417Writer encodes a text into a BitMatrix, toBitmap paints that
 * matrix as pixels, and Pdf417Reader must decode the same text and report the PDF_417 format.
 */
package app.barcode.pdf417;

import static org.junit.Assert.assertEquals;

import app.barcode.HybridBinarizer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

/** What Pdf417Writer draws, Pdf417Reader reads back. */
public class Pdf417WriterTest {

    @Test
    public void writtenSymbolReadsBack() throws Exception {
        String text = "Golface order 20240501-0042, 2 players";
        BitMatrix matrix = new Pdf417Writer().encode(text, BarcodeFormat.PDF_417, 400, 200);

        Result result = new Pdf417Reader().decode(toBitmap(matrix));

        assertEquals(text, result.getText());
        assertEquals(BarcodeFormat.PDF_417, result.getBarcodeFormat());
    }

    /**
     * Each set module becomes opaque black 0xFF000000 and each clear one opaque white, stored row
     * by row at y * width + x; HybridBinarizer then thresholds that luminance back into bits for
     * the reader.
     */
    private static BinaryBitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }
}
