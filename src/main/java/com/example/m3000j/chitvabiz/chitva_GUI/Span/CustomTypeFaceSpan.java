package com.example.m3000j.chitvabiz.chitva_GUI.Span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws its text in a given Typeface (for example a font loaded from assets)
 * instead of a font family name. A bold or italic style already on the text that the typeface
 * lacks is imitated with fake bold and skew.
 */
public class CustomTypeFaceSpan extends TypefaceSpan {

    private final Typeface newType;

    /**
     * family goes only to TypefaceSpan; the text is drawn with type.
     */
    public CustomTypeFaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draw and measure apply the same changes, so the fake-bold width is measured as it is
        // drawn.
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // These are the styles the text had that type lacks. With no typeface on the paint,
        // nothing is faked.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants the text to the right, as italic does.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
