package livekit.org.webrtc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in (RTC SDK's WebRTC): the view that shows a video track. Frames carry no pixels here, so
 * it shows plain grey once frames arrive, and nothing after release.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private boolean mirror;
    private volatile boolean released = true;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        released = false;
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (released) return;
        post(() -> {
            if (!released) setBackgroundColor(Color.rgb(0x45, 0x5A, 0x64));
        });
    }

    public void release() {
        released = true;
        post(() -> setBackgroundColor(Color.TRANSPARENT));
    }
}
