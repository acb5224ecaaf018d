package app.barcode;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

/**
 * <p>
 * This class implements a local thresholding algorithm: a black point is estimated for each
 * 8x8 block of pixels, and each block is thresholded against the average black point of the
 * 5x5 blocks around it.
 * </p>
 *
 * <p>
 * Images smaller than the minimum dimension fall back to the histogram approach of
 * GlobalHistogramBinarizer.
 * </p>
 */
public final class HybridBinarizer extends GlobalHistogramBinarizer {

    // This class uses 5x5 blocks to compute local luminance, where each block is 8x8 pixels.
    // So this is the smallest dimension in each axis we can accept.
    private static final int BLOCK_SIZE_POWER = 3;
    private static final int BLOCK_SIZE = 1 << BLOCK_SIZE_POWER; // ...0100...00
    private static final int BLOCK_SIZE_MASK = BLOCK_SIZE - 1;   // ...0011...11
    /**
     * 40 pixels, the side of the 5x5 block window. With 5 blocks on an axis, clamp() pins the
     * window to blocks 0..4, so smaller images cannot use the local method.
     */
    private static final int MINIMUM_DIMENSION = BLOCK_SIZE * 5;
    /**
     * A block whose brightest and darkest pixels differ by 24 or less is treated as flat, not as
     * holding an edge.
     */
    private static final int MIN_DYNAMIC_RANGE = 24;

    /**
     * Filled on the first getBlackMatrix() call and returned unchanged on every later call.
     */
    private BitMatrix matrix;

    public HybridBinarizer(LuminanceSource source) {
        super(source);
    }

