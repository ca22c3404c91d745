/* Stand-in for the com.jpeng CircleProgress library (not served by any registry): a Fresco progress
   drawable drawing an arc proportional to its level (0..10000) and the percent as text. */
package com.jpeng.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.view.SimpleDraweeView;

public class CircleProgress extends Drawable {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int circleRadius;

    private CircleProgress(Builder builder) {
        circleRadius = builder.circleRadius;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(builder.circleWidth);
        arcPaint.setColor(builder.progressColor);
        textPaint.setColor(builder.textColor);
        textPaint.setTextSize(builder.textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets this drawable as the progress bar image of the view's hierarchy. */
    public void injectFresco(SimpleDraweeView view) {
        view.getHierarchy().setProgressBarImage(this);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        int level = getLevel();
        RectF oval = new RectF(cx - circleRadius, cy - circleRadius, cx + circleRadius, cy + circleRadius);
        canvas.drawArc(oval, -90, 360f * level / 10000f, false, arcPaint);
        String percent = (level / 100) + "%";
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(percent, cx, textY, textPaint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        arcPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arcPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int textColor = Color.GRAY;
        private int textSize = 40;
        private float circleWidth = 10;
        private int circleRadius = 60;
        private int progressColor = Color.GRAY;

        public Builder() {
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setCircleWidth(float circleWidth) {
            this.circleWidth = circleWidth;
            return this;
        }

        public Builder setCircleRadius(int circleRadius) {
            this.circleRadius = circleRadius;
            return this;
        }

        public Builder setProgressColor(int progressColor) {
            this.progressColor = progressColor;
            return this;
        }

        public CircleProgress build() {
            return new CircleProgress(this);
        }
    }
}
