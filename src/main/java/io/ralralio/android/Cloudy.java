/*
 * Draws the cloud image centered in a view of a given size, sharing one scaled bitmap through the
 * Cache LRU under the key "cloud". The context-only constructor leaves the bitmap null, so onDraw
 * returns without drawing.
 */
package io.ralralio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class Cloudy extends ImageView {
    int height;
    int width;
    int angle = 0;
    Paint mPaint = new Paint();
    Bitmap cloud;

    public Cloudy(Context context, int height, int width, boolean skipCache) {
        super(context);
        // Set Width/Height
        this.height = height;
        this.width = width;

        // Check for bitmap and create if not.
        if (Cache.getInstance().getLru().get("cloud") == null || skipCache) {
            cloud = BitmapFactory.decodeResource(this.getResources(), R.drawable.cloud);
            cloud = Bitmap.createScaledBitmap(cloud, width, height, true);
            // With skipCache the new bitmap stays with this view only, and any cached entry is
            // left as it was.
            if(!skipCache) {
                Cache.getInstance().getLru().put("cloud", cloud);
            }
        } else {
            cloud = Cache.getInstance().getLru().get("cloud");
        }
        // Setup Paint object
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

    }

    public Cloudy(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cloud == null) {
            return;   // made without a size, so there is nothing to draw
        }
        // Offsets are half the difference between view and bitmap size, e.g. height 100 and bitmap
        // height 90 give y = 5.
        canvas.drawBitmap(cloud, (width-cloud.getWidth())/2, (height-cloud.getHeight())/2, mPaint);
    }

}
