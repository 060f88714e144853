/*
 * Paints a card behind its children. In onDraw it draws a white rounded rectangle, inset by the
 * shadow width, with a shadow layer below it. It pads the children by the same width so they stay
 * on the card.
 */
package com.chat.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A white rounded card with a soft shadow around it; its children sit inside the card. */
public class ShadowLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF card = new RectF();
    private final float shadow;
    private final float radius;

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        shadow = 8 * density;
        radius = 12 * density;
        paint.setColor(Color.WHITE);
        // At density 2: shadow 16 px, blur 8 px, offset 4 px down, in a translucent black.
        paint.setShadowLayer(shadow / 2, 0, shadow / 4, 0x40000000);
        // A shadow layer on a shape is drawn by software rendering, hence the software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // A ViewGroup skips onDraw by default; this turns it on so the card is drawn.
        setWillNotDraw(false);
        int pad = Math.round(shadow);
        setPadding(pad, pad, pad, pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on each draw, so the card follows the view's current size.
        card.set(shadow, shadow, getWidth() - shadow, getHeight() - shadow);
        canvas.drawRoundRect(card, radius, radius, paint);
        super.onDraw(canvas);
    }
}
