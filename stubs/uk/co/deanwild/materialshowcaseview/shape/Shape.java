// Stand-in for MaterialShowcaseView's Shape: how the highlight around a showcase target is drawn.
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface Shape {

    /** Draws the highlight for a target occupying {@code target} (in the showcase view's coordinates). */
    void draw(Canvas canvas, Paint paint, Rect target);
}
