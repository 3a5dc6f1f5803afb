package com.selmeza.booster2021;

/**
 * Told when the gift badge is to show or hide, and with how many gifts.
 */
public interface SpriteButtonListener {
    void onChange(boolean show, int count);
}
