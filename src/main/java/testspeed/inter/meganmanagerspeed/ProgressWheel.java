package testspeed.inter.meganmanagerspeed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a 280° track open at the bottom, a layered progress arc, centred multi-line text, and a
 * unit line near the bottom.
 */
public class ProgressWheel extends View {

    //Sizes (with defaults)
    private int barWidth = 25;
    private int bgWidth = 5;
    private int textSize = 20;
    private int textUnitSize = 20;

    //Padding (with defaults)
    private int topPadding = 10;
    private int bottomPadding = 10;
    private int leftPadding = 10;
    private int rightPadding = 10;

    //Colors (with defaults)
    private int barColor = 0xFF0D8007;
    /**
     * Alpha is 0, so the background track is invisible unless the XML sets a colour.
     */
    private int bgColor = 0x00FFFFFF;
    private int highlightColor = 0xFFFFFFFF;
    private int textColor = 0xFF000000;
    private int textUnitColor = 0xFF000000;
    //Paints
    private Paint progressPaint = new Paint();
    private Paint highlightPaint = new Paint();
    private Paint progressHeadPaint = new Paint();
    private Paint bgPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint textUnitPaint = new Paint();

    //Rectangles
    private RectF arcRect = new RectF();

    //Progress
    int progress = 0;

    //TextStuff
    private String text = "";
    private String textUnit = "";
    private String[] textLines = new String[0];
    private String[] textUnitLines = new String[0];

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.eu_vspeed_android_ProgressWheel));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Bounds and paints are built only here, so setters called after attach change nothing
        // drawn until the view is attached again.
        updateLayoutBounds();
        initPaints();
        invalidate();
    }

    /**
     * Set the properties of the paints we're using to
     * draw the progress wheel
     */
    private void initPaints() {
        progressHeadPaint.setColor(barColor);
        progressHeadPaint.setAntiAlias(true);
        progressHeadPaint.setStyle(Style.STROKE);
        progressHeadPaint.setStrokeWidth(barWidth);
        progressHeadPaint.setStrokeCap(Cap.ROUND);

        progressPaint.setColor(barColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Style.STROKE);
        progressPaint.setStrokeWidth(barWidth);
        progressPaint.setStrokeCap(Cap.BUTT);

        highlightPaint.setColor(highlightColor);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Style.STROKE);
        highlightPaint.setStrokeWidth(barWidth);
        highlightPaint.setStrokeCap(Cap.BUTT);
        highlightPaint.setDither(true);
        highlightPaint.setMaskFilter(new BlurMaskFilter(3f, Blur.NORMAL));

        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Style.STROKE);
        bgPaint.setStrokeWidth(bgWidth);
        bgPaint.setStrokeCap(Cap.ROUND);

        textPaint.setColor(textColor);
        textPaint.setStyle(Style.FILL);
        textPaint.setAntiAlias(true);

        // This uses the layout params height, so the view needs an exact pixel height.
        // MATCH_PARENT (-1) or WRAP_CONTENT (-2) would give a negative size. For example, a height
        // of 250 gives text 50 and unit text 25.
        textSize = getLayoutParams().height / 5;
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);

        textUnitPaint.setColor(textUnitColor);
        textUnitPaint.setStyle(Style.FILL);
        textUnitPaint.setAntiAlias(true);

        textUnitSize = getLayoutParams().height / 10;
        textUnitPaint.setTextSize(textUnitSize);
        textUnitPaint.setFakeBoldText(true);
    }

    /**
     * Set the bounds of the component
     */
    private void updateLayoutBounds() {
        // The getPadding* methods are overridden below to return these same fields. These reads
        // therefore keep the defaults (10) or setter values, not the View's own padding.
        topPadding = getPaddingTop();
        bottomPadding = getPaddingBottom();
        leftPadding = getPaddingLeft();
        rightPadding = getPaddingRight();

        // Inset by half the bar width so a stroke centred on this rectangle stays inside the
        // padding.
        arcRect = new RectF(leftPadding + barWidth / 2,
                topPadding + barWidth / 2,
                ((getLayoutParams().width) - rightPadding) - barWidth / 2,
                ((getLayoutParams().height) - bottomPadding) - barWidth / 2);

    }

    /**
     * Parse the attributes passed to the view from the XML
     *
     * @param a the attributes to parse
     */
    private void parseAttributes(TypedArray a) {

        // Indices are positions in the eu_vspeed_android_ProgressWheel styleable array and must
        // follow its declared order.
        barWidth = (int) a.getDimension(8, barWidth);

        bgWidth = (int) a.getDimension(6, bgWidth);

        barColor = a.getColor(7, barColor);

        textColor = a.getColor(1, textColor);
        if (a.hasValue(0)) {
            setText(a.getString(0));
        }

        textUnitColor = a.getColor(3, textUnitColor);
        if (a.hasValue(2)) {
            setTextUnit(a.getString(2));
        }

        bgColor = a.getColor(5, bgColor);
        highlightColor = a.getColor(4, highlightColor);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Angles run clockwise from 3 o'clock. The track starts at 130° and sweeps 280°, ending at
        // 50° and leaving an 80° gap centred at the bottom.
        canvas.drawArc(arcRect, 130, 280, false, bgPaint);
        // Must hold settingRadius + 1 (21) entries, one per pass of the loops below.
        int[] arcs = {-7556981, -8869258, -9394322, -10641575, -11560628, -12282560, -13005003, -13661141, -14448865,
                -14580197, -15171053, -15564532, -15630069, -15827193, -16024059, -15958523, -15958267, -16023803,
                -15958266, -15958266, -15958266};
        float settingRadius = 20;
        // 21 passes shrink the stroke from barWidth to 0. Each rectangle is inset by half its own
        // width, so all strokes share the same outer edge and the narrower ones sit toward the
        // outside.
        for (float i = 0; i <= settingRadius; i++) {
            float fadeW=(float)barWidth*(1-(i / settingRadius));
            RectF fadeRectWheel = new RectF(leftPadding + fadeW / 2,
                    topPadding + fadeW / 2,
                    ((getLayoutParams().width) - rightPadding) - fadeW / 2,
                    ((getLayoutParams().height) - bottomPadding) - fadeW / 2);

            progressHeadPaint.setColor(arcs[(int) i]);
            progressHeadPaint.setStrokeWidth(fadeW);
            // Progress 0..100 maps to 0..280°, so 50 sweeps 140°.
            canvas.drawArc(fadeRectWheel, 130, (float) (progress * 2.8), false, progressHeadPaint);
        }

        // A 5.6° head (two progress steps) and a 2.8° blurred highlight are drawn just past the
        // arc end, but not at 0 or 100.
        if (progress > 0 && progress < 100) {
            for (float i = 0; i <= settingRadius; i++) {
                float fadeW=(float)barWidth*(1-(i / settingRadius));
                RectF fadeRectWheel = new RectF(leftPadding + fadeW / 2,
                        topPadding + fadeW / 2,
                        ((getLayoutParams().width) - rightPadding) - fadeW / 2,
                        ((getLayoutParams().height) - bottomPadding) - fadeW / 2);

                progressPaint.setColor(arcs[(int) i]);
                progressPaint.setStrokeWidth(fadeW);
                canvas.drawArc(fadeRectWheel, (float) (130 + progress * 2.8), 5.6f, false, progressPaint);
            }


            canvas.drawArc(arcRect, (float) (130 + progress * 2.8 + 5.6), 2.8f, false, highlightPaint);
        }

        int textHeightUnder = 0;
        for (String s : textLines) {
            float textWidth = textPaint.measureText(s);
            // Lines are textSize apart, and the block is lifted by half its extra height. With 2
            // lines and textSize 50, the first baseline sits 25 above centre, plus barWidth/2.
            canvas.drawText(s, (getWidth() / 2 - textWidth / 2), getHeight() / 2 + textSize * textHeightUnder - (textLines.length - 1) * (textSize / 2) + barWidth / 2, textPaint);
            textHeightUnder += 1;
        }

        textHeightUnder = 0;
        for (String s : textUnitLines) {
            float textUnitWidth = textUnitPaint.measureText(s);
            // The baseline is half a unit-text height above the inner bottom of the bar, and every
            // unit line uses this same baseline.
            canvas.drawText(s, (getWidth() / 2 - textUnitWidth / 2), getLayoutParams().height - bottomPadding - barWidth / 2 - textUnitSize / 2, textUnitPaint);
            textHeightUnder += 1;
        }

    }

    /**
     * Set the progress to a specific value
     */
    public void setProgress(int i) {
        // This does not invalidate, so the caller must request a redraw. Values above 100 sweep
        // past the 280° track.
        progress = i;

    }

    /**
     * Null and strings up to maxLength pass through unchanged. Longer ones keep maxLength - 1
     * characters and end in "*". maxLength must be at least 1.
     */
    String truncateWithStar(String input, int maxLength) {
        String STAR = "*";
        if (input != null && input.length() > maxLength && input.length() >= STAR.length()) { // float vals like: 350.355 => 350.3*
            return input.substring(0, maxLength - STAR.length()).concat(STAR);
        }

        return input;
    }

    public void setText(String newText) {
        // newText must not be null: truncateWithStar passes null through and split would then
        // throw.
        text =  truncateWithStar(newText, 6);
        textLines = this.text.split("\n");
        invalidate();
    }

    public void setTextUnit(String newText) {
        textUnit =  truncateWithStar(newText, 6);
        textUnitLines = this.textUnit.split("\n");
        invalidate();
    }

    public void clearText() {
        text = "";
        textLines = new String[0];
        invalidate();
    }

    public void clearTextUnit() {
        textUnit = "";
        textUnitLines = new String[0];
        invalidate();
    }

    //----------------------------------
    //Getters + setters
    //----------------------------------

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        // These setters only store the value. Bounds and paints read it again only in
        // onAttachedToWindow.
        this.barWidth = barWidth;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextUnitSize() {
        return textUnitSize;
    }

    public void setTextUnitSize(int textUnitSize) {
        this.textUnitSize = textUnitSize;
    }

    @Override
    public int getPaddingTop() {
        return topPadding;
    }

    public void setPaddingTop(int topPadding) {
        this.topPadding = topPadding;
    }

    @Override
    public int getPaddingBottom() {
        return bottomPadding;
    }

    public void setPaddingBottom(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    @Override
    public int getPaddingLeft() {
        return leftPadding;
    }

    public void setPaddingLeft(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    @Override
    public int getPaddingRight() {
        return rightPadding;
    }

    public void setPaddingRight(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    /**
     * Get the color of the ProgressWheel
     *
     * @return an int that represents an Android color
     */
    public int getBarColor() {
        return barColor;
    }

    /**
     * Set the color of the ProgressWheel
     *
     * @param barColor Color to set the ProgressWheel
     */
    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    /**
     * Get the color of the Background
     *
     * @return an int that represents an Android color
     */
    public int getBgColor() {
        return bgColor;
    }

    /**
     * Set the color of the Background
     *
     * @param bgColor Color to set the Background
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Get the color of the ProgressWheel highlight
     *
     * @return an int that represents an Android color
     */
    public int getHighlightColor() {
        return highlightColor;
    }

    /**
     * Set the color of the ProgressWheel highlight
     *
     * @param highlightColor Color to set the ProgressWheel's highlight
     */
    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    /**
     * Get the color of the ProgressWheel's text
     *
     * @return an int that represents an Android color
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Set the color of the ProgressWheel's text
     *
     * @param textColor Color to set the ProgressWheel's text
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Get the color of the unit ProgressWheel's text
     *
     * @return an int that represents an Android color
     */
    public int getTextUnitColor() {
        return textUnitColor;
    }

    /**
     * Set the color of the unit ProgressWheel's text
     *
     * @param textUnitColor Color to set the ProgressWheel's unit text
     */
    public void setTextUnitColor(int textUnitColor) {
        this.textUnitColor = textUnitColor;
    }

    /**
     * Get the stroke width of the Background
     *
     * @return an int that represents the pixel (px) width of the Background
     */
    public int getBgWidth() {
        return bgWidth;
    }

    /**
     * Set the stroke width of the Background
     *
     * @param bgWidth An int that represents the pixel (px) width of the Background
     */
    public void setBgWidth(int bgWidth) {
        this.bgWidth = bgWidth;
    }

}
