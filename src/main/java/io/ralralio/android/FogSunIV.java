/*
 * Animates a fog weather icon: a cloud bitmap drawn centred, with a fog-line bitmap moving back
 * and forth along each of three horizontal paths at different heights while each line's alpha
 * rises and falls. The sized constructor fetches or decodes the bitmaps, builds the three paths
 * with their PathMeasures and sets the starting alphas. Each onDraw advances every position and
 * alpha by one step, then posts a Runnable that invalidates the view 20 ms later, so each draw
 * schedules the next.
 */
package io.ralralio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.widget.ImageView;

public class FogSunIV extends ImageView {
    Bitmap fogLine;
    Bitmap cloud;
    int width;
    int height;


    int angle = 0;
    Paint mPaint=new Paint();
    Paint mPaint1, mPaint2, mPaint3;
    /**
     * Progress along each path in hundredths of its length, from 0 to 100; the different starting
     * values keep the three fog lines apart.
     */
    float curr1 = 0.0f, curr2 = 40.0f, curr3 = 20.0f;
    PathMeasure pm1, pm2, pm3;
    float len = 0.0f;
    Path path1, path2, path3;
    float[] tan = new float[2];
    float[] pts = new float[10];

    /**
     * Whether each paint's alpha is currently rising; setinc sets it to true at 80 and false at
     * 250.
     */
    boolean inc1 = true, inc2 = true, inc3=true;

    Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public FogSunIV(Context context) {
        super(context);
    }

    /**
     * With skipCache false, both scaled bitmaps are taken from and stored in the shared cache
     * under fixed keys, so every instance reuses the first instance's sizes; skipCache true always
     * decodes and scales anew without caching.
     */
    public FogSunIV(Context context, int h, int w, boolean skipCache) {
        super(context);
        height = h;
        width = w;

        // The fog line is 5.6% as tall as the view is wide, for example 56 px for a 1000 px width.
        int fogLineHeight = (int) (width * 0.056);

        if(Cache.getInstance().getLru().get("fogline")!= null && !skipCache)
            fogLine = Cache.getInstance().getLru().get("fogline");
        else {
            fogLine = BitmapFactory.decodeResource(getResources(), R.drawable.fog_line);
            fogLine = Bitmap.createScaledBitmap(fogLine, width, fogLineHeight, true);
            if(!skipCache)
               Cache.getInstance().getLru().put("fogline", fogLine);
        }
        mPaint=new Paint();
        mPaint.setAntiAlias(true);
        mPaint1=new Paint();
        mPaint1.setAntiAlias(true);
        mPaint2=new Paint();
        mPaint2.setAntiAlias(true);
        mPaint3=new Paint();
        mPaint3.setAntiAlias(true);

        if(Cache.getInstance().getLru().get("cloudfog")!= null && !skipCache)
            cloud = Cache.getInstance().getLru().get("cloudfog");

        else {
            cloud = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_fog);
            cloud = Bitmap.createScaledBitmap(cloud, width, height, true);
            if(!skipCache)
               Cache.getInstance().getLru().put("cloudfog", cloud);
        }

        path1 = new Path();
        path2 = new Path();
        path3 = new Path();

        // Each path starts at the centre, goes left to 0.43 of the width, right to 0.63, then back
        // to 0.5, at about 59%, 68% and 77% of the height.
        path1.moveTo(width/2, (float) (height/1.7));
        path2.moveTo(width/2, (float) (height/(1.468)));
        path3.moveTo(width/2, (float) (height/(1.3)));

        path1.lineTo((float) (0.43*width), (float) (height/1.7));
        path2.lineTo((float) (0.43*width), (float) (height/(1.468)));
        path3.lineTo((float) (0.43*width), (float) (height/(1.3)));

        path1.lineTo((float) (0.63*width), (float) (height/1.7));
        path1.lineTo((float) (0.5*width), (float) (height/1.7));
        path2.lineTo((float) (0.63*width), (float) (height/(1.468)));
        path2.lineTo((float) (0.5*width), (float) (height/(1.468)));
        path3.lineTo((float) (0.63*width), (float) (height/(1.3)));
        path3.lineTo((float) (0.5*width), (float) (height/(1.3)));

        mPaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));

        pm1=new PathMeasure (path1, false);
        pm2=new PathMeasure (path2, false);
        pm3=new PathMeasure (path3, false);

        // One hundredth of the path length, so len * curr maps 0..100 onto the path: for width
        // 1000 the path is 70 + 200 + 130 = 400 px, len is 4, and curr 40 lands 160 px in, at x
        // 520 on the rightward leg.
        len=pm1.getLength()/100.0f;

        // The starting alphas differ so the lines fade out of step; values below 80 climb until
        // they reach the 80 to 250 cycle.
        mPaint1.setAlpha(60);
        mPaint2.setAlpha(150);
        mPaint3.setAlpha(40);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cloud == null) {
            return;   // made without a size, so there is nothing to draw
        }
        canvas.save();
        canvas.drawBitmap(cloud, (width - cloud.getWidth()) / 2, (height - cloud.getHeight()) / 2,mPaint);



        inc1 = setinc(mPaint1.getAlpha(), inc1);
        inc2 = setinc(mPaint2.getAlpha(), inc2);
        inc3 = setinc(mPaint3.getAlpha(), inc3);

        mPaint1.setAlpha(setval(mPaint1.getAlpha(), inc1));
        mPaint2.setAlpha(setval(mPaint2.getAlpha(), inc2));
        mPaint3.setAlpha(setval(mPaint3.getAlpha(), inc3));


        // Writes the point at the current distance into pts[0] and pts[1], and the bitmap is drawn
        // centred on it.
        pm1.getPosTan(len * curr1, pts, tan);
        canvas.drawBitmap(fogLine, pts[0]-(fogLine.getWidth()/2), pts[1]-(fogLine.getHeight()/2),mPaint1);
        pm2.getPosTan(len * curr2, pts, tan);
        canvas.drawBitmap(fogLine, pts[0]-(fogLine.getWidth()/2), pts[1]-(fogLine.getHeight()/2),mPaint2);
        pm3.getPosTan(len * curr3, pts, tan);
        canvas.drawBitmap(fogLine, pts[0]-(fogLine.getWidth()/2), pts[1]-(fogLine.getHeight()/2),mPaint3);
        // Each frame moves 0.2 hundredths, so one pass along a path takes about 500 frames.
        curr1=(float) (curr1+0.2);
        curr2 =(float) (curr2+0.2);
        curr3 =(float) (curr3+0.2);
        curr1=check(curr1);
        curr2=check(curr2);
        curr3=check(curr3);


        if (angle++ > 360)
            angle=0;

        // Each draw posts one callback, so the view redraws about every 20 ms for as long as it
        // keeps drawing.
        mHandler.postDelayed(runnable, 20);


    }

    private int setval(int alpha, boolean inc) {
        if (inc)
            return alpha+1;
        else
            return alpha-1;
    }

    float check(float c1)
    {
        // With steps of 0.2, some value always falls between 99.7 and 100, so progress wraps to 0
        // there and never runs past the end.
        return c1 > 99.7 && c1<100.0 ? 0f:c1;
    }

    boolean setinc(int alpha, boolean inc) {
        // Direction changes only at the exact bounds; with steps of 1, a rising or falling alpha
        // always reaches them.
        if (alpha==80)
            return true;
        if (alpha==250)
            return false;

        return inc;
    }
}
