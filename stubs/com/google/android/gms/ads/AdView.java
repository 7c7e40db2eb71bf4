// Stand-in for the ad service's banner view: a plain, empty View of the banner's size that a
// layout can hold; it loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The unit id is dropped and loadAd does nothing, whereas the library's view requests and
     * shows an ad.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        if (this.adSize == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(Math.round(this.adSize.width * density), Math.round(this.adSize.height * density));
        }
    }
}
