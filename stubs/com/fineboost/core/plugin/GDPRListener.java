/*
 * Stand-in for the publisher SDK's GDPRListener.
 */
package com.fineboost.core.plugin;

public interface GDPRListener {
    void agree();

    void disagree();
}
