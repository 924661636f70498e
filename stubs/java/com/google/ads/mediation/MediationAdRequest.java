// Stand-in for the AdMob mediation API (com.google.ads.mediation), an ad service that can't be had here.
package com.google.ads.mediation;

public class MediationAdRequest {
}
