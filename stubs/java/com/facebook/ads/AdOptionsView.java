// Stand-in for the ad service SDK (com.facebook.ads), which is not rebuilt here: it sends nothing
// anywhere and answers every request with a plain placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/** The AdChoices mark: a small blue square. */
public class AdOptionsView extends View {

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout nativeAdLayout) {
        super(context);
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        setBackgroundColor(Color.rgb(33, 150, 243));
    }
}
