/*
 * Holds the positions an ad slot can take; only CONTENT exists.
 */
package com.mivorio.dev738650.app832812;

public final class AdConfig {

    private AdConfig() {
    }

    // Where an ad slot sits on a screen
    public enum Position {
        CONTENT
    }
}
