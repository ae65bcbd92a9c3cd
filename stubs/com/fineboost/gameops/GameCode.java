/*
 * Stand-in for the publisher SDK's GameCode: a code and what it gives.
 */
package com.fineboost.gameops;

public class GameCode {

    private final String cdkey;
    private final String content;

    GameCode(String cdkey, String content) {
        this.cdkey = cdkey;
        this.content = content;
    }

    public String getCdkey() {
        return cdkey;
    }

    public String getContent() {
        return content;
    }
}
