/*
 * Stand-in for the Adjust SDK's AdjustEvent: an event token.
 */
package com.adjust.sdk;

public class AdjustEvent {

    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    @Override
    public String toString() {
        return eventToken;
    }
}
