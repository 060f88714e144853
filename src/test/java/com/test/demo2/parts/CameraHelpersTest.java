/*
 * Plain JUnit tests, run without Robolectric, for two camera helpers. One extracts Camera2 info,
 * including from behind an AdapterCameraInfo wrapper; the other builds a capture-request config
 * from an options bundle.
 */
package com.test.demo2.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.camera.camera2.internal.Camera2CameraInfoImpl;
import androidx.camera.core.impl.AdapterCameraInfo;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.MutableOptionsBundle;

import org.junit.Test;

import app.camera.Camera2CameraInfoHelper;
import app.camera.CaptureRequestConfig;

public class CameraHelpersTest {

    @Test
    public void cameraIdComesThroughAnExtensionAdapterAndOtherInfoIsRefused() {
        // The adapter wraps camera 1 with no extension config, and the helper must reach the
        // wrapped Camera2 info; a bare implementation of the interface is refused with
        // IllegalArgumentException.
        CameraInfoInternal adapter = new AdapterCameraInfo(new Camera2CameraInfoImpl("1"), null);
        assertEquals("1", Camera2CameraInfoHelper.fromCameraInfo(adapter).getCameraId());
        assertEquals("0", Camera2CameraInfoHelper.fromCameraInfo(new Camera2CameraInfoImpl("0")).getCameraId());
        assertThrows(IllegalArgumentException.class, () -> Camera2CameraInfoHelper.fromCameraInfo(new CameraInfoInternal() {
        }));
    }

    @Test
    public void captureRequestOptionsKeepTheirValuesAndPriorities() {
        Config.Option<Integer> exposure = Config.Option.create("camera2.captureRequest.option.exposure", Integer.class);
        Config.Option<Boolean> flash = Config.Option.create("camera2.captureRequest.option.flash", Boolean.class);
        // Two options with different priorities go into the source; after copying through the
        // builder each keeps its value, and exposure keeps its REQUIRED priority.
        MutableOptionsBundle source = MutableOptionsBundle.create();
        source.insertOption(exposure, Config.OptionPriority.REQUIRED, 2);
        source.insertOption(flash, Config.OptionPriority.OPTIONAL, true);

        Config options = CaptureRequestConfig.CaptureRequestBuilder.fromConfig(source).build().getConfig();
        assertEquals(Integer.valueOf(2), options.retrieveOption(exposure));
        assertEquals(Config.OptionPriority.REQUIRED, options.getOptionPriority(exposure));
        assertEquals(Boolean.TRUE, options.retrieveOption(flash));
    }
}
