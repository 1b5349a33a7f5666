/*
 * Reads a JSON body from FlashCommandRelay notifications and dispatches on its FlashCommanderID
 * field to one of three callbacks. For 2001 the same response bytes are parsed a second time by
 * PicMessageParser to get a picture URL and message. 3000 and 3001 pass no data. Any other ID, or
 * malformed JSON, tells the listener nothing.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import service.FlashCommandRelay;
import app.protocol.PicMessage.PicMessageData;
import app.protocol.PicMessage.PicMessageParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlashCommandObserver extends NativeObserver {

    public static interface FlashCommandCallback{
        public void onCommandData(String picurl, String message);
        public void onCommandA();
        public void onCommandB();
    }

    private FlashCommandCallback listener = null;

    public FlashCommandObserver(FlashCommandCallback listener) {
            super(false);
            this.listener = listener;
    }


    @Override
    protected void parserAndTellListener(Bundle bundle) {
        // No charset is passed, so the bytes are decoded with the platform default charset.
        String body = new String(FlashCommandRelay.getResponseBytes(bundle));
        try {
            JSONObject jo = new JSONObject(body);
            // The command id picks the callback to tell
            int type = jo.getInt("FlashCommanderID");
            if (type == 3000) {
                    this.listener.onCommandA();
            } else if (type == 2001) {
                    PicMessageData d = new PicMessageData();
                    // The raw bytes are fetched from the bundle again because this parser takes
                    // the byte array, not the decoded string.
                    PicMessageParser.parsePicMessage(FlashCommandRelay.getResponseBytes(bundle), d);
                    this.listener.onCommandData(d.picUrl, d.msg);
            } else if (type == 3001) {
                    this.listener.onCommandB();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getTargetName() {
        return FlashCommandRelay.class.getName();
    }


    @Override
    public Bundle getParams() {
        return null;
    }

}
