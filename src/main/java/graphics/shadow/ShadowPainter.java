/*
 * Holds the paints and gradient tables for drawing a shadow in one color. setShadowColor keeps the
 * base color but replaces its alpha with 68, 20 and 0 for three derived colors, and gives the
 * ambient paint the first.
 */
package graphics.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.core.graphics.ColorUtils;

public class ShadowPainter {

  public static final int[] spotColors = new int[3];
  public static final float[] spotPositions = {0.0f, .5f, 1f};
  public static final int[] ambientColors = new int[4];
  public static final float[] ambientPositions = {0.0f, 0.0f, .5f, 1f};

  /**
   * setShadowColor can run first because it only uses ambientPaint, already created by its field
   * initializer; fillPaint is set up before blurPaint copies it.
   */
  public ShadowPainter() {
    setShadowColor(Color.BLACK);
    clearPaint.setColor(Color.TRANSPARENT);

    fillPaint = new Paint(Paint.DITHER_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    blurPaint = new Paint(fillPaint);
  }

  public final Path path = new Path();
  public final Paint ambientPaint = new Paint();
  public final Paint fillPaint;
  public final Paint blurPaint;
  public Paint clearPaint = new Paint();
  public int keyAlpha;
  public int ambientAlpha;
  public int spotAlpha;

  public void setShadowColor(int shadowColor) {
    // Black gives 0x44000000, 0x14000000 and 0x00000000.
    keyAlpha = ColorUtils.setAlphaComponent(shadowColor, 68);
    ambientAlpha = ColorUtils.setAlphaComponent(shadowColor, 20);
    spotAlpha = ColorUtils.setAlphaComponent(shadowColor, 0);
    ambientPaint.setColor(keyAlpha);
  }
}
