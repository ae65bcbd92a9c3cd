/*
 * Stand-in for AppLovin MAX's MaxAd. The stand-in network, "StandInNetwork", pays one price per
 * impression: PRICE_PER_IMPRESSION USD (0.0125).
 */
package com.applovin.mediation;

public class MaxAd {

    public static final String NETWORK_NAME = "StandInNetwork";
    public static final double PRICE_PER_IMPRESSION = 0.0125;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;

    public MaxAd(String adUnitId, MaxAdFormat format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
    }

    public String getNetworkName() {
        return NETWORK_NAME;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * Every impression pays 0.0125 USD in this stub, while MAX reports each impression's own
     * revenue in USD.
     */
    public double getRevenue() {
        return PRICE_PER_IMPRESSION;
    }
}
