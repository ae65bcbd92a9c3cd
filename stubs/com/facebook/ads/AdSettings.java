/*
 * Stand-in for Facebook Audience Network's AdSettings (the ad service is not rebuilt here):
 * keeps the data processing options it is given.
 */
package com.facebook.ads;

public class AdSettings {

    private static String[] dataProcessingOptions = new String[0];

    /**
     * The options are only stored in this stub, while Audience Network sends them with its ad
     * requests.
     */
    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
