/*
 * Shows a bottom-docked menu dialog whose entries do not act on their own click. A click only
 * records which entry was pressed in onPress and dismisses the dialog. The dismiss listener then
 * calls the callback registered for that entry, so each callback runs after the dialog has closed.
 * Callbacks are read at dismiss time, so they can be set before or after the dialog is shown.
 */
package com.alnora.yndl.newmainactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnora.yndl.R;

public class MoreDialog extends Dialog implements View.OnClickListener
{
	private Button btn_set;
	private Button btn_more;
	private LinearLayout ll_article;
	private LinearLayout ll_brief;
	private LinearLayout ll_spot;
	private LinearLayout ll_showfoot;

	private Activity aty;
	private boolean isChina;

	/**
	 * Codes stored in onPress to tell the dismiss listener which entry closed the dialog; 0 means
	 * none.
	 */
	private final int brief = 1, spot = 2, article = 3, showfoot = 4,
			more = 5, set = 6;
	private int onPress = 0;

	private View.OnClickListener onBrief;
	private View.OnClickListener onSpot;
	private View.OnClickListener onArticle;
	private View.OnClickListener onShowFoot;
	private View.OnClickListener onMore;
	private View.OnClickListener onSet;

	public MoreDialog(Activity context, boolean isChina)
	{
		super(context, R.style.more_dialog_style);
		this.aty = context;
		this.isChina = isChina;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_more);

		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wl = window.getAttributes();

		DisplayMetrics outMetrics = new DisplayMetrics();
		aty.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The width is the screen width minus an 8dp margin on each side; for example, 1080px at
		// density 3.0 gives 1080 - 24*2 = 1032px.
		wl.width = outMetrics.widthPixels - Dp2Px(aty, 8f) * 2;

		window.setAttributes(wl);

		ll_brief = (LinearLayout) findViewById(R.id.ll_brief);
		ll_spot = (LinearLayout) findViewById(R.id.ll_spot);
		ll_article = (LinearLayout) findViewById(R.id.ll_article);
		ll_showfoot = (LinearLayout) findViewById(R.id.ll_showfoot);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_set = (Button) findViewById(R.id.btn_set);

		ll_brief.setOnClickListener(this);
		ll_spot.setOnClickListener(this);
		ll_article.setOnClickListener(this);
		ll_showfoot.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_set.setOnClickListener(this);

		this.setOnDismissListener(new OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// A dismiss that does not come through onClick, such as back or an outside touch,
				// leaves onPress at 0, so no callback fires.
				switch(onPress)
				{
				case brief:
					if (onBrief != null)
						onBrief.onClick(ll_brief);
					break;
				case spot:
					if (onSpot != null)
						onSpot.onClick(ll_spot);
					break;
				case article:
					if (onArticle != null)
						onArticle.onClick(ll_article);
					break;
				case showfoot:
					if (onShowFoot != null)
						onShowFoot.onClick(ll_showfoot);
					break;
				case more:
					if (onMore != null)
						onMore.onClick(btn_more);
					break;
				case set:
					if (onSet != null)
						onSet.onClick(btn_set);
					break;

				default:
					break;
				}

				// 状态复位
				onPress = 0;
			}
		});

		// The article entry is hidden even though its click handling stays wired.
		ll_article.setVisibility(View.GONE);
	}

	public void setOnBriefOnClickListener(View.OnClickListener onClickListener)
	{
		onBrief = onClickListener;
	}

	public void setOnSpotOnClickListener(View.OnClickListener onClickListener)
	{
		onSpot = onClickListener;
	}

	public void setOnArticleOnClickListener(View.OnClickListener onClickListener)
	{
		onArticle = onClickListener;
	}

	public void setOnShowFootOnClickListener(View.OnClickListener onClickListener)
	{
		onShowFoot = onClickListener;
	}

	public void setOnMoreOnClickListener(View.OnClickListener onClickListener)
	{
		onMore = onClickListener;
	}

	public void setOnSetOnClickListener(View.OnClickListener onClickListener)
	{
		onSet = onClickListener;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.ll_brief:
			onPress = brief;
			break;
		case R.id.ll_spot:
			onPress = spot;
			break;
		case R.id.ll_article:
			onPress = article;
			break;
		case R.id.ll_showfoot:
			onPress = showfoot;
			break;
		case R.id.btn_more:
			onPress = more;
			break;
		case R.id.btn_set:
			onPress = set;
			break;
		}
		// The callback is not called here; dismiss triggers the listener set in onCreate, which
		// dispatches on onPress.
		this.dismiss();
	}

	private int Dp2Px(Context context, float dp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

}
