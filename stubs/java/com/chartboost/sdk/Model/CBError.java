// Stand-in for the Chartboost SDK (com.chartboost.sdk), an ad service that can't be had here.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
