/*
 * Finds four corner points of a dark region around a chosen point of a BitMatrix. The constructor
 * fixes a small start square. findCorners grows a copy of it outward until one full pass finds all
 * four border lines white, walks diagonals inward from each corner of that box with findBlackPoint
 * to get the first black pixel, and then expandCorners shifts each find by one pixel. Growth that
 * reaches an image edge, or a corner with no black pixel, ends in NotFoundException.
 */
package image.finder;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

public final class CornerFinder {

    private final BitMatrix image;
    /**
     * These fields hold the start square from the constructor; findCorners works on local copies,
     * so every call begins again from these bounds.
     */
    private final int top;
    private final int left;
    private final int bottom;
    private final int width;
    private final int height;
    private final int right;

    public CornerFinder(BitMatrix image) throws NotFoundException {
        // Starts from a square of size 10 at the image middle: for a 100 x 80 image, center (50,
        // 40) with half size 5 gives left 45, right 55, top 35 and bottom 45.
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    private ResultPoint[] expandCorners(ResultPoint bl, ResultPoint tl, ResultPoint tr, ResultPoint br) {

        // Moves each corner point by one pixel, in a direction chosen by which half of the image the first point lies in.
        float blX = bl.getX();
        float blY = bl.getY();
        float tlX = tl.getX();
        float tlY = tl.getY();
        float trX = tr.getX();
        float trY = tr.getY();
        float brX = br.getX();
        float brY = br.getY();

        // The test uses the bottom-right find, which findCorners passes first. For a 100-wide
        // image, x = 70 takes the else branch, which moves top-left by (+1, +1), bottom-left by
        // (+1, -1), top-right by (-1, +1) and bottom-right by (-1, -1), one pixel toward the box
        // middle.
        if (blX < (width / 2.0F)) {

            return new ResultPoint[]{
                    new ResultPoint(brX - 1.f, brY + 1.f),
                    new ResultPoint(tlX + 1.f, tlY + 1.f),
                    new ResultPoint(trX - 1.f, trY - 1.f),
                    new ResultPoint(blX + 1.f, blY - 1.f),
            };
        } else {
            return new ResultPoint[]{
                    new ResultPoint(brX + 1.f, brY + 1.f),
                    new ResultPoint(tlX + 1.f, tlY - 1.f),
                    new ResultPoint(trX - 1.f, trY + 1.f),
                    new ResultPoint(blX - 1.f, blY - 1.f),
            };
        }
    }

    /**
     * Bounds are inclusive and BitMatrix.get takes (x, y). With the flag true this scans row y =
     * center over x from..to; with it false it scans column x = center over y from..to.
     */
    private boolean hasBlackInRange(int from, int to, int center, boolean vertical) {
        if (vertical) {
            for (int y = from; y <= to; y++) {
                if (image.get(y, center)) {
                    return true;
                }
            }
        } else {
            for (int x = from; x <= to; x++) {
                if (image.get(center, x)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ResultPoint findBlackPoint(float x0, float y0, float x1, float y1) {
        // Samples steps points from (x0, y0) toward (x1, y1), leaving out the end point. For i = 3
        // in findCorners the segment is about 4.24 long, so steps = 4 and each step adds 0.75 to x
        // and y. A zero length gives steps 0, so nothing is sampled and null is returned.
        int steps = MathUtils.round(MathUtils.distance(x0, y0, x1, y1));
        float dX = (x1 - x0) / steps;
        float dY = (y1 - y0) / steps;

        for (int i = 0; i < steps; i++) {
            int x = MathUtils.round(x0 + i * dX);
            int y = MathUtils.round(y0 + i * dY);
            if (image.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }
        return null;
    }

    /**
     * Detects a candidate rectangular region around the center of the image. The region is
     * grown while its borders still contain black pixels, then a black point is searched
     * near each of its four corners.
     *
     * @return {@link ResultPoint}[] describing the corners of the rectangular region
     */
    public ResultPoint[] findCorners() throws NotFoundException {
        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;

        boolean error = false;
        boolean foundBlackOnBorder = true;
        boolean toRight = false;
        boolean toBottom = false;
        boolean toLeft = false;
        boolean toTop = false;
        // A pass moves right, bottom, left, then top, and it repeats while any side met black. The
        // box settles only when a whole pass sees all four border lines white.
        while (foundBlackOnBorder) {

            foundBlackOnBorder = false;

            // Go right until we hit a hard edge
            boolean rightHasBlack = true;
            // A side moves outward past white lines until it has met black once. From then on it
            // moves only while the line checked is black, so on later passes it stops at the first
            // white line.
            while ((rightHasBlack || !toRight) && right < width) {
                rightHasBlack = hasBlackInRange(top, bottom, right, false);
                if (rightHasBlack) {
                    right += 1;
                    toRight = true;
                    foundBlackOnBorder = true;
                } else if (!toRight) {
                    right += 1;
                }
            }
            // A side that reaches the image edge leaves the outer loop and ends in
            // NotFoundException.
            if (right >= width) {
                error = true;
                break;
            }

            // Go down until we hit a hard edge
            boolean bottomHasBlack = true;
            while ((bottomHasBlack || !toBottom) && bottom < height) {
                bottomHasBlack = hasBlackInRange(left, right, bottom, true);
                if (bottomHasBlack) {
                    bottom += 1;
                    toBottom = true;
                    foundBlackOnBorder = true;
                } else if (!toBottom) {
                    bottom += 1;
                }
            }
            if (bottom >= height) {
                error = true;
                break;
            }

            // Go left until we hit a hard edge
            boolean leftHasBlack = true;
            while ((leftHasBlack || !toLeft) && left >= 0) {
                leftHasBlack = hasBlackInRange(top, bottom, left, false);
                if (leftHasBlack) {
                    left -= 1;
                    toLeft = true;
                    foundBlackOnBorder = true;
                } else if (!toLeft) {
                    left -= 1;
                }
            }
            if (left < 0) {
                error = true;
                break;
            }

            // Go top until we hit a hard edge
            boolean topHasBlack = true;
            while ((topHasBlack || !toTop) && top >= 0) {
                topHasBlack = hasBlackInRange(left, right, top, true);
                if (topHasBlack) {
                    top -= 1;
                    toTop = true;
                    foundBlackOnBorder = true;
                } else if (!toTop) {
                    top -= 1;
                }
            }
            if (top < 0) {
                error = true;
                break;
            }
        }
        if (error) {
            throw NotFoundException.getNotFoundInstance();
        }

        int maxSize = right - left;

        ResultPoint z = null;
        // Each try checks the diagonal from (left, bottom - i) to (left + i, bottom) across the
        // bottom-left corner. i grows until a black pixel lies on that diagonal, capped by the box
        // width, and the other three loops do the same at their own corners.
        for (int i = 1; i < maxSize && z == null; i++) {
            z = findBlackPoint(left, bottom - i, left + i, bottom);
        }
        if (z == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint t = null;
        for (int i = 1; i < maxSize && t == null; i++) {
            t = findBlackPoint(left, top + i, left + i, top);
        }
        if (t == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint x = null;
        for (int i = 1; i < maxSize && x == null; i++) {
            x = findBlackPoint(right, top + i, right - i, top);
        }
        if (x == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint y = null;
        for (int i = 1; i < maxSize && y == null; i++) {
            y = findBlackPoint(right, bottom - i, right - i, bottom);
        }

        if (y == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        // This argument order makes the returned array hold the shifted finds near top-left,
        // bottom-left, top-right and bottom-right, in that order.
        return expandCorners(y, z, x, t);
    }

    public CornerFinder(BitMatrix image, int size, int centerX, int centerY) throws NotFoundException {
        this.image = image;
        this.height = image.getHeight();
        this.width = image.getWidth();
        // Halving uses integer division, so size 11 gives 5 and the square spans centerX - 5 to
        // centerX + 5. A side that falls outside the image throws at once.
        size /= 2;
        left = centerX - size;
        right = centerX + size;
        top = centerY - size;
        bottom = centerY + size;
        if (top < 0 || left < 0 || bottom >= height || right >= width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }
}
