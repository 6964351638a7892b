/*
 * Holds one foreground's colour settings, each starting at its neutral default. reset brings all
 * five back, while isInitialstate tests only four of them.
 */
package com.elrirel.data.compositor_entity;

/**
 * The colour adjustments of a foreground: brightness (0 = none), contrast and saturation
 * (1 = none), white balance in kelvin (5000 = none) and alpha (255 = opaque).
 */
public class ForegroundGPUData {
    /**
     * The neutral values: each field's default, and what isInitialstate compares against.
     */
    private static final float LIGHT = 0f;
    private static final float CONTRAST = 1f;
    private static final float SATURATION = 1f;
    private static final float WHITE_BALANCE = 5000f;
    private static final int ALPHA = 255;

    private float lightCount = LIGHT;
    private float contrastCount = CONTRAST;
    private float saturationCount = SATURATION;
    private float whiteBalanceCount = WHITE_BALANCE;
    private int alphaCount = ALPHA;

    /** Whether no colour adjustment is set (alpha is not counted). */
    public boolean isInitialstate() {
        // Compares floats exactly, so a value set back to exactly its default counts as no
        // adjustment, but a contrast of 1.0001 does not. Alpha 128 with the rest at their defaults
        // still counts as initial.
        return lightCount == LIGHT && contrastCount == CONTRAST && saturationCount == SATURATION
                && whiteBalanceCount == WHITE_BALANCE;
    }

    /**
     * Unlike isInitialstate, this also restores alpha to 255.
     */
    public void reset() {
        lightCount = LIGHT;
        contrastCount = CONTRAST;
        saturationCount = SATURATION;
        whiteBalanceCount = WHITE_BALANCE;
        alphaCount = ALPHA;
    }

    public float getLightCount() {
        return lightCount;
    }

    /**
     * The setters store values as given, with no range check.
     */
    public void setLightCount(float lightCount) {
        this.lightCount = lightCount;
    }

    public float getContrastCount() {
        return contrastCount;
    }

    public void setContrastCount(float contrastCount) {
        this.contrastCount = contrastCount;
    }

    public float getSaturationCount() {
        return saturationCount;
    }

    public void setSaturationCount(float saturationCount) {
        this.saturationCount = saturationCount;
    }

    public float getWhiteBalanceCount() {
        return whiteBalanceCount;
    }

    public void setWhiteBalanceCount(float whiteBalanceCount) {
        this.whiteBalanceCount = whiteBalanceCount;
    }

    public int getAlphaCount() {
        return alphaCount;
    }

    public void setAlphaCount(int alphaCount) {
        this.alphaCount = alphaCount;
    }
}
