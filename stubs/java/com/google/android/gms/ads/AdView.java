// Stand-in for the Google Mobile Ads banner: a plain coloured placeholder 50dp high; no network.
// It loads once it is on screen (after the first layout pass), as a network ad arrives later.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public static final int PLACEHOLDER_COLOR = 0xFFCCCCCC;

    private final int bannerHeight;
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        bannerHeight = Math.round(50 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight(bannerHeight);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) throw new IllegalStateException("setAdUnitId must be called before loadAd");
        post(() -> {
            setBackgroundColor(PLACEHOLDER_COLOR);
            if (listener != null) listener.onAdLoaded();
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always 50dp here, whatever the layout asks; Google's AdView takes its size
        // from setAdSize.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY));
    }
}
