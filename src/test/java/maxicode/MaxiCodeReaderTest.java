package maxicode;

import static org.junit.Assert.assertEquals;

import app.barcode.HybridBinarizer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/** MaxiCodeReader reads a MaxiCode image: a mode 4 symbol drawn here from its codewords. */
public class MaxiCodeReaderTest {

    @Test
    public void readsMaxiCodeImage() throws Exception {
        String text = "GOLFACE 18 HOLES";
        // Codeword 0 holds mode 4; the message is 93 Code Set A characters, padded with PAD (33).
        int[] codewords = new int[144];
        codewords[0] = 4;
        int[] message = new int[93];
        Arrays.fill(message, 33);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // These are Code Set A values: space 32, digits 48 to 57, A to Z 1 to 26; "G" becomes
            // 7 and "1" becomes 49.
            message[i] = c == ' ' ? 32 : Character.isDigit(c) ? 48 + c - '0' : c - 'A' + 1;
        }
        System.arraycopy(message, 0, codewords, 1, 9);
        // With 9 primary and 84 secondary characters, all 93 are placed; codewords 10 to 19 and
        // 104 to 143 are left for check codewords.
        System.arraycopy(message, 9, codewords, 20, 84);
        // Primary message: 10 data and 10 check codewords. Secondary: two interleaved blocks of
        // 42 data and 20 check codewords.
        ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        int[] primary = Arrays.copyOf(codewords, 20);
        rs.encode(primary, 10);
        System.arraycopy(primary, 10, codewords, 10, 10);
        for (int parity = 0; parity < 2; parity++) {
            int[] block = new int[62];
            for (int k = 0; k < 42; k++) {
                // Parity 0 takes codewords 20, 22, ... 102 and parity 1 takes 21, 23, ... 103; the
                // check codewords go back with the same interleave.
                block[k] = codewords[20 + 2 * k + parity];
            }
            rs.encode(block, 20);
            for (int k = 0; k < 20; k++) {
                codewords[104 + 2 * k + parity] = block[42 + k];
            }
        }

        // Which codeword bit each of the 30x33 modules holds: the layout ZXing's decoder reads.
        Field field = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
        field.setAccessible(true);
        int[][] layout = (int[][]) field.get(null);

        // Modules of 10x9 pixels, odd rows shifted by half a module, in a 20 pixel quiet zone.
        int width = 340;
        int height = 337;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFFFFFF);
        // The symbol is 33 rows of 9 pixels, 297 in all, and 30 modules of 10 pixels, 300 wide; 40
        // more in each direction give 340 by 337.
        for (int py = 0; py < 33 * 9; py++) {
            int row = py / 9;
            int shift = (row & 1) * 5;
            for (int px = shift; px < 300; px++) {
                // Negative entries are not data modules and stay white.
                int bit = layout[row][(px - shift) / 10];
                // Bit n is in codeword n / 6, most significant bit first: bit 13 tests codeword 2
                // with mask 32 >> 1 = 16.
                if (bit >= 0 && (codewords[bit / 6] & (32 >> (bit % 6))) != 0) {
                    pixels[(py + 20) * width + px + 20] = 0xFF000000;
                }
            }
        }

        Result result = new MaxiCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));

        assertEquals(text, result.getText());
        assertEquals(BarcodeFormat.MAXICODE, result.getBarcodeFormat());
    }
}
