/*
 * Draws a partly cloudy night icon as a still picture: a small moon near the upper right and a
 * dark cloud centred over the area. Both bitmaps are scaled to the width and height passed in and
 * shared through the Cache LRU under "smallmoon" and "cloudblack" unless skipCache is set. A view
 * made with the context-only constructor has no bitmaps and draws nothing of its own.
 */
package io.ralralio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class PartlyCloudyIVn extends ImageView {
	Paint mPaint;
	Bitmap moon, cloud;
	int width, height;
	int angle = 0;

	public PartlyCloudyIVn(Context context) {
		super(context);
		mPaint = new Paint();
	}

	public PartlyCloudyIVn(Context context, int height, int width, boolean skipCache) {
		super(context);
		this.height = height;
		this.width = width;
		if (Cache.getInstance().getLru().get("smallmoon") != null && !skipCache) {
			moon = Cache.getInstance().getLru().get("smallmoon");
		} else {
			moon = BitmapFactory.decodeResource(this.getResources(), R.drawable.moon);
			// The moon is scaled to 35% of the area: with 200x200, it is 70x70.
			moon = Bitmap.createScaledBitmap(moon, (int) (width * 0.35), (int) (height * 0.35), true);
			if (!skipCache) {
				Cache.getInstance().getLru().put("smallmoon", moon);
			}// end if
		}// end else
		if (Cache.getInstance().getLru().get("cloudblack") != null && !skipCache) {
			cloud = Cache.getInstance().getLru().get("cloudblack");

		} else {
			cloud = BitmapFactory.decodeResource(this.getResources(), R.drawable.cloud_black);
			cloud = Bitmap.createScaledBitmap(cloud, width, height, true);
			if (!skipCache) {
				Cache.getInstance().getLru().put("cloudblack", cloud);
			}// end if
		}// end else
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (moon == null) {
			return;   // made without a size, so there is nothing to draw
		}
		// With width 200 and a 70-pixel moon, it is drawn at x = 200 - 91 = 109 and y = 24.5.
		canvas.drawBitmap(moon, (float) width - (float) (moon.getWidth() * 1.3), (float) (moon.getHeight() * 0.35), mPaint);
		canvas.drawBitmap(cloud, (width - cloud.getWidth()) / 2, (height - cloud.getHeight()) / 2, mPaint);
	}
}
