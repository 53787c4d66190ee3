/*
 * Draws a pulse of one colour. An animator that repeats forever runs a fraction from 0 to 1,
 * stores it in wave and invalidates the drawable. draw turns that fraction into a circle that
 * grows from the centre while it fades. Nothing moves until startAnimation is called, and the
 * interpolator set by setWaveInterpolator shapes how the fraction advances in each cycle. Changes
 * to alpha and to the colour filter show on the next draw.
 */
package me.velronia.wavedrawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

/**
 * Draws a wave of one colour: a circle that grows from the centre to the edge of the bounds and
 * fades out over the given duration, again and again once the animation is started.
 */
public class WaveDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private int alpha = 255;
    private float wave;

    public WaveDrawable(int color, int duration) {
        paint.setColor(color);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                wave = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    public void setWaveInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void startAnimation() {
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Alpha falls linearly as the wave grows: with alpha 255 and wave 0.25 the paint gets 191,
        // and at wave 1 it reaches 0.
        paint.setAlpha((int) (alpha * (1 - wave)));
        // The radius is a fraction of half the shorter side, so the circle stays inside the
        // bounds: in bounds 200 by 100 at wave 0.5 the radius is 25.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), wave * Math.min(bounds.width(), bounds.height()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
