// Stand-in for MaterialShowcaseView's RectangleShape: a rectangle of at least width x height centred on the target.
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class RectangleShape implements Shape {

    private final int mWidth;
    private final int mHeight;

    public RectangleShape(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Rect target) {
        int halfWidth = Math.max(mWidth, target.width()) / 2;
        int halfHeight = Math.max(mHeight, target.height()) / 2;
        canvas.drawRect(target.centerX() - halfWidth, target.centerY() - halfHeight,
                target.centerX() + halfWidth, target.centerY() + halfHeight, paint);
    }
}
