package sgt.o8app.ui;

import android.content.Context;

import permissions.Permissions;

public class GameLauncher {


    static void init(Context context) {

    }

    /**
     * Requests, checks and starts through one Permissions chain; init does no setup beforehand.
     */
    public static void startGame(Context context) {
        Permissions.from(context)
                .request()
                .check()
                .start(4);
    }
}
