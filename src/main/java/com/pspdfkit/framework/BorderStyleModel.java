/*
 * Wraps a single BorderStyleState in a StateHolder. The state is built either from fixed defaults
 * or from the color, background color, thickness, alpha, preset and line-end pair the caller
 * passes in.
 */
package com.pspdfkit.framework;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

/** Holds the state related to the border style properties. */
public class BorderStyleModel extends StateHolder<BorderStyleState> {

  /**
   * Defaults are zero color and background color, thickness 1, alpha 1, the SOLID preset and NONE
   * at both line ends.
   */
  public BorderStyleModel() {
    super(
        new BorderStyleState(
            0,
            0,
            1f,
            1f,
            BorderStylePreset.SOLID,
            Pair.create(LineEndType.NONE, LineEndType.NONE)));
  }

  public BorderStyleModel(
      int color,
      int backgroundColor,
      float thickness,
      @FloatRange(from = 0f, to = 1f) float alpha,
      @NonNull BorderStylePreset borderStylePreset,
      @NonNull Pair<LineEndType, LineEndType> lineEnds) {
    super(
        new BorderStyleState(
            color, backgroundColor, thickness, alpha, borderStylePreset, lineEnds));
  }
}
