// Stand-in for the RevMob SDK (com.revmob), an ad service that can't be had here.
package com.revmob;

public interface RevMobAdsListener {
    void onRevMobAdClicked();
    void onRevMobAdDismiss();
    void onRevMobAdDisplayed();
    void onRevMobAdNotReceived(String message);
    void onRevMobAdReceived();
}
