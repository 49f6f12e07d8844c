// Stand-in for AMap's MapView (the real one renders through native GL libraries that can't run on the JVM): a plain view that draws the camera centre as text and the my-location fix as a dot, placed by a Web Mercator projection at the camera zoom; no tiles are drawn or fetched.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    static final float DEFAULT_ZOOM = 10;
    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";

    private final AMap mMap = new AMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(0xffe6ecd9);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (camera != null && camera.length == 3) {
            mMap.mCamera = new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2], 0, 0);
        }
    }

    public AMap getMap() {
        return mMap;
    }

    // Nothing is rendered between frames, so there is nothing to pause or resume.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = mMap.mCamera;
        if (c != null && c.target != null) {
            outState.putDoubleArray(STATE_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom});
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        CameraPosition c = mMap.mCamera;
        mPaint.setColor(0xff555555);
        if (c == null || c.target == null) {
            canvas.drawText("地图", cx, cy, mPaint);
            return;
        }
        canvas.drawText(String.format("%.6f, %.6f", c.target.latitude, c.target.longitude),
                cx, getHeight() - mPaint.getTextSize(), mPaint);
        Location me = mMap.mMyLocation;
        if (me != null) {
            double world = 256 * getResources().getDisplayMetrics().density * Math.pow(2, c.zoom);
            float x = cx + (float) ((mercatorX(me.getLongitude()) - mercatorX(c.target.longitude)) * world);
            float y = cy + (float) ((mercatorY(me.getLatitude()) - mercatorY(c.target.latitude)) * world);
            float r = 8 * getResources().getDisplayMetrics().density;
            mPaint.setColor(0xffffffff);
            canvas.drawCircle(x, y, r + r / 3, mPaint);
            mPaint.setColor(0xff1e88e5);
            canvas.drawCircle(x, y, r, mPaint);
        }
    }

    /** Longitude as a fraction of the world's width. */
    private static double mercatorX(double lng) {
        return (lng + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, from the top. */
    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
