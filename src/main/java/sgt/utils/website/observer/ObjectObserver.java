/*
 * Decodes GameEventRelay notifications into a WaterLevelData and passes the filled object itself
 * to an ObjectCallback. Sends no request parameters.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.protocol.WaterLevelMessage.WaterLevelData;
import app.protocol.WaterLevelMessage.WaterLevelParser;

import app.game.service.GameEventRelay;

public final class ObjectObserver extends NativeObserver {

    public static interface ObjectCallback{
        public void onWaterLevel(WaterLevelData wd);
    }

    private ObjectCallback listener = null;

    public ObjectObserver(ObjectCallback listener) {
            super(false);
            this.listener = listener;
    }


    @Override
    protected void parserAndTellListener(Bundle bundle) {
        // A new object is created for each notification, so a listener that keeps the reference is
        // not affected by later notifications.
        WaterLevelData wd = new WaterLevelData();
        byte[] body = GameEventRelay.getResponseBytes(bundle);
        WaterLevelParser.parseWaterLevel(body, wd);
        this.listener.onWaterLevel(wd);
    }
    @Override
    public String getTargetName() {
        return GameEventRelay.class.getName();
    }


    @Override
    public Bundle getParams() {
        return null;
    }

}
