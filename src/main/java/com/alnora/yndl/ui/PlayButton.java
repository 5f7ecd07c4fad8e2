/*
 * A Button whose background cycles through four frames while playing and otherwise shows one idle
 * image. A Timer thread sends message 1 every 300 ms to a Handler, which runs setDrawable on the
 * thread that built the view. The timer starts in init, stops on detach, and is rebuilt on attach
 * only after such a stop. play sets whether frames animate, and isChangeDrawable sets whether the
 * idle image is reapplied on each tick.
 */
package com.alnora.yndl.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.alnora.yndl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayButton extends Button
{

	@SuppressLint("NewApi")
	public PlayButton(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public PlayButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	public PlayButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PlayButton(Context context)
	{
		super(context);
		init();
	}

	private List<Drawable> drawableList;
	private Timer timer;
	private TimerTask timerTask;
	private int notPlayRSID;
	private boolean isPlaying;
	/**
	 * Read on every tick while not playing; if false, the last shown background is left in place.
	 */
	public boolean isChangeDrawable = false;

	/**
	 * Bound to the Looper of the constructing thread, so timer ticks reach setDrawable there
	 * instead of on the Timer thread.
	 */
	private Handler Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				setDrawable();
			}
		}
	};

	private int now_position = -1;

	private void init()
	{
		Drawable drawable1 = getContext().getResources().getDrawable(
				R.drawable.icon_play_1);
		Drawable drawable2 = getContext().getResources().getDrawable(
				R.drawable.icon_play_2);
		Drawable drawable3 = getContext().getResources().getDrawable(
				R.drawable.icon_play_3);
		Drawable drawable4 = getContext().getResources().getDrawable(
				R.drawable.icon_play_4);
		drawableList = new ArrayList<Drawable>();
		drawableList.add(drawable1);
		drawableList.add(drawable2);
		drawableList.add(drawable3);
		drawableList.add(drawable4);
		notPlayRSID = R.drawable.btn_playhistory;

		timer = new Timer();
		timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Handler.sendEmptyMessage(1);
			}
		};

		this.setBackgroundResource(notPlayRSID);
		now_position = 0;
		isPlaying = false;
		// No initial delay and a 300 ms period, so the background can change about three times a
		// second.
		timer.schedule(timerTask, 0, 300);
	}

	public void play(boolean b)
	{
		this.isPlaying = b;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// A cancelled Timer cannot be rescheduled, so after detach a new Timer and TimerTask are
		// built; on first attach the timer from init is kept.
		if (timer == null)
		{
			timer = new Timer();
			timerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					Handler.sendEmptyMessage(1);
				}
			};
			timer.schedule(timerTask, 0, 300);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (timer != null)
		{
			timer.cancel();
			timer = null;
			timerTask = null;
		}
		// Drops ticks already queued so none reach setDrawable after detach.
		Handler.removeMessages(1);
	}

	@SuppressLint("NewApi")
	private void setDrawable()
	{
		// A non-visible view skips the whole tick, so the frame index does not advance while
		// hidden.
		if (this.getVisibility() != View.VISIBLE)
		{
			return;
		}

		// With four frames, position 3 gives 4 - 3 == 1 and wraps to 0; the first tick moves 0 to
		// 1, giving the cycle 1,2,3,0.
		if (drawableList.size() - now_position == 1)
		{
			now_position = 0;
		}
		else
		{
			now_position++;
		}

		// The index advances even when not playing, so resuming starts from wherever the cycle
		// reached.
		if (isPlaying)
			this.setBackgroundDrawable(drawableList.get(now_position));

		else if (isChangeDrawable)
		{
			this.setBackgroundResource(this.notPlayRSID);
		}

	}
}
