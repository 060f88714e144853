/*
 * Gives code that blurs bitmaps through RenderScript real pixels on the host. The Allocation
 * shadow copies a bitmap's ARGB ints in and out. The ScriptIntrinsicBlur shadow records the radius
 * and input allocation, and on forEach writes a horizontal and then a vertical box blur of the
 * input into the output allocation. The calls are expected in this order: copyFrom on the input,
 * setRadius and setInput, forEach, then copyTo from the output.
 */
package com.test.demo2;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The device's RenderScript on the JVM host (named in robolectric.properties): Robolectric's
 * RenderScript natives do nothing, so the allocations' pixels and the blur intrinsic (a box blur
 * of the radius, twice) are done here.
 */
public final class ShadowRenderScript {
    private ShadowRenderScript() {
    }

    @Implements(Allocation.class)
    public static class ShadowAllocation {
        /**
         * Row-major ARGB ints, width times height of them. The array stays null until copyFrom or
         * forEach fills it.
         */
        int[] pixels;
        int width;
        int height;

        @Implementation
        protected void copyFrom(Bitmap b) {
            width = b.getWidth();
            height = b.getHeight();
            pixels = new int[width * height];
            b.getPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void copyTo(Bitmap b) {
            // If nothing was copied in or computed, copyTo leaves the bitmap unchanged.
            if (pixels != null) b.setPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    @Implements(ScriptIntrinsicBlur.class)
    public static class ShadowScriptIntrinsicBlur {
        /**
         * Used when setRadius is never called, giving a pass window of 7 pixels (r = 3).
         */
        private float radius = 5;
        private Allocation input;

        @Implementation
        protected void setRadius(float radius) {
            this.radius = radius;
        }

        @Implementation
        protected void setInput(Allocation input) {
            this.input = input;
        }

        @Implementation
        protected void forEach(Allocation output) {
            ShadowAllocation in = Shadow.extract(input);
            ShadowAllocation out = Shadow.extract(output);
            // The radius is halved and rounded, with a minimum of 1. For radius 25, 12.5 rounds to
            // 13, giving a 27-pixel window. For 0.4, 0.2 rounds to 0 and becomes 1, giving a
            // 3-pixel window.
            int r = Math.max(1, Math.round(radius / 2));
            out.width = in.width;
            out.height = in.height;
            // The input allocation must have had copyFrom called, since its pixels feed the first
            // pass. The second pass blurs the result of the first one.
            out.pixels = pass(pass(in.pixels, in.width, in.height, r, true), in.width, in.height, r, false);
        }

        private static int[] pass(int[] src, int w, int h, int r, boolean horizontal) {
            int[] dst = new int[src.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int[] sum = new int[4];
                    for (int k = -r; k <= r; k++) {
                        // Positions past the border are clamped to the edge pixel. For example,
                        // with r = 2 at x = 0 the pass samples columns 0, 0, 0, 1 and 2.
                        int sx = horizontal ? Math.min(w - 1, Math.max(0, x + k)) : x;
                        int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + k));
                        int c = src[sy * w + sx];
                        // The four 8-bit channels are summed separately: ch 0 is the lowest byte
                        // (blue in an ARGB int) and ch 3 is alpha.
                        for (int ch = 0; ch < 4; ch++) sum[ch] += (c >>> (ch * 8)) & 0xFF;
                    }
                    int c = 0;
                    // Each channel's average is truncated by integer division and is at most 255,
                    // so it cannot spill into the next byte.
                    for (int ch = 0; ch < 4; ch++) c |= (sum[ch] / (2 * r + 1)) << (ch * 8);
                    dst[y * w + x] = c;
                }
            }
            return dst;
        }
    }
}
