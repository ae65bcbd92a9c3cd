/*
 * Stand-in for AppLovin MAX's MaxReward: the type alone.
 */
package com.applovin.mediation;

/**
 * This stub has no label or amount, while MAX's MaxReward gives getLabel and getAmount.
 */
public class MaxReward {
}
