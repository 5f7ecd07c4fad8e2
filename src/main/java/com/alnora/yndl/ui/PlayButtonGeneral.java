package com.alnora.yndl.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 通用播放按钮：即 PlayButton(播放时轮换动画图标, isChangeDrawable 为 true 时恢复未播放图标)
 */
public class PlayButtonGeneral extends PlayButton
{
	public PlayButtonGeneral(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public PlayButtonGeneral(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PlayButtonGeneral(Context context)
	{
		super(context);
	}
}
