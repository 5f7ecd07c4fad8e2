package com.alnora.yndl.newmodule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 遮罩文字、图片等View,带生成动画效果
 */
public class MaskView extends View {
    private int          duration = 300;
    private int          loop     = duration / 10;
    private Paint        paint;
    private Paint        paintInner;
    private boolean      showAnim;
    private WeakHandler  handler;
    private float        progress;
    private float        max;
    private Timer        timer;
    private long         startTime;
    private int          loopTime;
    private float        prevProgress;

    public MaskView(Context context) {
        super(context);
        init();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setProgress(float progress, float max, boolean showAnim) {
        prevProgress = this.progress;
        this.max = max;
        this.progress = progress;
        if (showAnim) {
            if (loopTime != 0) {
                //有正在动画,不再播放新的动画
                this.showAnim = false;
            } else {
                this.showAnim = true;
            }
        } else {
            this.showAnim = false;
        }
        postDraw();
    }


    private void init() {
        //指定遮罩画笔颜色等信息
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setARGB(150, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        //指定遮罩画笔颜色等信息
        paintInner = new Paint();
        paintInner.setAntiAlias(true);
        paintInner.setARGB(200, 0, 0, 0);
        paintInner.setStyle(Paint.Style.FILL);
        //指定异步handler等信息
        handler = new WeakHandler(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            postDraw();
        }
    }

    //遮罩矩形实时绘制
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (max > 0) {
            //横向比例
            float progressWidth = (getRight() - getLeft()) * (progress / max);
            if (showAnim) {
                //动画处理
                float prevProgressWidth = (getRight() - getLeft()) * (prevProgress / max);
                float waitProgressWidth  = progressWidth - prevProgressWidth;
                int looptimes = loopTime == 0 ? loop : loopTime;
                float animProgressWidth = prevProgressWidth + (waitProgressWidth / loop * looptimes);
                canvas.drawRect(animProgressWidth, getTop(), getRight(), getBottom(), paint);
            }else {
                canvas.drawRect(progressWidth, getTop(), getRight(), getBottom(), paint);
            }
        }
    }

    private void postDraw() {
        if (timer != null) {
            try {
                //动画正在执行，将其取消,对应timer.schedule
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //对应两种刷新方式postDraw对应onLayout, showAnim对应动态画
        loopTime = 0;
        if (showAnim) {//遮罩动画产生
            timer = new Timer();                 //定时器
            startTime = System.currentTimeMillis();
            timer.schedule(new TimerTask() {     //定时时间
                @Override
                public void run() {
                    handler.sendEmptyMessage(loopTime);//定时后处理异步事件
                    loopTime++;
                    if ((System.currentTimeMillis() - startTime >= duration) || loopTime >= loop) {
                        timer.cancel();
                        timer = null;
                        startTime = 0;
                        loopTime = 0; //进度条动画寿命结束
                    }
                }

            }, 0, duration / loop);//立即执行TimerTask，循环间隔为duration / loop毫秒
        }else {   //遮罩只绘制
            invalidate(); //刷新
        }
    }

    static class WeakHandler extends Handler {
        WeakReference<MaskView> maskViewWeakReference;

        WeakHandler(MaskView maskView) {
            maskViewWeakReference = new WeakReference<>(maskView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (maskViewWeakReference.get() != null) {
                maskViewWeakReference.get().invalidate(); //触发刷新
            }
        }
    }
}
