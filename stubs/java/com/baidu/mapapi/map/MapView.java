/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A view showing its BaiduMap: a plain background with the polylines and markers drawn through
 * the map's projection, in zIndex order. Children added with MapViewLayoutParams sit at their
 * map point and move with the map. A drag moves the centre; a tap (a touch that did not drag)
 * goes to OnMarkerClickListener when it is on a marker, else to OnMapClickListener with the point
 * under it.
 */
public class MapView extends ViewGroup {
    private static final int MARKER_RADIUS = 12;

    private final BaiduMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private boolean mPaused = false;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging = false;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMap = new BaiduMap(this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
        mPaused = false;
        refresh();
    }

    /** Stops redrawing until onResume. */
    public void onPause() {
        mPaused = true;
    }

    /** Drops the overlays and the added views. */
    public void onDestroy() {
        mMap.clear();
        removeAllViews();
    }

    void refresh() {
        if (!mPaused) {
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View tmpChild = getChildAt(i);
            if (tmpChild.getVisibility() != GONE) {
                measureChild(tmpChild, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View tmpChild = getChildAt(i);
            int tmpWidth = tmpChild.getMeasuredWidth();
            int tmpHeight = tmpChild.getMeasuredHeight();
            int tmpLeft = 0;
            int tmpTop = 0;
            ViewGroup.LayoutParams tmpParams = tmpChild.getLayoutParams();
            if (tmpParams instanceof MapViewLayoutParams && ((MapViewLayoutParams) tmpParams).mPosition != null) {
                Point tmpPoint = mMap.getProjection().toScreenLocation(((MapViewLayoutParams) tmpParams).mPosition);
                tmpLeft = tmpPoint.x - tmpWidth / 2;
                tmpTop = tmpPoint.y - tmpHeight;
            }
            tmpChild.layout(tmpLeft, tmpTop, tmpLeft + tmpWidth, tmpTop + tmpHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay tmpOverlay : sortedOverlays()) {
            if (tmpOverlay instanceof Polyline) {
                drawPolyline(canvas, (Polyline) tmpOverlay);
            } else if (tmpOverlay instanceof Marker && ((Marker) tmpOverlay).mPosition != null) {
                Marker tmpMarker = (Marker) tmpOverlay;
                Point tmpPoint = mMap.getProjection().toScreenLocation(tmpMarker.mPosition);
                Bitmap tmpBitmap = tmpMarker.mIcon == null ? null : tmpMarker.mIcon.mBitmap;
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    canvas.drawBitmap(tmpBitmap, tmpPoint.x - tmpBitmap.getWidth() / 2f, tmpPoint.y - tmpBitmap.getHeight(), null);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(0xFFE53935);
                    canvas.drawCircle(tmpPoint.x, tmpPoint.y - MARKER_RADIUS, MARKER_RADIUS, mPaint);
                }
            }
        }
    }

    private void drawPolyline(Canvas canvas, Polyline line) {
        if (line.mPoints == null || line.mPoints.size() < 2) {
            return;
        }
        Path tmpPath = new Path();
        for (int i = 0; i < line.mPoints.size(); i++) {
            Point tmpPoint = mMap.getProjection().toScreenLocation(line.mPoints.get(i));
            if (i == 0) {
                tmpPath.moveTo(tmpPoint.x, tmpPoint.y);
            } else {
                tmpPath.lineTo(tmpPoint.x, tmpPoint.y);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(line.mColor);
        mPaint.setStrokeWidth(line.mWidth);
        canvas.drawPath(tmpPath, mPaint);
    }

    private List<Overlay> sortedOverlays() {
        List<Overlay> tmpOverlays = new ArrayList<Overlay>(mMap.mOverlays);
        Collections.sort(tmpOverlays, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.mZIndex, b.mZIndex);
            }
        });
        return tmpOverlays;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = event.getX();
            mDownY = mLastY = event.getY();
            mDragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                mDragging = true;
            }
            if (mDragging) {
                // The point that was under the finger stays under it.
                Point tmpCentre = new Point(Math.round(getWidth() / 2f - (event.getX() - mLastX)),
                        Math.round(getHeight() / 2f - (event.getY() - mLastY)));
                mMap.setCenter(mMap.getProjection().fromScreenLocation(tmpCentre));
                mLastX = event.getX();
                mLastY = event.getY();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (!mDragging) {
                tap(event.getX(), event.getY());
            }
            mDragging = false;
            return true;
        // Pinches and other multi-finger gestures land here and do nothing, so touch never changes
        // the zoom level, unlike the real map, which zooms on a pinch.
        default:
            return true;
        }
    }

    private void tap(float x, float y) {
        Marker tmpHit = markerAt(x, y);
        if (tmpHit != null && mMap.mMarkerClickListener != null) {
            mMap.mMarkerClickListener.onMarkerClick(tmpHit);
        } else if (tmpHit == null && mMap.mMapClickListener != null) {
            mMap.mMapClickListener.onMapClick(mMap.getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /** The topmost marker whose drawn image (or default mark) holds the point, widened by the touch slop. */
    private Marker markerAt(float x, float y) {
        List<Overlay> tmpOverlays = sortedOverlays();
        for (int i = tmpOverlays.size() - 1; i >= 0; i--) {
            if (!(tmpOverlays.get(i) instanceof Marker)) {
                continue;
            }
            Marker tmpMarker = (Marker) tmpOverlays.get(i);
            if (tmpMarker.mPosition == null) {
                continue;
            }
            Point tmpPoint = mMap.getProjection().toScreenLocation(tmpMarker.mPosition);
            Bitmap tmpBitmap = tmpMarker.mIcon == null ? null : tmpMarker.mIcon.mBitmap;
            boolean tmpHasIcon = tmpBitmap != null && !tmpBitmap.isRecycled();
            int tmpHalfWidth = tmpHasIcon ? tmpBitmap.getWidth() / 2 : MARKER_RADIUS;
            int tmpHeight = tmpHasIcon ? tmpBitmap.getHeight() : 2 * MARKER_RADIUS;
            if (x >= tmpPoint.x - tmpHalfWidth - mTouchSlop && x <= tmpPoint.x + tmpHalfWidth + mTouchSlop
                    && y >= tmpPoint.y - tmpHeight - mTouchSlop && y <= tmpPoint.y + mTouchSlop) {
                return tmpMarker;
            }
        }
        return null;
    }
}
