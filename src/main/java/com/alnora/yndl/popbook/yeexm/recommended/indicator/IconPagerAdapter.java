package com.alnora.yndl.popbook.yeexm.recommended.indicator;

public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    
    int getRealCount();
}
