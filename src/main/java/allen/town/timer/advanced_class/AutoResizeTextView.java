/*
 * Keeps a single-line TextView's text within its width by measuring the string with a copy of the
 * view's paint and stepping the size down one pixel at a time from maxTextSize, the largest size
 * set from outside. Both layout and text changes run the fit. Only outside setTextSize calls raise
 * the ceiling, because the fit itself goes through super.setTextSize and so leaves maxTextSize
 * alone.
 */
package allen.town.timer.advanced_class;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks, from the size the layout gives, until one line fits its width.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Floor of the shrinking loop, in pixels. A fractional start size can end up to one step below
     * it, because the loop tests before it subtracts: 8.5 becomes 7.5.
     */
    private static final float MIN_TEXT_SIZE_PX = 8;

    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fitText(getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
    }

    private void fitText(int availableWidth) {
        // maxTextSize is still 0 while the superclass constructor runs, so text changes arriving
        // then are ignored. The width is 0 before the first layout and is skipped the same way.
        if (availableWidth <= 0 || maxTextSize == 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        String text = getText().toString();
        // Example: text 250 px wide at a 40 px start with 200 px available. Width scales with
        // size, so the loop stops near 32 px after about eight steps.
        while (size > MIN_TEXT_SIZE_PX && paint.measureText(text) > availableWidth) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Setting the size only when it changed avoids another layout pass, which would call
        // fitText again with the same result.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
