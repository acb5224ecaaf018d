/*
 * Decodes a MaxiCode symbol that fills the supplied image, using ZXing's MaxiCode Decoder. decode
 * binarizes the image and stretches the bounding box of all black pixels onto a fixed module grid.
 * It passes that grid to the Decoder and turns the text, raw bytes and any error-correction level
 * into a Result that carries no result points. No state is kept between calls, so reset has
 * nothing to clear.
 */
package maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

public final class MaxiCodeReader implements Reader {

    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        // Same as decoding with no hints.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map hints) throws NotFoundException, ChecksumException, FormatException {
        BitMatrix matrix = image.getBlackMatrix();
        BitMatrix bits = sampleMatrix(matrix);

        DecoderResult decoderResult = decoder.decode(bits, hints);
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS,
                BarcodeFormat.MAXICODE);
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            // The error-correction level is attached only when the decoder reports one.
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
        // do nothing
    }

    private static BitMatrix sampleMatrix(BitMatrix image) throws NotFoundException {
        int[] enclosingRectangle = image.getEnclosingRectangle();
        // An image with no black pixel has no enclosing rectangle and is reported as not found.
        if (enclosingRectangle == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        // MaxiCode is always 30x33 modules; odd rows are shifted by half a module.
        BitMatrix bits = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            // Samples the centre of each module row. With height 330, row 0 reads at top + 5 and
            // row 1 at top + 15.
            int iy = top + (height * y + height / 2) / 33;
            for (int x = 0; x < 30; x++) {
                // Odd rows get an extra half module. With width 300, x = 0 reads at left + 5 on
                // row 0 but at left + 10 on row 1.
                int ix = left + (width * x + width / 2+ (y & 0x01) * width / 2) / 30;
                if (image.get(ix, iy)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

}
