/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), a library that is not to be
 * had here. It is a plain, empty View usable from a layout XML: it loads nothing and shows nothing.
 * With wrap_content it measures to zero size, so it takes no room in a layout.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends plain View, whereas the library's AdView is a ViewGroup that holds the ad.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing visible: there is no ad service here. */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero unless the layout fixes an exact size.
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
