/*
 * Draws a horizontal progress bar. onDraw fills the whole view with the background paint, then the
 * getRatio fraction of its width with the bar paint, and centres the getProgressText label over
 * both. Every setter stores its value and calls invalidate, so the next frame shows it. Values are
 * not clamped when set, only when the ratio is computed.
 */
package com.nn.nnbdc.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 进度条：按 progress / max 画出已完成的部分，可选地在条上写出百分比（precision 位小数）。
 */
public class MyProgress extends View {
    private int max = 100;
    private int progress = 0;
    private int textSize = 12;
    private boolean showProgressValue = true;
    private int precision = 0;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyProgress(Context context) {
        this(context, null);
    }

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.parseColor("#DDDDDD"));
        barPaint.setColor(Color.parseColor("#4CAF50"));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getTextSize() {
        return textSize;
    }

    /** 文字大小（sp）；0 表示不写文字 */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public boolean getShowProgressValue() {
        return showProgressValue;
    }

    public void setShowProgressValue(boolean showProgressValue) {
        this.showProgressValue = showProgressValue;
        invalidate();
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
        invalidate();
    }

    /** 完成的比例，0..1；max 不大于 0 时为 0 */
    private float getRatio() {
        if (max <= 0) {
            return 0f;
        }
        // Clamped to 0..1: progress 150 of max 100 draws a full bar and 100%, and a negative
        // progress draws an empty bar.
        return Math.max(0f, Math.min(1f, progress / (float) max));
    }

    /** 条上写出的文字，例如 precision 为 1 时 "37.5%" */
    private String getProgressText() {
        // The pattern is built on every call, and String.format uses the default locale. Precision
        // 0 gives "%.0f%%", so a ratio of 0.375 shows as 38%.
        return String.format("%." + precision + "f%%", getRatio() * 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, bgPaint);
        // A 200-pixel-wide view at ratio 0.375 fills 75 pixels.
        canvas.drawRect(0, 0, w * getRatio(), h, barPaint);
        if (showProgressValue && textSize > 0) {
            // textSize is in sp and is converted to pixels with the display's scaling on every
            // draw.
            textPaint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
            // Subtracting half of descent plus ascent centres the glyphs vertically. Ascent is
            // negative, so ascent -30 and descent 8 in a 60-pixel view give y = 30 + 11 = 41.
            float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(getProgressText(), w / 2f, y, textPaint);
        }
    }
}
