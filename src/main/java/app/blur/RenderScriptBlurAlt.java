/*
 * Wraps RenderScript's blur intrinsic as a BlurEngine that works in three stages. init lazily
 * builds the context and script, applies the radius and allocates input and output buffers shaped
 * like the given bitmap. blur pushes pixels through those buffers, and release tears them down.
 * blur relies on init having returned true, since until then the allocations are null.
 */
package app.blur;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlurAlt implements BlurEngine {

    /**
     * Null until the first successful init; a non-null value marks the context and blurScript as
     * ready for reuse.
     */
    private RenderScript renderScript;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private ScriptIntrinsicBlur blurScript;

    @Override
    public boolean init(Context ctx, Bitmap bitmap, float radius) {
        if (renderScript == null) {
            try {
                renderScript = RenderScript.create(ctx);
                blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            } catch (RSRuntimeException e) {
                if (isDebuggable(ctx)) {
                    // Debuggable builds let the failure surface instead of quietly reporting
                    // false.
                    throw e;
                }
                // RenderScript 初始化失败
                release();
                return false;
            }
        }
        blurScript.setRadius(radius);
        // A repeated init destroys the previous allocations before making new ones.
        if (inputAllocation != null) inputAllocation.destroy();
        if (outputAllocation != null) outputAllocation.destroy();
        inputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // The output allocation copies this allocation's type, so both share the bitmap's size and
        // element; bitmaps later passed to blur need that same size.
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

        return true;
    }

    @Override
    public void blur(Bitmap input, Bitmap output) {
        inputAllocation.copyFrom(input);

        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);

        outputAllocation.copyTo(output);
    }

    @Override
    public void release() {
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }
        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    /**
     * Cached once per class and shared by all instances; the check reads the app's debuggable bit
     * from its ApplicationInfo flags.
     */
    static Boolean debuggable;

    static boolean isDebuggable(Context ctx) {
        if (debuggable == null && ctx != null) {
            debuggable = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debuggable.equals(Boolean.TRUE);
    }
}
