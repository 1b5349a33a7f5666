package sgt.o8app.ui;

import android.content.Context;

import app.permission.Permissions;

public class GameLauncher {


    static void init(Context context) {

    }

    /**
     * Opens the app's permission settings page (request code 4) through one Permissions chain;
     * init does no setup beforehand.
     */
    public static void startGame(Context context) {
        Permissions.with(context)
                .runtime()
                .setting()
                .start(4);
    }
}
