/*
 * Builds a view that holds one AdMob ad: getView inflates ad_layout, creates a new AdView inside
 * its RelativeLayout, sizes it by type, and starts loading the ad for the stored unit id. When a
 * delegate is given, it is told the outcome: processFinish(true) once the ad loads, or
 * processError if loading fails.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.sellanix.scorebox.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdsAdapter {

    RelativeLayout rLay;
    AdView adView;
    Activity context;
    String adId;
    int type;
    public AsyncResponse delegate = null;


    /**
     * Receives the result of the ad request started in getView, on the listener's callback after
     * the load ends.
     */
    public interface AsyncResponse {
        void processFinish(boolean result);

        void processError();
    }


    public AdsAdapter(Activity context, String adId, int type, AsyncResponse delegate) {
        this.context = context;
        this.adId = adId;
        this.type = type;
        this.delegate = delegate;
    }


    /**
     * Each call creates a new AdView and sends a new request, so calling it twice loads two ads.
     */
    public View getView() {
        View rowView = context.getLayoutInflater().inflate(R.layout.ad_layout, null, true);
        rLay = (RelativeLayout) rowView.findViewById(R.id.r_adView);
        adView = new AdView(rowView.getContext());
        // Type 1 gives a banner and type 2 a medium rectangle; any other value leaves the size
        // unset.
        if (type == 1) adView.setAdSize(AdSize.BANNER);
        else if (type == 2) adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adId);

        final AdRequest adRequest = new AdRequest.Builder().build();
        // The listener is attached only when a delegate exists, so with a null delegate the ad
        // still loads but nobody hears the result.
        if (delegate != null) {
            adView.setAdListener(new AdListener() {
                @Override public void onAdLoaded() {
                    super.onAdLoaded();
                    delegate.processFinish(true);
                }

                @Override public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    delegate.processError();
                }
            });
        }
        // loadAd returns at once; the listener's callbacks arrive later, after getView has
        // returned the row.
        adView.loadAd(adRequest);

        rLay.addView(adView);

        return rowView;
    }
}
