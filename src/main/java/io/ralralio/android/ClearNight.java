/*
 * Draws the clear-night moon image centered in a view of a given size. The sized constructor
 * decodes the drawable scaled to width by height and shares it through the Cache LRU under the key
 * "moonclear". It reuses any stored copy unless skipCache forces a fresh decode, which is then not
 * stored.
 */
package io.ralralio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class ClearNight extends ImageView {
    int height;
    int width;
    int angle = 0;
    Paint mPaint = new Paint();
    Bitmap moonclear;

    public ClearNight(Context context, int height, int width, boolean skipCache) {
        super(context);
        // Set Width/Height
        this.height = height;
        this.width = width;

        // Check for bitmap and create if not.
        if (Cache.getInstance().getLru().get("moonclear") == null || skipCache) {
            moonclear = BitmapFactory.decodeResource(this.getResources(), R.drawable.moon_clear);
            moonclear = Bitmap.createScaledBitmap(moonclear, width, height, true);
            if(!skipCache) {
                Cache.getInstance().getLru().put("moonclear", moonclear);
            }
        } else {
            // A cached bitmap may have been scaled for another view's size, so onDraw centers by
            // the bitmap's own dimensions.
            moonclear = Cache.getInstance().getLru().get("moonclear");
        }
        // Setup Paint object
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * Leaves moonclear null, so onDraw draws nothing.
     */
    public ClearNight(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (moonclear == null) {
            return;   // made without a size, so there is nothing to draw
        }
        // Integer halving of the spare space: width 200 with a 160-wide bitmap gives x = 20, and a
        // wider bitmap gives a negative offset.
        canvas.drawBitmap(moonclear, (width-moonclear.getWidth())/2, (height-moonclear.getHeight())/2, mPaint);
    }
}
