/*
 * Paints a filled shape through ShapeDrawable, then a white bold label centred on it. A Builder
 * collects an optional width and height, and buildRound or buildRect copy them into a new drawable
 * with an oval or rectangle shape. Later changes to the builder therefore do not affect drawables
 * already built.
 */
package tuple.me.vlcremote.views.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * A letter (or short text) drawn in white, centred on a round or square patch of colour. Without
 * a configured width and height it takes the size of its bounds.
 */
public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;

    private TextDrawable(Builder builder, String text, int color, Shape shape) {
        super(shape);
        this.text = text;
        this.width = builder.width;
        this.height = builder.height;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // A size of -1 means unset and falls back to the bounds.
        int w = width < 0 ? bounds.width() : width;
        int h = height < 0 ? bounds.height() : height;
        // Text height is half the smaller side, so an 80 by 60 px drawable gets 30 px text.
        textPaint.setTextSize(Math.min(w, h) / 2f);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // far enough to centre the glyphs vertically in the bounds.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Unset sizes stay -1, which for a Drawable means no intrinsic size, so the view's own
        // size decides.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * beginConfig()/endConfig() bracket the size settings; buildRound/buildRect make the drawable.
     */
    public static class Builder {
        private int width = -1;
        private int height = -1;

        private Builder() {
        }

        /**
         * Returns the builder unchanged; only width and height alter what gets built.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(this, text, color, new RectShape());
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color, new OvalShape());
        }
    }
}
