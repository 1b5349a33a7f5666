/*
 * Turns a file upload task's callbacks into chat events tagged with a chat style and a session id.
 * The upload task calls onUploadProgress, onSuccess or onFailure, and each one is passed on to the
 * listener given to setListener. onSuccess parses the server body and treats only result code 0 as
 * success; any other code is reported as a failure. Call setMessageId before success arrives if a
 * message id, rather than the file size, should be reported.
 */
package sgt.o8app.ui.common;

import app.util.AppLogger;
import app.webapi.UploadApi;

import org.json.JSONException;

import sgt.o8app.message.ChatMessage;
import app.utils.filehelper.FileUploadTask;

public class ChatImageUploader implements FileUploadTask.UploadListener {
    private final String fileName;
    private final String sessionId;
    private final ChatMessage.ChatStyle style;
    /**
     * Stays null until setListener is called; every callback checks it, so events that arrive
     * earlier are only logged.
     */
    private UploadListener listener = null;
    /**
     * -1 means unset; any value of zero or below makes onSuccess report fileSize in the message id
     * slot.
     */
    private long messageId = -1;

    public ChatImageUploader(String fileName, String sessionId, ChatMessage.ChatStyle style) {
        this.fileName = fileName;
        this.sessionId = sessionId;
        this.style = style;
    }

    @Override
    public void onFailure(String error) {
        AppLogger.warn("upload file: " + fileName + " error, due to " + error);
        if (listener != null) {
            listener.onFailure(style, sessionId);
        }
    }

    @Override
    public void onSuccess(String body, long fileSize) {
        try {
            UploadApi.UploadResult result = new UploadApi.UploadResult();
            UploadApi.parseUploadResult(body, result);
            // A parsed body with a nonzero code is logged with its code and message and reported
            // to the listener as onFailure.
            if (result.resultCode == 0) {
                AppLogger.debug("upload file: " + fileName + " success, url: " + result.fileUrl);
                if (listener != null) {
                    // Example: with messageId left at -1 and a 2048-byte file, the last argument
                    // is 2048; after setMessageId(57) it is 57.
                    listener.onSuccess(
                            style,
                            sessionId,
                            result.fileUrl, messageId <= 0 ? fileSize : messageId);
                }
            } else {
                AppLogger.warn("upload file: " + fileName + " fail, result code: " +
                        result.resultCode
                        + ", result message: " + result.resultMessage);
                if (listener != null)
                    listener.onFailure(style, sessionId);
            }
        } catch (JSONException e) {
            // A body that cannot be parsed as JSON is only printed here, and the listener gets
            // neither onSuccess nor onFailure.
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadProgress(int percent) {
        if (listener != null) {
            listener.onProgress(style, sessionId, percent);
        }
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public interface UploadListener {
        public void onProgress(ChatMessage.ChatStyle style, String targetId, int percent);

        public void onSuccess(ChatMessage.ChatStyle style, String targetId, String url, long messageId);

        public void onFailure(ChatMessage.ChatStyle style, String targetId);
    }
}
