/*
 * Draws its own background as a state list of two rounded shapes, one in the pressed colour and
 * one in the normal colour. refresh rebuilds it whenever a style field changes. The corner radii
 * come from the run position and the side: corners on the sender's side that face a neighbouring
 * bubble are 4 dp, and all others are 12 dp. The static background method builds the same drawable
 * with default colours for other views.
 */
package com.chat.base.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.chat.base.msgitem.WKChatIteMsgFromType;
import com.chat.base.msgitem.WKMsgBgType;
import com.test.demo2.R;

/**
 * A message bubble: rounded, in the sender's colour (another when pressed), with a border on the
 * other users' bubbles; the corners where bubbles of one sender meet are less rounded.
 */
public class BubbleLayout extends LinearLayout {
    /**
     * The style last set; refresh reads all five fields, so each setter changes one field and
     * redraws.
     */
    private WKMsgBgType bgType = WKMsgBgType.SINGLE;
    private WKChatIteMsgFromType from = WKChatIteMsgFromType.RECEIVED;
    private int normalColorRes;
    private int selectedColorRes;
    private int borderSize;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with the received-side, single-bubble look until setBubbleStyle is called.
        setBubbleStyle(bgType, from, 0);
    }

    /** The default look of a bubble of this run position and side (msgType: the message's content type). */
    public void setBubbleStyle(WKMsgBgType bgType, WKChatIteMsgFromType from, int msgType) {
        this.bgType = bgType;
        this.from = from;
        boolean send = from == WKChatIteMsgFromType.SEND;
        normalColorRes = send ? R.color.chat_bubble_send : R.color.chat_bubble_receive;
        selectedColorRes = send ? R.color.chat_bubble_send_pressed : R.color.chat_bubble_receive_pressed;
        // Received bubbles get a border of half the screen density, rounded, but at least 1 px:
        // density 3 gives round(1.5) = 2 px, and density 1 gives max(1, 1) = 1 px. Sent bubbles
        // get no border.
        borderSize = send ? 0 : Math.max(1, Math.round(getResources().getDisplayMetrics().density / 2));
        // Colours and border are reset to this side's defaults, so custom colours must be set
        // after this call.
        refresh();
    }

    public void setBubbleNormalColor(int colorRes) {
        normalColorRes = colorRes;
        refresh();
    }

    public void setBubbleSelectedColor(int colorRes) {
        selectedColorRes = colorRes;
        refresh();
    }

    /** The border width in pixels; 0 for none. */
    public void setBubbleBorderSize(int size) {
        borderSize = size;
        refresh();
    }

    public void setShadowRadius(float radius) {
        // The shadow comes from the view's elevation, not from the background drawable.
        setElevation(radius);
    }

    private void refresh() {
        setBackground(background(getContext(), bgType, from, normalColorRes, selectedColorRes, borderSize));
    }

    /** The default bubble background, for views that are not a BubbleLayout. */
    public static Drawable background(Context context, WKMsgBgType bgType, WKChatIteMsgFromType from) {
        boolean send = from == WKChatIteMsgFromType.SEND;
        // Here the received border is a fixed 1 px, not scaled by density as it is in
        // setBubbleStyle.
        return background(context, bgType, from, send ? R.color.chat_bubble_send : R.color.chat_bubble_receive,
                send ? R.color.chat_bubble_send_pressed : R.color.chat_bubble_receive_pressed, send ? 0 : 1);
    }

    private static Drawable background(Context context, WKMsgBgType bgType, WKChatIteMsgFromType from,
                                       int normalColorRes, int selectedColorRes, int borderSize) {
        StateListDrawable states = new StateListDrawable();
        // The pressed state goes first because a StateListDrawable picks the first matching entry.
        // The empty state set matches every state, so if it came first the pressed shape would
        // never show.
        states.addState(new int[]{android.R.attr.state_pressed}, shape(context, bgType, from, selectedColorRes, borderSize));
        states.addState(new int[0], shape(context, bgType, from, normalColorRes, borderSize));
        return states;
    }

    private static GradientDrawable shape(Context context, WKMsgBgType bgType, WKChatIteMsgFromType from, int colorRes, int borderSize) {
        float density = context.getResources().getDisplayMetrics().density;
        float big = 12 * density;
        float small = 4 * density;
        // FIRST joins only below, LAST only above, MIDDLE both, and SINGLE neither.
        boolean joinsAbove = bgType == WKMsgBgType.MIDDLE || bgType == WKMsgBgType.LAST;
        boolean joinsBelow = bgType == WKMsgBgType.MIDDLE || bgType == WKMsgBgType.FIRST;
        boolean right = from == WKChatIteMsgFromType.SEND;
        // Only corners on the sender's side shrink. For example, a SEND MIDDLE bubble gets 12 dp
        // on the left and 4 dp at top right and bottom right; a RECEIVED FIRST bubble gets 4 dp at
        // bottom left only.
        float topLeft = !right && joinsAbove ? small : big;
        float topRight = right && joinsAbove ? small : big;
        float bottomRight = right && joinsBelow ? small : big;
        float bottomLeft = !right && joinsBelow ? small : big;
        GradientDrawable shape = new GradientDrawable();
        // GradientDrawable takes an x and a y radius for each corner, clockwise from top left, so
        // each value appears twice.
        shape.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        shape.setColor(ContextCompat.getColor(context, colorRes));
        // The stroke width is taken in px as given.
        if (borderSize > 0) shape.setStroke(borderSize, ContextCompat.getColor(context, R.color.chat_bubble_border));
        return shape;
    }
}
