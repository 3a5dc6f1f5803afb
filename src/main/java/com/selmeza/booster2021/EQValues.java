package com.selmeza.booster2021;

/**
 * The equalizer presets: one level from -15 to 15 per preset and band, in soundEffect's order
 * (normal, hip hop, rock, dance, pop, latin, metal, classical, flat).
 */
public class EQValues {
    public static String[] soundEffect;
    public static int[] se60Hz = {3, 5, 5, 6, -1, 5, 4, 5, 0};
    public static int[] se230Hz = {0, 3, 3, 0, 2, 3, 1, 3, 0};
    public static int[] se910Hz = {0, 0, -1, 2, 5, -2, 9, -2, 0};
    public static int[] se3600Hz = {0, 1, 3, 4, 1, 2, 3, 4, 0};
    public static int[] se14000Hz = {3, 3, 5, 1, -2, 5, 0, 4, 0};
}
