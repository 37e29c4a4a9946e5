// Stand-in for MaterialShowcaseView's ShowcaseConfig: delay, mask colour, dismiss text colour and shape of a sequence's items.
package uk.co.deanwild.materialshowcaseview;

import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;
import uk.co.deanwild.materialshowcaseview.shape.Shape;

public class ShowcaseConfig {

    private long mDelay = 0;
    private int mMaskColor = 0xDD000000;
    private int mDismissTextColor = 0xFFFFFFFF;
    /**
     * The default here is a rectangle as large as the target, whereas the library's default shape
     * is a circle.
     */
    private Shape mShape = new RectangleShape(0, 0);

    public void setDelay(long delayMillis) {
        mDelay = delayMillis;
    }

    public void setMaskColor(int color) {
        mMaskColor = color;
    }

    public void setDismissTextColor(int color) {
        mDismissTextColor = color;
    }

    public void setShape(Shape shape) {
        mShape = shape;
    }

    long getDelay() {
        return mDelay;
    }

    int getMaskColor() {
        return mMaskColor;
    }

    int getDismissTextColor() {
        return mDismissTextColor;
    }

    Shape getShape() {
        return mShape;
    }
}
