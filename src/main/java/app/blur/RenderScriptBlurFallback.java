/*
 * Runs RenderScript's Gaussian blur intrinsic as a BlurEngine. init creates the context and script
 * on first use and reuses them afterwards, then sets the radius and makes fresh input and output
 * allocations typed from the given bitmap. blur copies pixels into the input allocation, runs the
 * script and copies the result into the output bitmap. release frees the allocations, script and
 * context and nulls them so init can rebuild them.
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

public class RenderScriptBlurFallback implements BlurEngine {

    private RenderScript renderScript;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private ScriptIntrinsicBlur blurScript;

    @Override
    public boolean init(Context context, Bitmap bitmap, float radius) {
        if (renderScript == null) {
            try {
                renderScript = RenderScript.create(context);
                blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            } catch (RSRuntimeException e) {
                if (isDebuggable(context)) {
                    throw e;
                }
                // RenderScript 初始化失败
                release();
                return false;
            }
        }
        // Set on every init, so one engine can change radius between images; the intrinsic accepts
        // radii above 0 up to 25.
        blurScript.setRadius(radius);
        // A repeated init destroys the previous allocations before making new ones.
        if (inputAllocation != null) inputAllocation.destroy();
        if (outputAllocation != null) outputAllocation.destroy();
        inputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

        return true;
    }

    @Override
    public void blur(Bitmap input, Bitmap output) {
        // Order matters: pixels must be in the input allocation before the script reads it, and
        // the output bitmap is filled only after forEach has written outputAllocation.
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
        // The script and allocations are destroyed before the context they were created from.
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
     * Static, so the debuggable answer is computed once and then reused by every instance of this
     * class.
     */
    static Boolean debuggable;

    static boolean isDebuggable(Context ctx) {
        if (debuggable == null && ctx != null) {
            debuggable = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debuggable.equals(Boolean.TRUE);
    }
}
