/*
 * Encodes a text with DataMatrixWriter, copies the BitMatrix into an ARGB pixel array inside a
 * 20-pixel white border, binarizes it with HybridBinarizer, and checks that DataMatrixReader
 * returns the same text and format, once by locating the symbol and once with the PURE_BARCODE
 * hint.
 */
package barcode.datamatrix;

import static org.junit.Assert.assertEquals;

import app.barcode.HybridBinarizer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

import org.junit.Test;

/** What DataMatrixWriter draws, DataMatrixReader reads back, located or read as a pure image. */
public class DataMatrixWriterTest {

    @Test
    public void writtenSymbolReadsBack() throws Exception {
        String text = "TICKET A1234 / 18 holes";
        BitMatrix matrix = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 200, 200);
        // The writer leaves only what the scaling spares around the symbol; add a quiet zone.
        int width = matrix.getWidth() + 40;
        int height = matrix.getHeight() + 40;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A pixel is inside the symbol only away from the 20-pixel border, and its module
                // is at (x - 20, y - 20). For a 200x200 matrix the image is 240x240, so pixel (20,
                // 20) reads module (0, 0) and pixel (219, 219) reads module (199, 199).
                boolean inside = x >= 20 && y >= 20 && x < width - 20 && y < height - 20;
                pixels[y * width + x] = inside && matrix.get(x - 20, y - 20) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        DataMatrixReader reader = new DataMatrixReader();

        assertEquals(text, reader.decode(bitmap).getText());
        // PURE_BARCODE tells the reader the image holds only the symbol and its border, so this
        // takes a different path from the locating decode above.
        assertEquals(text, reader.decode(bitmap, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        assertEquals(BarcodeFormat.DATA_MATRIX, reader.decode(bitmap).getBarcodeFormat());
    }
}
