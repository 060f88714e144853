/*
 * Blurs bitmaps with RenderScript's Gaussian blur intrinsic behind the BlurEngine interface. init
 * builds the RenderScript context and script once, applies the radius and sizes a pair of
 * allocations from the given bitmap. blur copies a bitmap in, runs the script into the output
 * allocation and copies the result out. release destroys everything so a later init starts over,
 * so calls go init, then any number of blur calls, then release.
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

/**
 * RenderScript 模糊引擎
 */
public class RenderScriptBlur implements BlurEngine {

    /**
     * Created only while null, so repeated init calls reuse one context and script; release sets
     * it back to null.
     */
    private RenderScript rs;
    private ScriptIntrinsicBlur blurScript;
    private Allocation inputAlloc;
    private Allocation outputAlloc;

    @Override
    public boolean init(Context context, Bitmap input, float radius) {
        if (rs == null) {
            try {
                rs = RenderScript.create(context);
                // U8_4 means four 8-bit channels per pixel, the layout of ARGB_8888 bitmaps.
                blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            } catch (RSRuntimeException e) {
                if (isDebuggable(context)) {
                    throw e;
                }
                // Clears whatever the try managed to create, such as a context made before script
                // creation failed, so the next init retries from scratch.
                release();
                return false;
            }
        }
        blurScript.setRadius(radius);
        // A repeated init destroys the previous allocations before making new ones.
        if (inputAlloc != null) inputAlloc.destroy();
        if (outputAlloc != null) outputAlloc.destroy();
        inputAlloc = Allocation.createFromBitmap(rs, input, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        outputAlloc = Allocation.createTyped(rs, inputAlloc.getType());
        return true;
    }

    @Override
    public void blur(Bitmap input, Bitmap output) {
        inputAlloc.copyFrom(input);
        blurScript.setInput(inputAlloc);
        blurScript.forEach(outputAlloc);
        outputAlloc.copyTo(output);
    }

    @Override
    public void release() {
        if (inputAlloc != null) {
            inputAlloc.destroy();
            inputAlloc = null;
        }
        if (outputAlloc != null) {
            outputAlloc.destroy();
            outputAlloc = null;
        }
        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }
        if (rs != null) {
            rs.destroy();
            rs = null;
        }
    }

    static Boolean debuggable;

    static boolean isDebuggable(Context ctx) {
        if (debuggable == null && ctx != null) {
            debuggable = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debuggable.equals(Boolean.TRUE);
    }
}
