// Stand-in for com.google.android.gms.ads.mediation.MediationAdRequest (Google Mobile Ads, play-services-ads), not served here.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
