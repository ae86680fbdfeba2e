// Stand-in for the Google Mobile Ads SDK (AdMob) in this project (play-services-ads is not served here).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {}
