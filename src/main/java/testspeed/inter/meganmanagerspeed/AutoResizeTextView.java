/*
 * A TextView that, after each layout, lowers its pixel text size one step at a time. It stops when
 * a StaticLayout of the text, wrapped to the content width, is no taller than the content height.
 * The loop never goes below 6 px, and that floor is not checked for fit.
 */
package testspeed.inter.meganmanagerspeed;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its width and height.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 6;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the view has a real size there is nothing to fit against.
        if (width <= 0 || height <= 0) {
            return;
        }
        // A copy of the paint lets sizes be tried without changing the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            if (layout.getHeight() <= height) {
                break;
            }
            // For example, at 40 px, if the text first fits at 32 px, eight passes run.
            size--;
        }
        // setTextSize asks for a new layout, so skipping it when nothing changed keeps onLayout
        // from running again needlessly.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
