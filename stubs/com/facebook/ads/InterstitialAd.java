// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here.
// No ad is ever served: every load reports an error and isAdLoaded() stays false.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId)
    {
    }

    public void setAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        if (listener != null)
        {
            listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded()
    {
        return false;
    }

    public void show()
    {
    }
}
