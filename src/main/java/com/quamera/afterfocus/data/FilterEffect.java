/*
 * Holds a filter setting made of a primary and a secondary effect, each with a strength, plus
 * brightness, contrast, saturation and warmth. restoreState refills every field from a Bundle.
 */
package com.quamera.afterfocus.data;

import android.os.Bundle;

import dmuwB.inotA;

public final class FilterEffect {
    public FilterEffect.Id primaryEffect;
    public int primaryStrength;
    public FilterEffect.Id secondaryEffect;
    public int secondaryStrength;
    public int brightness = 0;
    public int contrast = 0;
    public int saturation = 0;
    public int warmth = 0;

    /**
     * A new instance applies no effects, with both strengths at 100 and all four tone values at 0.
     */
    public FilterEffect() {
        primaryEffect = FilterEffect.Id.None;
        primaryStrength = 100;
        secondaryEffect = FilterEffect.Id.None;
        secondaryStrength = 100;
    }

    public final void restoreState(Bundle savedState) {
        // Enum.valueOf throws NullPointerException when the key is missing and
        // IllegalArgumentException for an unknown name, so the Bundle must hold both effect names.
        primaryEffect = FilterEffect.Id.valueOf(savedState.getString(inotA.JMOUb("")));
        // A missing strength falls back to 100, while a missing tone value below falls back to 0.
        primaryStrength = savedState.getInt(inotA.JMOUb(""), 100);
        secondaryEffect = FilterEffect.Id.valueOf(savedState.getString(inotA.JMOUb("")));
        secondaryStrength = savedState.getInt(inotA.JMOUb(""), 100);
        brightness = savedState.getInt(inotA.JMOUb(""));
        contrast = savedState.getInt(inotA.JMOUb(""));
        saturation = savedState.getInt(inotA.JMOUb(""));
        warmth = savedState.getInt(inotA.JMOUb(""));
    }

}
