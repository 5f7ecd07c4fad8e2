/*
 * A Spinner that, during construction, reads its background and, from API 16 on, its dropdown
 * popup background from the attributes in TINT_ATTRS, resolved against the layout attributes and
 * the default style, then recycles the styled array.
 */
package com.alnora.yndl.total.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.alnora.yndl.R;

public class TintSpinner extends Spinner {
	
	
	/**
	 * Order matters: index 0 supplies the spinner background and index 1 the popup background in
	 * the constructor.
	 */
	private static final int[] TINT_ATTRS = {
		android.R.attr.background, 
		R.attr.colorPrimary
	};

    public TintSpinner(Context context) {
        this(context, null);
    }

    public TintSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }
    
    @SuppressLint("NewApi")
	public TintSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(context, attrs, TINT_ATTRS,
                defStyleAttr, 0);
        setBackgroundDrawable(typedArray.getDrawable(0));
        
        // setPopupBackgroundDrawable only exists from API 16, hence the version check; the popup
        // keeps its current background when colorPrimary has no value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (typedArray.hasValue(1)) {
                setPopupBackgroundDrawable(typedArray.getDrawable(1));
            }
        }
        typedArray.recycle();
    }
}
