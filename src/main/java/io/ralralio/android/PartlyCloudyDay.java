/*
 * Draws a partly cloudy day icon: a sun spinning in the upper right corner behind a centred light
 * cloud. The sized constructor scales both bitmaps to the width and height it is given and shares
 * them through the Cache LRU unless skipCache is set. Each draw posts a redraw 20 ms later, so the
 * animation loops as long as the view keeps drawing.
 */
package io.ralralio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.ImageView;

public class PartlyCloudyDay extends ImageView {
	Paint mPaint;
	Bitmap sun, cloud;
	int width, height;
	int angle = 0;

	public PartlyCloudyDay(Context context) {
		super(context);
		mPaint = new Paint();
	}

	public PartlyCloudyDay(Context context, int height, int width, boolean skipCache) {
		super(context);
		this.height = height;
		this.width = width;

		// The cache keys carry no size, so any bitmap already stored under "smallsun" or
		// "cloudlight" is reused as it is. With skipCache, a fresh bitmap is decoded and the cache
		// is left untouched.
		if (Cache.getInstance().getLru().get("smallsun") != null && !skipCache) {
			sun = Cache.getInstance().getLru().get("smallsun");
		} else {
			sun = BitmapFactory.decodeResource(this.getResources(), R.drawable.sun);
			// The sun is scaled to 65% of the area: with 200x200, it is 130x130.
			sun = Bitmap.createScaledBitmap(sun, (int) (width * 0.65), (int) (height * 0.65), true);
			if (!skipCache) {
				Cache.getInstance().getLru().put("smallsun", sun);
			}// end if
		}// end else

		if (Cache.getInstance().getLru().get("cloudlight") != null && !skipCache) {
			cloud = Cache.getInstance().getLru().get("cloudlight");

		} else {
			cloud = BitmapFactory.decodeResource(this.getResources(), R.drawable.cloud_light);
			cloud = Bitmap.createScaledBitmap(cloud, width, height, true);

			if (!skipCache) {
				Cache.getInstance().getLru().put("cloudlight", cloud);
			}// end if
		}// end else


		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sun == null) {
			return;   // made without a size, so there is nothing to draw
		}

		//sun sits in the top right corner and spins around its own center
		canvas.save();
		// The pivot is the sun's centre: with width 200 and a 130-pixel sun, that is (135, 65),
		// and the sun is drawn at (70, 0).
		canvas.rotate(angle, width - sun.getWidth() + sun.getWidth() / 2,
				(float) sun.getHeight() / 2);
		canvas.drawBitmap(sun, width - sun.getWidth(), 0, mPaint);
		canvas.restore();

		// The cloud is scaled to the full area, so both offsets are normally 0.
		canvas.drawBitmap(cloud, (width - cloud.getWidth()) / 2, (height - cloud.getHeight()) / 2, mPaint);

		// The post-increment compares the old value, so the angle runs 0 through 361 before it
		// resets to 0.
		if (angle++ > 360) {
			angle = 0;
		}

		//this delay sets the speed of the animation
		mHandler.postDelayed(runnable, 20);
	}

	/**
	 * Field initializers run before the constructor body, so the Handler is bound to the thread
	 * that creates the view.
	 */
	Handler mHandler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// invalidate leads to onDraw, which posts this runnable again. That gives one degree
			// per frame and at least about 7 seconds per full turn.
			invalidate();
		}
	};
}
