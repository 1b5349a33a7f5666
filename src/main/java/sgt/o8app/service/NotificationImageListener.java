/*
 * Receives the result of the image load started by ImageLoadTask and completes the waiting
 * notification through the task's callback. On success the bitmap becomes a big-picture style on
 * the shared builder before the notification is posted.
 */
package sgt.o8app.service;

import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageLoader;

/*package*/ class NotificationImageListener implements ImageLoader.ImageListener {
    final ImageLoadTask task;

    @Override
    public void onResponse(ImageLoader.ImageContainer imageResponse, boolean cacheHit) {
        // Volley's image loader can report a first response with no bitmap before the download
        // finishes, so returning here waits for the later call instead of posting twice.
        if (imageResponse.getBitmap() == null) {
            return;
        }
        NotificationCompat.BigPictureStyle helper = new NotificationCompat.BigPictureStyle();
        helper.bigPicture(imageResponse.getBitmap());
        task.builder.setStyle(helper);
        task.callback.onBuilderReady(task.builder);
    }

    /**
     * On a failed load the callback is still called, so the notification is posted without a picture.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        task.callback.onBuilderReady(task.builder);
    }

    NotificationImageListener(ImageLoadTask task) {
        this.task = task;
    }
}
