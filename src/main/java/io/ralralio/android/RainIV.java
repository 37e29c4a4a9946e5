/*
 * Draws an animated rain icon: a cloud bitmap with three drops sliding down three dashed vertical
 * lines beneath it, each drop fading in and out. The sizing constructor scales the bitmaps or
 * takes them from the shared cache, then builds the three paths and their measures. Each onDraw
 * places the drops by their step counters, draws the cloud and lines, and posts a redraw 20 ms
 * later, so the view keeps animating while it is drawn.
 */
package io.ralralio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.widget.ImageView;

public class RainIV extends ImageView{

    int width, height;
    Bitmap drop, cloud;
    Paint  mPaint = new Paint();
    Paint mPaint1, mPaint2, mPaint3;
    Path path1,path2,path3;
    PathMeasure pm1,pm2,pm3;
    int angle = 0;
    /**
     * Step counters running from 0 to 99, one per drop; starting them 25 apart staggers the three
     * drops along their paths.
     */
    float curr1=0,curr2=50,curr3=25;
    /**
     * Distance moved per step: one hundredth of a path's length.
     */
    float len = 0.0f;
    float[] tan = new float[2];
    float[] pts = new float[10];
    Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            invalidate();

        }
    };

    public RainIV(Context context) {
        super(context);
    }

    /**
     * Takes height before width.
     */
    public RainIV(Context context, int tmpHeight, int tmpWidth, boolean skipCache) {
        super(context);
        height = tmpHeight;
        width = tmpWidth;

        // Scaled bitmaps are shared through the cache unless skipCache is set, so the first
        // size cached is reused for all later sizes.
        if (Cache.getInstance().getLru().get("dropsmall") != null && !skipCache) {

            drop = Cache.getInstance().getLru().get("dropsmall");

        } else {

            drop = BitmapFactory.decodeResource(getResources(), R.drawable.drop_small);
            // The drop is scaled to 10% of the width and about 12.15% of the width in height; for
            // example, width 200 gives 20×24 pixels.
            drop = Bitmap.createScaledBitmap(drop, (int)(width * .1), (int)(width * .121518987), true);


            if ( !skipCache ) {
                // Add the Bitmap to the cache
                Cache.getInstance().getLru().put("dropsmall", drop);
            }

        }

        if (Cache.getInstance().getLru().get("cloudopen") != null && !skipCache) {

            cloud = Cache.getInstance().getLru().get("cloudopen");

        } else {
            cloud = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_open);
            cloud = Bitmap.createScaledBitmap(cloud, width, height, true);

            if ( !skipCache ) {
                // Add the Bitmap to the cache
                Cache.getInstance().getLru().put("cloudopen", cloud);
            }

        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPaint1 = new Paint();
        mPaint1.setAntiAlias(true);

        mPaint2 = new Paint();
        mPaint2.setAntiAlias(true);

        mPaint3 = new Paint();
        mPaint3.setAntiAlias(true);

        path1 = new Path();
        path2 = new Path();
        path3 = new Path();

        // Each path is a vertical line from half height to the bottom, at x = width/3 (integer
        // division), width/2.08 and 0.66 × width.
        path1.moveTo(width/3,height/2);
        path2.moveTo((float)(width/2.08),height/2);
        path3.moveTo((float)(width * .66),height/2);

        path1.lineTo(width/3,height);
        path2.lineTo((float)(width/2.08),height);
        path3.lineTo((float)(width * .66),height);

        mPaint.setPathEffect(new DashPathEffect(new float[]{10,10},0));

        pm1 = new PathMeasure(path1,false);
        pm2 = new PathMeasure(path2,false);
        pm3 = new PathMeasure(path3,false);

        // All three paths have the same length, height/2, so one step size serves all of them;
        // height 400 gives 200/100 = 2 pixels per step.
        len = pm1.getLength()/100;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drop == null) {
            return;   // made without a size, so there is nothing to draw
        }

        // Alpha is taken from each counter before it advances, so a drop fades in over the upper
        // half of its path and out over the lower half.
        mPaint1.setAlpha(setval(curr1));
        mPaint2.setAlpha(setval(curr2));
        mPaint3.setAlpha(setval(curr3));

        // The post-increment places the drop at the old step and then advances it; the drop bitmap
        // is centred on that point.
        pm1.getPosTan(len*(curr1++),pts,tan);
        canvas.drawBitmap(drop,pts[0] - drop.getWidth() / 2,pts[1] - drop.getHeight() / 2,mPaint1);

        pm2.getPosTan(len*(curr2++),pts,tan);
        canvas.drawBitmap(drop,pts[0] - drop.getWidth() / 2,pts[1] - drop.getHeight() / 2,mPaint2);

        pm3.getPosTan(len*(curr3++),pts,tan);
        canvas.drawBitmap(drop,pts[0] - drop.getWidth() / 2,pts[1] - drop.getHeight() / 2,mPaint3);

        // draw cloud
        canvas.drawBitmap(cloud, (width - cloud.getWidth())/2, (height - cloud.getHeight())/2,mPaint);

        // A counter that has just reached 100 wraps to 0, so positions cycle through steps 0 to
        // 99.
        curr1 = check(curr1);
        curr2 = check(curr2);
        curr3 = check(curr3);

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 0.15% of the height; for example, height 400 gives 0.6 pixels.
        mPaint.setStrokeWidth((float)(height * 0.0015));

        // The lines use the white dashed stroke set up in mPaint.
        canvas.drawPath(path1,mPaint);
        canvas.drawPath(path2,mPaint);
        canvas.drawPath(path3,mPaint);

        if(angle++ >360) angle = 0;

        // Each frame schedules the next invalidate 20 ms later, about 50 frames a second, for as
        // long as onDraw keeps being called.
        mHandler.postDelayed(runnable,20);

    }

    float check(float curr){
        if(curr == 100) return 0;
        else return curr;
    }

    private int setval(float curr){

        // Rises linearly from 0 to 255 over steps 0 to 50, then falls back: 25 gives 127, 50 gives
        // 255 and 75 gives 127.
        if(curr <=50) {
            return (int)(curr * 5.1);
        } else {
            return (int)((100-curr) * 5.1);
        }
    }

}