    // Calculates the final BitMatrix once for all requests.
    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        if (matrix != null) {
            return matrix;
        }
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        if (width >= MINIMUM_DIMENSION && height >= MINIMUM_DIMENSION) {
            byte[] luminances = source.getMatrix();
            // subWidth is width/8 rounded up; width 45 gives 5 full blocks plus a partial one, so
            // 6.
            int subWidth = width >> BLOCK_SIZE_POWER;
            if ((width & BLOCK_SIZE_MASK) != 0) {
                subWidth++;
            }
            int subHeight = height >> BLOCK_SIZE_POWER;
            if ((height & BLOCK_SIZE_MASK) != 0) {
                subHeight++;
            }
            int[][] blackPoints = calculateBlackPoints(luminances, subWidth, subHeight, width, height);

            BitMatrix newMatrix = new BitMatrix(width, height);
            thresholdBlocks(luminances, subWidth, subHeight, width, height, blackPoints, newMatrix);

            matrix = newMatrix;
        } else {
            // If the image is too small, fall back to the global histogram approach.
            matrix = super.getBlackMatrix();
        }
        return matrix;
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        return new HybridBinarizer(source);
    }

    // Calculates a single black point for each block of pixels and saves it away.
    private static int[][] calculateBlackPoints(byte[] luminances, int subWidth, int subHeight, int width, int height) {
        // The last block on each axis is pulled back to end at the image edge and overlaps its
        // neighbour. With width 45, block 5 starts at 37 instead of 40, so every block reads a
        // full 8x8 pixels.
        int maxYOffset = height - BLOCK_SIZE;
        int maxXOffset = width - BLOCK_SIZE;
        int[][] blackPoints = new int[subHeight][subWidth];
        for (int y = 0; y < subHeight; y++) {
            int yOffset = y << BLOCK_SIZE_POWER;
            if (yOffset > maxYOffset) {
                yOffset = maxYOffset;
            }
            for (int x = 0; x < subWidth; x++) {
                int xOffset = x << BLOCK_SIZE_POWER;
                if (xOffset > maxXOffset) {
                    xOffset = maxXOffset;
                }
                int sum = 0;
                int min = 0xFF;
                int max = 0;
                // Once contrast passes 24, the loop below sums the remaining rows without min/max
                // checks and leaves yy at BLOCK_SIZE, which also ends this loop, so sum always
                // covers all 64 pixels.
                for (int yy = 0, offset = yOffset * width + xOffset; yy < BLOCK_SIZE; yy++, offset += width) {
                    for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                        // Masking turns the signed byte into 0..255.
                        int pixel = luminances[offset + xx] & 0xFF;
                        sum += pixel;
                        // still looking for good contrast
                        if (pixel < min) {
                            min = pixel;
                        }
                        if (pixel > max) {
                            max = pixel;
                        }
                    }
                    // short-circuit min/max tests once dynamic range is met
                    if (max - min > MIN_DYNAMIC_RANGE) {
                        // finish the rest of the rows quickly
                        for (yy++, offset += width; yy < BLOCK_SIZE; yy++, offset += width) {
                            for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                                sum += luminances[offset + xx] & 0xFF;
                            }
                        }
                    }
                }
                // The default estimate is the average of the values in the block.
                int average = sum >> (BLOCK_SIZE_POWER * 2);
                // The average above is sum/64; the largest sum, 64*255 = 16320, fits easily in an
                // int.
                if (max - min <= MIN_DYNAMIC_RANGE) {
                    // If variation within the block is low, assume this is a block with only light or only
                    // dark pixels. In that case we do not want to use the average, as it would divide this
                    // low contrast area into black and white pixels, essentially creating data out of noise.
                    //
                    // The default assumption is that the block is light/background. Since no estimate for
                    // the level of dark pixels exists locally, use half the min for the block.
                    average = min / 2;

                    // The neighbour check needs the row above and the column to the left, so
                    // blocks on the top row or left column keep min/2. The left neighbour counts
                    // double: above 40, left 60, diagonal 20 gives (40+120+20)/4 = 45.
                    if (y > 0 && x > 0) {
                        // Correct the "white background" assumption for blocks that have neighbors by comparing
                        // the pixels in this block to the previously calculated black points. The bp estimated at
                        // the boundaries is used for the interior.
                        int averageNeighborBlackPoint =
                                (blackPoints[y - 1][x] + (2 * blackPoints[y][x - 1]) + blackPoints[y - 1][x - 1]) / 4;
                        if (min < averageNeighborBlackPoint) {
                            average = averageNeighborBlackPoint;
                        }
                    }
                }
                // Blocks are filled row by row, so the neighbours read above are already final.
                blackPoints[y][x] = average;
            }
        }
        return blackPoints;
    }

    // Applies a single threshold to a block of pixels.
    private static void thresholdBlocks(byte[] luminances, int subWidth, int subHeight, int width, int height,
            int[][] blackPoints, BitMatrix matrix) {
        int maxYOffset = height - BLOCK_SIZE;
        int maxXOffset = width - BLOCK_SIZE;
        for (int y = 0; y < subHeight; y++) {
            int yOffset = y << BLOCK_SIZE_POWER;
            if (yOffset > maxYOffset) {
                yOffset = maxYOffset;
            }
            // Keeps the window centre between 2 and subHeight-3 so rows top-2..top+2 stay in
            // range; with subHeight 6, y=0 maps to 2 and y=5 to 3.
            int top = clamp(y, subHeight - 3);
            for (int x = 0; x < subWidth; x++) {
                int xOffset = x << BLOCK_SIZE_POWER;
                if (xOffset > maxXOffset) {
                    xOffset = maxXOffset;
                }
                int left = clamp(x, subWidth - 3);
                int sum = 0;
                for (int z = -2; z <= 2; z++) {
                    int[] blackRow = blackPoints[top + z];
                    sum += blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2];
                }
                int average = sum / 25;
                setBlackPixels(luminances, xOffset, yOffset, average, width, matrix);
            }
        }
    }

    /**
     * Assumes max >= 2, which the MINIMUM_DIMENSION check guarantees.
     */
    private static int clamp(int value, int max) {
        if (value < 2) {
            return 2;
        } else if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Pixels in an overlapped edge block are tested once per covering block. This loop only calls
     * set, so such a pixel ends up black if either threshold marks it.
     */
    private static void setBlackPixels(byte[] luminances, int xOffset, int yOffset, int threshold, int width, BitMatrix matrix) {
        for (int y = 0, offset = yOffset * width + xOffset; y < BLOCK_SIZE; y++, offset += width) {
            for (int x = 0; x < BLOCK_SIZE; x++) {
                // Comparison needs to be <= so that black == 0 pixels are black even if the threshold is 0.
                if ((luminances[offset + x] & 0xFF) <= threshold) {
                    matrix.set(xOffset + x, yOffset + y);
                }
            }
        }
    }

}
