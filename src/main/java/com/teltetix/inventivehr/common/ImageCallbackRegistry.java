/*
 * Keeps static, weakly keyed maps from image URLs to ImageCallback objects. ImageLoadHelper
 * registers a callback when a load starts and unregisters it when Glide reports success or
 * failure. Because keys are held weakly, an entry can also disappear once nothing else references
 * that URL string.
 */
package com.teltetix.inventivehr.common;

import java.util.WeakHashMap;

public class ImageCallbackRegistry extends com.bumptech.glide.module.AppGlideModule {

    private static class CallbackCache {

        /**
         * Registering the same URL again replaces the earlier callback.
         */
        private static final WeakHashMap<String, ImageCallback>
                callbacks = new WeakHashMap<>();

        private static final WeakHashMap<String, Long>
                timestamps = new WeakHashMap<>();


        static void put(String requestUrl, ImageCallback callback) {
            callbacks.put(requestUrl, callback);
        }

        static void remove(String url) {
            callbacks.remove(url);
            timestamps.remove(url);
        }
    }

    public static void registerCallback(String url, ImageCallbackRegistry.ImageCallback callback) {
        CallbackCache.put(url, callback);
    }

    public static void unregisterCallback(String url) {
        CallbackCache.remove(url);
    }


    public interface ImageCallback {

    }
}
