/*
 * Registers the video module with AppContextHolder whenever the is_register_video event is
 * delivered.
 */
package app.video;

import core.AppContextHolder;

import eventbus.EventBus;

public abstract class VideoRegistrar {

    public static void registerVideo() {
        EventBus.getInstance().register("is_register_video", arg -> AppContextHolder.getInstance().registerModule("video"));
    }
}
