/*
 * Runnable that FCMService posts to the main looper to start loading a notification image; it
 * holds the builder and callback so the listener it creates can finish and post the notification.
 */
package sgt.o8app.service;

import androidx.core.app.NotificationCompat;

import sgt.o8app.main.ImageLoader;

class ImageLoadTask implements Runnable {
    final FCMService service;
    final String imageUrl;
    final NotificationCompat.Builder builder;
    final FCMService.NotificationCallback callback;

    ImageLoadTask(FCMService service, String imageUrl, NotificationCompat.Builder builder, FCMService.NotificationCallback callback) {
        this.service = service;
        this.imageUrl = imageUrl;
        this.builder = builder;
        this.callback = callback;
    }

    @Override
    public void run() {
        ImageLoader.loadBitmap(imageUrl, new NotificationImageListener(this));
    }
}
