/*
 * Draws a success circle followed by a checkmark, both driven by a single progress value from 0 to
 * 1. The first 60% of progress sweeps the arc clockwise from the top, and the remaining 40% traces
 * the check path. play animates progress over 700ms, or jumps straight to 1 when system animators
 * are disabled. onSizeChanged builds both shapes relative to the view size, so onDraw relies on it
 * having run.
 */
package com.chat.uikit.wallet;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import res.ColorRes;

/**
 * 成功页的圆 + ✓ 动画：先画圆弧，再画对勾。
 */
public class SuccessCheckView extends View {

    // 进度的前 60% 画圆，其余 40% 画对勾
    private static final float CIRCLE_FRACTION = 0.60f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private final Path checkPath = new Path();
    private final Path segmentPath = new Path();
    private final PathMeasure pathMeasure = new PathMeasure();

    /**
     * At 0 or less nothing is drawn, so the view is blank until play is called.
     */
    private float progress;

    public SuccessCheckView(Context context) {
        super(context);
        initPaints(context);
    }

    public SuccessCheckView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context ctx) {
        int color = ContextCompat.getColor(ctx, ColorRes.colorSuccess);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(dpToPx(3f));
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setColor(color);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(dpToPx(3.5f));
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeJoin(Paint.Join.ROUND);
        checkPaint.setColor(color);
    }

    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public void play() {
        // With animations off the finished state is drawn at once instead of never appearing.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            progress = 1f;
            invalidate();
            return;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(700);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(this::setProgress);
        anim.start();
    }

    private void setProgress(ValueAnimator animator) {
        progress = (float) animator.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float padding = dpToPx(3f);
        // The 3dp inset keeps the 3dp stroke, which is centred on the arc, inside the view bounds.
        circleBounds.set(padding, padding, w - padding, h - padding);
        float cx = w / 2f;
        float cy = h / 2f;
        checkPath.reset();
        // Points are fractions of the size. A 100px view gives (30,52) to (45,67) to (72,35).
        checkPath.moveTo(cx - w * 0.20f, cy + h * 0.02f);
        checkPath.lineTo(cx - w * 0.05f, cy + h * 0.17f);
        checkPath.lineTo(cx + w * 0.22f, cy - h * 0.15f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0f) {
            return;
        }
        // Example: progress 0.3 gives circleProgress 0.5, which is a 180° arc.
        float circleProgress = Math.min(1f, progress / CIRCLE_FRACTION);
        canvas.drawArc(circleBounds, -90f, 360f * circleProgress, false, circlePaint);
        if (progress > CIRCLE_FRACTION) {
            // Example: progress 0.8 gives (0.8 − 0.6) / 0.4 = 0.5, so half the check length is
            // drawn.
            float checkProgress = (progress - CIRCLE_FRACTION) / 0.4f;
            pathMeasure.setPath(checkPath, false);
            segmentPath.reset();
            // The segment is rebuilt from the start of the check on every frame, so it grows as
            // progress rises.
            pathMeasure.getSegment(0f, pathMeasure.getLength() * checkProgress, segmentPath, true);
            canvas.drawPath(segmentPath, checkPaint);
        }
    }
}
