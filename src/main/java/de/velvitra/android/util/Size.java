package de.velvitra.android.util;

/**
 * Width and height in pixels.
 */
public class Size {
    public int width;
    public int height;
}
