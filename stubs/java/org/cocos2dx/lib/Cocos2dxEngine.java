// Stand-in for the native side of the Cocos2d-x game engine (the game modules' libgame_*.so and
// the loader), which is not rebuilt here. The app's native methods hand on to it: the module loader
// (GameLoader.load/unload), the game's setup (GameMenuFragment.setConfig/initGame/initMember/
// joinGame), the game activity's calls (systemToGame, setDialogResponse, stopAutoPlay, finishGame)
// and the socket callbacks (SocketManager.onSocketConnectResponse/onCommandResponse/onCommandError).
// It answers through the Java the engine calls, found by name as JNI finds it: the game activity's
// gameToSystem, and SocketManager's creatSocketConnect/sendCommand/runLoop/closeSocketConnect.
//
// What the game does: when its activity is created it connects the game socket to the table that
// initGame named and joins it with the member token from initMember (one JSON line: Cmd Join,
// GameID, GroupID, MemberID, LoginKey, JoinType, Seat). Once joined it asks the app for the device info (event 3) and reports its seat
// (event 4); finishGame leaves the table, stops the engine and closes the activity.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class Cocos2dxEngine {
    private static final int SOCKET_ID = 1;

    /** The module file loaded by GameLoader, or null. */
    public static volatile String loadedModule;
    /** The config JSON, the game and member that LoadingActivity set up. */
    public static volatile String config;
    public static volatile int gameId = -1, groupId = -1, port = -1, memberId = -1, vipLevel, memberKind;
    public static volatile String host, token1, token2, modulePath, encryptionKey, memberToken;
    public static volatile int joinType = -1, seat = -1;
    /** The seat the game socket gave, -1 until joined. */
    public static volatile int joinedSeat = -1;
    /** What the app sent to the game (systemToGame), in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    /** Dialog responses (dialog id, response) and auto-play stops the app sent. */
    public static final List<int[]> dialogResponses = new CopyOnWriteArrayList<>();
    public static volatile int autoPlayStops;

    private static Cocos2dxActivity activity;
    private static Object socketManager;
    private static final StringBuilder pending = new StringBuilder();

    private Cocos2dxEngine() {
    }

    // ---- the module loader

    /** Loads a game module: "Success" when the file is a game module, else why not. */
    public static String load(String path) {
        if (path == null) {
            return "Fail: no module path";
        }
        File file = new File(path);
        if (!file.isFile()) {
            return "Fail: " + path + " not found";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] head = new byte[(int) Math.min(file.length(), 256)];
            int n = in.read(head);
            if (n <= 0 || !new String(head, 0, n, StandardCharsets.UTF_8).startsWith("{\"Module\":")) {
                return "Fail: " + path + " is no game module";
            }
        } catch (IOException e) {
            return "Fail: " + e;
        }
        loadedModule = path;
        return "Success";
    }

    public static String unload(String path) {
        if (path != null && path.equals(loadedModule)) {
            loadedModule = null;
        }
        return "Success";
    }

    // ---- the game's setup

    public static void setConfig(String json) {
        config = json;
    }

    public static void initGame(int gameId, int groupId, String host, int port, String token1, String token2,
                                String modulePath, String encryptionKey) {
        Cocos2dxEngine.gameId = gameId;
        Cocos2dxEngine.groupId = groupId;
        Cocos2dxEngine.host = host;
        Cocos2dxEngine.port = port;
        Cocos2dxEngine.token1 = token1;
        Cocos2dxEngine.token2 = token2;
        Cocos2dxEngine.modulePath = modulePath;
        Cocos2dxEngine.encryptionKey = encryptionKey;
    }

    public static void initMember(int memberId, int vipLevel, int memberKind, String memberToken) {
        Cocos2dxEngine.memberId = memberId;
        Cocos2dxEngine.vipLevel = vipLevel;
        Cocos2dxEngine.memberKind = memberKind;
        Cocos2dxEngine.memberToken = memberToken;
    }

    public static void joinGame(int joinType, int seat) {
        Cocos2dxEngine.joinType = joinType;
        Cocos2dxEngine.seat = seat;
    }

    // ---- the game activity

    /** The activity's engine thread runs: a loaded game connects to its table. */
    static void start(Cocos2dxActivity a) {
        activity = a;
        joinedSeat = -1;
        received.clear();
        if (loadedModule == null || host == null) {
            return;
        }
        a.runOnGLThread(() -> {
            try {
                Class<?> type = Class.forName("sgt.communication.socket.SocketManager");
                Constructor<?> create = type.getDeclaredConstructor();
                create.setAccessible(true);
                socketManager = create.newInstance();
                call("creatSocketConnect", new Class<?>[]{int.class, String.class, String.class},
                        SOCKET_ID, host, String.valueOf(port));
                poll(a);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The engine's main loop: the socket's events are taken in on the engine thread. */
    private static void poll(Cocos2dxActivity a) {
        if (socketManager == null || activity != a) {
            return;
        }
        call("runLoop", new Class<?>[0]);
        a.runOnGLThreadDelayed(() -> poll(a), 20);
    }

    public static void systemToGame(String json) {
        received.add(json);
    }

    public static void setDialogResponse(int dialogId, int response) {
        dialogResponses.add(new int[]{dialogId, response});
    }

    public static void stopAutoPlay() {
        autoPlayStops++;
    }

    /** Leaves the table, stops the engine and closes the activity. */
    public static void finishGame() {
        final Cocos2dxActivity a = activity;
        if (a == null) {
            return;
        }
        a.runOnGLThread(() -> {
            if (socketManager != null) {
                send(json("Cmd", "Leave"));
                call("closeSocketConnect", new Class<?>[]{int.class}, SOCKET_ID);
                socketManager = null;
            }
            new Handler(Looper.getMainLooper()).post(a::A);
        });
    }

    /** The activity is gone. */
    static void stop(Cocos2dxActivity a) {
        if (activity == a) {
            if (socketManager != null) {
                call("closeSocketConnect", new Class<?>[]{int.class}, SOCKET_ID);
                socketManager = null;
            }
            activity = null;
        }
    }

    // ---- the socket callbacks

    public static void onSocketConnectResponse(int socketId, int errCode, String errMsg) {
        if (errCode != 1) {
            toGame(json("EVENT", 1, "DATA", json("PageIndex", 3, "ExitGame", true)));
            return;
        }
        send(json("Cmd", "Join", "GameID", gameId, "GroupID", groupId, "MemberID", memberId, "LoginKey", memberToken,
                "JoinType", joinType, "Seat", seat));
    }

    public static void onCommandResponse(int socketId, byte[] bytes, int length) {
        synchronized (pending) {
            pending.append(new String(bytes, 0, length, StandardCharsets.UTF_8));
            for (int end; (end = pending.indexOf("\n")) >= 0; ) {
                String line = pending.substring(0, end);
                pending.delete(0, end + 1);
                onLine(line);
            }
        }
    }

    public static void onCommandError(int socketId, String error) {
        socketManager = null;
    }

    private static void onLine(String line) {
        try {
            JSONObject reply = new JSONObject(line);
            if ("Joined".equals(reply.optString("Cmd"))) {
                joinedSeat = reply.getInt("Seat");
                toGame(json("EVENT", 3));
                toGame(json("EVENT", 4, "DATA", json("SeatInfo", String.valueOf(joinedSeat))));
            } else if ("Denied".equals(reply.optString("Cmd"))) {
                toGame(json("EVENT", 1, "DATA", json("PageIndex", 3, "ExitGame", true)));
            }
        } catch (JSONException e) {
            // not a line of the game's
        }
    }

    // ---- calls into Java, by name as JNI makes them

    private static void toGame(JSONObject event) {
        Cocos2dxActivity a = activity;
        if (a == null) {
            return;
        }
        try {
            a.getClass().getMethod("gameToSystem", String.class).invoke(a, event.toString());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(JSONObject command) {
        byte[] bytes = (command + "\n").getBytes(StandardCharsets.UTF_8);
        call("sendCommand", new Class<?>[]{int.class, byte[].class, int.class}, SOCKET_ID, bytes, bytes.length);
    }

    private static void call(String name, Class<?>[] types, Object... args) {
        Object target = socketManager;
        if (target == null) {
            return;
        }
        try {
            Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
