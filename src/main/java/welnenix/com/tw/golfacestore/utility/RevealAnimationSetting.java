package welnenix.com.tw.golfacestore.utility;

import java.io.Serializable;

/**
 * Where a circular reveal starts (the centre of the tapped view) and the size of the screen it
 * opens, handed to the next fragment in its arguments.
 */
public class RevealAnimationSetting implements Serializable {
    /**
     * Every field is 0 until it is set, so an unfilled setting reveals from (0, 0) over a 0 by 0
     * screen.
     */
    private int centerX;
    private int centerY;
    private int width;
    private int height;

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
