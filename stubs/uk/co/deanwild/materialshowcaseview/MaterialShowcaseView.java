// Stand-in for MaterialShowcaseView: a full-window mask with a content text, a tappable dismiss text and a target highlight.
package uk.co.deanwild.materialshowcaseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.shape.Shape;

/**
 * Only a content text and a dismiss text are built, with no title and no fade when the view
 * appears or is removed, unlike the library's view, which has both.
 */
public class MaterialShowcaseView extends FrameLayout {

    private final TextView mContentTextView;
    private final TextView mDismissTextView;
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View mTarget;
    private Shape mShape;

    public MaterialShowcaseView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        // Taps on the mask must not reach the screen underneath.
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * density);
        box.setPadding(padding, padding, padding, padding);

        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(0xFFFFFFFF);
        mContentTextView.setTextSize(18f);
        box.addView(mContentTextView);

        mDismissTextView = new TextView(context);
        mDismissTextView.setTextSize(16f);
        mDismissTextView.setPadding(0, padding, 0, 0);
        mDismissTextView.setClickable(true);
        box.addView(mDismissTextView);

        addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The highlight is a white outline stroked on top of the mask; the library instead clears
        // the shape out of the mask so that the target shows through.
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStrokeWidth(2 * density);
        mHighlightPaint.setColor(0xFFFFFFFF);
    }

    /** Fills the view for one sequence item; {@code target} may be null (no highlight). */
    void setUp(View target, String content, String dismissText, ShowcaseConfig config,
               View.OnClickListener onDismiss) {
        mTarget = target;
        mShape = config.getShape();
        setBackgroundColor(config.getMaskColor());
        mContentTextView.setText(content);
        mDismissTextView.setText(dismissText);
        mDismissTextView.setTextColor(config.getDismissTextColor());
        mDismissTextView.setOnClickListener(onDismiss);
    }

    public TextView getContentTextView() {
        return mContentTextView;
    }

    public TextView getDismissTextView() {
        return mDismissTextView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTarget == null || mShape == null) {
            return;
        }
        int[] targetPos = new int[2];
        int[] ownPos = new int[2];
        mTarget.getLocationInWindow(targetPos);
        getLocationInWindow(ownPos);
        int left = targetPos[0] - ownPos[0];
        int top = targetPos[1] - ownPos[1];
        mShape.draw(canvas, mHighlightPaint,
                new Rect(left, top, left + mTarget.getWidth(), top + mTarget.getHeight()));
    }
}
