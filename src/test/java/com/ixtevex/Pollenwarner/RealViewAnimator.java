package com.ixtevex.Pollenwarner;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's own ViewAnimator shadow, whose setDisplayedChild does not wrap
 * past the last child as the platform's does; with no methods of its own, the real code runs.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
