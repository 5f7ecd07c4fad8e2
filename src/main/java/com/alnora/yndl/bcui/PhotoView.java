package com.alnora.yndl.bcui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnora.yndl.beacon.iImageMapSpot;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.happytour.touch.PhotoViewAttacher;
import com.alnora.yndl.happytour.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The image-map guide (BcImageActivity): the guide picture beacon/base_map.jpg, zoomable, with the
 * spots of beacon/base_map.csv drawn on it at their pixel positions, the selected spot, the spots of
 * the chosen route and "my location". A tap on a spot reports it, a tap beside the spots reports null.
 */
public class PhotoView extends com.alnora.yndl.happytour.touch.PhotoView {

    public interface OnProcessListener {
        void onClick(iImageMapSpot spObj);
    }

    /** After the user moved the map, it goes back to the followed point after this time. */
    private static final long MAP_FOLLOW_DELAY = 10 * 1000;

    private OnProcessListener mOnProcessListener;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private boolean enabled = false;
    private int selectId = -1;
    private int selectType = -1;
    private final List<Integer> routeIdList = new ArrayList<>();
    private int myLocationX = -1;
    private int myLocationY = -1;
    private long lastTouchTimer = 0;

    private final Paint spotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float spotRadius;
    private final float touchRadius;

    private final Runnable followRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - lastTouchTimer < MAP_FOLLOW_DELAY) {
                postDelayed(this, MAP_FOLLOW_DELAY);
                return;
            }
            moveToFollowedPoint();
        }
    };

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spotRadius = DensityUtil.dip2px(context, 7);
        touchRadius = DensityUtil.dip2px(context, 24);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(DensityUtil.sp2px(context, 12));
        linePaint.setColor(Color.rgb(0x2e, 0x9b, 0x4f));
        linePaint.setStrokeWidth(DensityUtil.dip2px(context, 3));
        linePaint.setStyle(Paint.Style.STROKE);
        setZoomable(false);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                RectF rect = getDisplayRect();
                if (rect == null) {
                    reportClick(null);
                    return;
                }
                reportClick(findSpot(rect.left + x * rect.width(), rect.top + y * rect.height()));
            }
        });
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                reportClick(null);
            }
        });
    }

    public void setOnProcessListener(OnProcessListener listener) {
        mOnProcessListener = listener;
    }

    /** Size of the original guide picture: the pixel positions of the spots refer to it. */
    public void setImageSize(int w, int h) {
        imageWidth = w;
        imageHeight = h;
    }

    /** The map can be zoomed and moved from now on. */
    public void enable() {
        enabled = true;
        setZoomable(true);
        invalidate();
    }

    public void setSelectSpotIdType(int id, int type) {
        selectId = id;
        selectType = type;
        invalidate();
    }

    public void setRouteIdList(List<Integer> list) {
        routeIdList.clear();
        if (list != null) {
            routeIdList.addAll(list);
        }
        invalidate();
    }

    /** Shows "my location" at a pixel of the guide picture and moves the map there. */
    public void initMyLocation(int pixelX, int pixelY, boolean showMsgTips) {
        myLocationX = pixelX;
        myLocationY = pixelY;
        if (showMsgTips || System.currentTimeMillis() - lastTouchTimer >= MAP_FOLLOW_DELAY) {
            moveToMyLocation(pixelX, pixelY);
        }
        invalidate();
    }

    /** Shows "my location" at the spot last played (tagId is its tour id). */
    public void initMyLocation(int tagId) {
        iImageMapSpot spot = getSpotForTourId(tagId);
        if (spot == null) {
            return;
        }
        if (spot.getPixel_real_x() >= 0 && spot.getPixel_real_y() >= 0) {
            initMyLocation(spot.getPixel_real_x(), spot.getPixel_real_y(), true);
        } else {
            initMyLocation(spot.getPixel_x(), spot.getPixel_y(), true);
        }
    }

    /** Moves the map so that this pixel of the guide picture is in the middle of the view. */
    public void moveToMyLocation(int pixelX, int pixelY) {
        float[] pt = toViewPoint(pixelX, pixelY);
        if (pt == null) {
            return;
        }
        mAttacher.translate(getWidth() / 2f - pt[0], getHeight() / 2f - pt[1]);
        invalidate();
    }

    public void autoMoveToSelectSpot() {
        iImageMapSpot spot = getSelectSpot();
        if (spot != null) {
            moveToMyLocation(spot.getPixel_x(), spot.getPixel_y());
        }
    }

    /** Redraws the spots (their data or icons changed). */
    public void update() {
        invalidate();
    }

    /** Goes back to the followed point once the user has left the map alone for a while. */
    public void startMapTimer() {
        removeCallbacks(followRunnable);
        postDelayed(followRunnable, Math.max(0, MAP_FOLLOW_DELAY - (System.currentTimeMillis() - lastTouchTimer)));
    }

    /** Forgets the user's last move of the map, so that the map follows again at once. */
    public void resetMapTimer() {
        lastTouchTimer = 0;
        removeCallbacks(followRunnable);
        moveToFollowedPoint();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            lastTouchTimer = System.currentTimeMillis();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(followRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        List<iImageMapSpot> spots = FenceTool.getImageMapSpotList();
        // route line
        float[] last = null;
        for (int i = 0; i < routeIdList.size(); i++) {
            iImageMapSpot spot = getSpotForTourId(routeIdList.get(i));
            if (spot == null) {
                continue;
            }
            float[] pt = toViewPoint(spot.getPixel_x(), spot.getPixel_y());
            if (pt != null && last != null) {
                canvas.drawLine(last[0], last[1], pt[0], pt[1], linePaint);
            }
            last = pt;
        }
        for (int i = 0; i < spots.size(); i++) {
            iImageMapSpot spot = spots.get(i);
            if (!spot.isShowonscreen()) {
                continue;
            }
            float[] pt = toViewPoint(spot.getPixel_x(), spot.getPixel_y());
            if (pt == null) {
                continue;
            }
            boolean selected = spot.getSpotid() == selectId && spot.getSpottype() == selectType;
            if (selected) {
                spotPaint.setColor(Color.RED);
            } else if (routeIdList.contains(getTourId(spot))) {
                spotPaint.setColor(linePaint.getColor());
            } else {
                spotPaint.setColor(Color.rgb(0xf5, 0x8a, 0x1f));
            }
            canvas.drawCircle(pt[0], pt[1], selected ? spotRadius * 1.5f : spotRadius, spotPaint);
            ITourData td = spot.getSpTourData();
            if (td != null && td.getTourName() != null) {
                canvas.drawText(td.getTourName(), pt[0] + spotRadius * 1.5f, pt[1] + spotRadius / 2, textPaint);
            }
        }
        if (myLocationX >= 0 && myLocationY >= 0) {
            float[] pt = toViewPoint(myLocationX, myLocationY);
            if (pt != null) {
                spotPaint.setColor(Color.WHITE);
                canvas.drawCircle(pt[0], pt[1], spotRadius * 1.4f, spotPaint);
                spotPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
                canvas.drawCircle(pt[0], pt[1], spotRadius, spotPaint);
            }
        }
    }

    private void reportClick(iImageMapSpot spot) {
        if (mOnProcessListener != null) {
            mOnProcessListener.onClick(spot);
        }
    }

    private void moveToFollowedPoint() {
        if (myLocationX >= 0 && myLocationY >= 0) {
            moveToMyLocation(myLocationX, myLocationY);
        } else {
            autoMoveToSelectSpot();
        }
    }

    /** The nearest shown spot within touch distance of a view point, or null. */
    private iImageMapSpot findSpot(float x, float y) {
        List<iImageMapSpot> spots = FenceTool.getImageMapSpotList();
        iImageMapSpot found = null;
        double best = touchRadius;
        for (int i = 0; i < spots.size(); i++) {
            iImageMapSpot spot = spots.get(i);
            if (!spot.isShowonscreen()) {
                continue;
            }
            float[] pt = toViewPoint(spot.getPixel_x(), spot.getPixel_y());
            if (pt == null) {
                continue;
            }
            double d = Math.hypot(pt[0] - x, pt[1] - y);
            if (d <= best) {
                best = d;
                found = spot;
            }
        }
        return found;
    }

    private iImageMapSpot getSelectSpot() {
        List<iImageMapSpot> spots = FenceTool.getImageMapSpotList();
        for (int i = 0; i < spots.size(); i++) {
            iImageMapSpot spot = spots.get(i);
            if (spot.getSpotid() == selectId && spot.getSpottype() == selectType) {
                return spot;
            }
        }
        return null;
    }

    private iImageMapSpot getSpotForTourId(int tourId) {
        List<iImageMapSpot> spots = FenceTool.getImageMapSpotList();
        for (int i = 0; i < spots.size(); i++) {
            if (getTourId(spots.get(i)) == tourId) {
                return spots.get(i);
            }
        }
        return null;
    }

    private static int getTourId(iImageMapSpot spot) {
        return TourDataTool.getTourDataId(spot.getSpottype(), spot.getSpotid());
    }

    /** A pixel of the original guide picture as a point on the view. */
    private float[] toViewPoint(int pixelX, int pixelY) {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        float sx = imageWidth > 0 ? (float) d.getIntrinsicWidth() / imageWidth : 1f;
        float sy = imageHeight > 0 ? (float) d.getIntrinsicHeight() / imageHeight : 1f;
        float[] pt = new float[]{pixelX * sx, pixelY * sy};
        getDisplayMatrix().mapPoints(pt);
        return pt;
    }
}
