/*
 * Uploads a chat picture in up to two stages and reports progress, results and failures to one
 * SendListener. For a PICTURE whose temp info state is not 1, send() first uploads the small temp
 * file. The shared callback's onSuccess then records that URL and starts a second upload of the
 * full file, and the second success delivers both URLs together. Every other case uploads the full
 * file directly; for pictures, the pending URL is taken from the temp info. uploadState and
 * pendingUrl are shared by send() and the callback, so each instance drives a single send.
 */
package sgt.o8app.main;

import app.webapi.UploadApi;

import messages.TempFileJson;

import sgt.o8app.message.ChatMessage;
import sgt.o8app.ui.common.ChatImageUploader;
import app.utils.filehelper.FileUploadTask;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class ChatPictureSender {

    private TempFileJson.TempFileInfo message;
    private final ChatMessage.ChatStyle style;
    private SendListener listener = null;

    /**
     * 0 before any upload succeeds, 1 after the small-image stage or when send() skips it, 2 once
     * onSuccess has reported a final result; onFailure passes it on so the listener can tell which
     * stage failed.
     */
    private int uploadState = 0;
    /**
     * URL from the first stage, handed to onPictureReady together with the final URL and reset to
     * null after that.
     */
    private String pendingUrl = null;

    /**
     * Shared by every uploader this instance creates, including the one started inside onSuccess,
     * so both stages report through the same three paths.
     */
    private ChatImageUploader.UploadListener callback = new ChatImageUploader.UploadListener() {
        @Override
        public void onProgress(ChatMessage.ChatStyle _style, String _messageTag, int _progress) {
            if (listener != null) {
                listener.onText(_style, _messageTag, _progress);
            }
        }

        @Override
        public void onSuccess(ChatMessage.ChatStyle _style, String _messageTag, String _url, long _time) {
            // Only a PICTURE still in state 0 gets a second stage. For example, the small upload
            // succeeds, so the state becomes 1 and pendingUrl is that URL; the full upload's
            // success then lands in the else branch.
            if (_style == ChatMessage.ChatStyle.PICTURE && uploadState == 0) {
                uploadState = 1;
                pendingUrl = _url;
                ChatImageUploader uploader = new ChatImageUploader(message.tempFilePath,
                        _messageTag, _style);
                // The same callback is reused so the second stage's success reaches the else
                // branch below.
                uploader.setListener(callback);
                uploader.setMessageId(message.contentSize);
                final String url = UploadApi.buildUploadUrl(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                FileUploadTask task = new FileUploadTask();
                task.setUrl(url);
                task.setListener(uploader);
                task.execute(message.tempFilePath);
            } else {
                // For non-picture styles this is the first and only success, so pendingUrl is
                // still null here.
                uploadState = 2;
                if (listener != null) {
                    listener.onPictureReady(_style, _messageTag, _url, pendingUrl, _time);
                }
                pendingUrl = null;
            }
        }

        @Override
        public void onFailure(ChatMessage.ChatStyle _style, String _messageTag) {
            if (listener != null) {
                listener.onError(_style, _messageTag, uploadState, pendingUrl);
            }
        }
    };

    public ChatPictureSender(TempFileJson.TempFileInfo _message, ChatMessage.ChatStyle _style) {
        message = _message;
        style = _style;
        uploadState = 0;
    }

    public void send() {
        // Only a picture whose temp info state is not 1 takes the two-stage path starting with the
        // small file; everything else goes straight to the full file.
        if (style == ChatMessage.ChatStyle.PICTURE && message.state != 1) {
            ChatImageUploader uploader = new ChatImageUploader(message.tempSmallFilePath,
                    message.toString(), style);
            uploader.setListener(callback);
            uploader.setMessageId(message.contentSize);
            final String url = UploadApi.buildUploadUrl(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
            FileUploadTask task = new FileUploadTask();
            task.setUrl(url);
            task.setListener(uploader);
            task.execute(message.tempSmallFilePath);
        } else {
            if (style == ChatMessage.ChatStyle.PICTURE) {
                // Marking stage one as done makes the next onSuccess skip the second upload and
                // report tempFileUrl as the pending URL.
                uploadState = 1;
                pendingUrl = message.tempFileUrl;
            }
            ChatImageUploader uploader = new ChatImageUploader(message.tempFilePath,
                    message.toString(), style);
            uploader.setListener(callback);
            uploader.setMessageId(message.contentSize);
            final String url = UploadApi.buildUploadUrl(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
            FileUploadTask task = new FileUploadTask();
            task.setUrl(url);
            task.setListener(uploader);
            task.execute(message.tempFilePath);
        }
    }

    public void setListener(SendListener _listener) {
        listener = _listener;
    }

    public interface SendListener {
        void onText(ChatMessage.ChatStyle _style, String _messageTag, int _progress);

        void onPictureReady(ChatMessage.ChatStyle _style, String _messageTag, String _url,
                            String _pendingUrl, long _time);

        void onError(ChatMessage.ChatStyle _style, String _messageTag, int _state,
                     String _pendingUrl);
    }
}
