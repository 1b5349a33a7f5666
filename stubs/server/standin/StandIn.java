// Stand-in for the game's server, which is not part of this project: plain HTTP for the bootstrap
// (POST /Home/Index), HTTPS for the web API and the CDN files (self-signed certificate for
// 127.0.0.1, made with keytool under target/standin; clients trust it through
// javax.net.ssl.trustStore=target/standin/truststore.p12), the GetKey exchange and the encrypted
// replies (RSA/ECB/PKCS1 for the key, AES/CBC/PKCS5 with 16-character key and IV, as in the app's
// crypto package), and the FDS socket with the framing of FdsFacade's Java transport
// (u32 length, u32 msgId, payload). Replies are computed from the requests and a small in-memory
// state: accounts and member data, sessions (cookie SessionId), friends, games and points. The CDN
// files that the project ships are under stubs/server/files (run from the project's folder).
// It listens on 127.0.0.1 only.
//
// The endpoints of each part of the app beyond the start path are in the other files here (AREAS).
//
// Run:  javac -d target/standin/classes stubs/server/standin/*.java
//       java -cp target/standin/classes standin.StandIn [--http 18080] [--https 18443] [--fds 18090]
//           [--dir target/standin] [--account name:password[:nickname[:vipLevel]]]... [--keystore-only]
// From a test:  StandIn server = StandIn.start(0, 0, 0); ... server.bootstrapUrl(); server.stop();
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the bootstrap, the web API, CDN files and the FDS socket from the in-memory state held in
 * this object. open builds a TLS context from the key store that ensureKeyStore makes, starts HTTP
 * and HTTPS on one daemon pool, both routed to handle, then starts the FDS accept loop and the
 * chat server. handle turns each exchange into a Call with its session and parameters and asks
 * answer for a reply object. It writes that object as JSON, or as Base64(AES) with the session's
 * key for ENCRYPTED names. answer asks the AREAS for FIRST names, then uses its own switches, then
 * asks the AREAS again.
 */
public final class StandIn {
    public static final String STORE_PASSWORD = "changeit";
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Replies of these endpoints are Base64(AES(JSON)) with the session key. */
    static final Set<String> ENCRYPTED = lower(
            "AppLogin", "AppLogoutWithLogin", "AppRelogin", "AppRegister", "GetImInfo", "GetGroup",
            "MaintainIPCheck", "GetEncryptionKey", "AddFriend", "CheckGameAuth", "CheckTrustList",
            "ClearFlagAndGivePoint", "EditMemberDetailData", "EditPassWord", "ChangePasswordSendVerify",
            "ChangePasswordSubmit", "CheckAuthenticationCode", "GetBusinessMappingInfo", "GetNoVerify",
            "GetSkuList", "GetSpecialOffer", "GoogleIdSignIn", "LineIdSignIn", "IllegalSimulatorCheck",
            "IllegalSimulatorCheckV2", "IllegalTraderPreventionStrategy", "MemberTransfer",
            "MemberCardDataNew2", "MobileAuthenticate", "MobileLoginAuth", "MobileLoginAuthCheck",
            "MobileTokenRegisterV2", "ReSetPassword", "ReconfirmOrder", "RegisterDevice", "SendSMSCode",
            "SetBreakPointAPI", "TransferCheck", "TransferConfirm", "TransferDetail", "TransferMaster",
            "TransferVerify", "TrustTransfer", "UpdateChat", "InAppBillingCheck", "InAppBillingCreateOrder");

    /** Endpoints whose reply is a JSON array. */
    static final Set<String> ARRAYS = lower(
            "GetFriendList", "GetMemberChatList", "GetPublicChatList", "GetRoomMemberList",
            "GetOnlineMemberList", "GetJPInfo", "GetMarquee", "GetMarqueeForNewSlot", "GetMemberReserveSeat",
            "UnConfirmTransfer", "GetGameListforRecord", "ElectronicGameList", "ElectronicGameListV2",
            "GetExtraGiftByEvent", "GetExtraGiftLog", "RankList", "GetScratchGameList", "GetTitileData",
            "GetSeatStatus", "GetZoneList", "QueryMemberOnline", "SearchMemberData", "SearchSingleMemberData",
            "GetCountryCodeList", "GetHallOfFameLogRank");

    /** CDN JSON files (under /Html/UploadFiles/, with or without a language folder), computed like the API. */
    static final Set<String> CDN_JSON = lower(
            "games", "ShieldedWord", "ItemList", "IMWarningMessage", "VisualPrizeList", "VisualPrizeGameList",
            "MarqueeFormat");

    /** CDN files that the project ships, under their path: the teaching video (/MobileApp/NoviceTeachingVideo.mp4). */
    private static final File SHIPPED = new File("stubs/server/files");

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    // ---- state

    /** A member account and the data the lobby shows for it. */
    public static final class Member {
        public final int id;
        public String account;
        public String password;
        public String nickName;
        public int level = 1;
        public int vipLevel;
        public int memberKind = 1;
        public long webLoginEventFlag = 0;
        public boolean mobileBound = true;
        /** Renamed once (EditMemberDetailData, StandInMember); the app offers the rename only before. */
        public boolean nickNameEdited;
        public double points = 10000, vipPoints = 0, releasePoints = 0, todayBet = 0, todayPresent = 0;
        public final String imPassword = token(12);
        public final Set<Integer> friends = ConcurrentHashMap.newKeySet();
        public final Set<Integer> blocked = ConcurrentHashMap.newKeySet();
        final String createDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).format(new Date());
        volatile Session session;
        /** Set by StandInLobby.dropFds: the member's FDS logins are refused until its next GetGroup. */
        volatile boolean fdsRefused;

        Member(int id, String account, String password, String nickName, int vipLevel) {
            this.id = id;
            this.account = account;
            this.password = password;
            this.nickName = nickName;
            this.vipLevel = vipLevel;
        }
    }

    /** A game of the lobby. table games are listed in G1To1, slot games in G1To100. */
    public static final class Game {
        public final int id;
        public final String name;
        public final boolean slot;
        public int status = 1; // 1: open; any other value: in maintenance
        public int openType = 0;
        public int vipLevel = 0; // the VIP level a member needs to play it
        public final int sortNo;

        Game(int id, String name, boolean slot, int sortNo) {
            this.id = id;
            this.name = name;
            this.slot = slot;
            this.sortNo = sortNo;
        }
    }

    /** A client session: the cookie SessionId, its AES keys from GetKey and the logged-in member. */
    static final class Session {
        final String id = token(24);
        final List<String[]> keys = new CopyOnWriteArrayList<>();
        volatile Member member;
        volatile Member pending;
        volatile String deviceId;
        volatile boolean kicked;
        volatile long lastSeen = System.currentTimeMillis();

        String[] key() {
            return keys.isEmpty() ? null : keys.get(keys.size() - 1);
        }
    }

    final Map<String, Member> accounts = new ConcurrentHashMap<>();
    final Map<Integer, Member> members = new ConcurrentHashMap<>();
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    final List<Game> games = new CopyOnWriteArrayList<>();
    final List<FdsClient> fdsClients = new CopyOnWriteArrayList<>();
    private final Set<String> maintenanceIps = ConcurrentHashMap.newKeySet();
    private int nextMemberId = 10001;
    public volatile boolean maintenance = false;
    public volatile String dateCode = "1";
    public volatile String imHost = "localhost";
    /** The chat (XMPP) stand-in; port from the property standin.chat.port, else a free one. */
    public ChatServer chat;

    private final File dir;
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket fds;
    private ExecutorService pool;
    private volatile boolean running;

    private StandIn(File dir) {
        this.dir = dir;
        Member one = addAccount("player01", "pass1234", "玩家一號", 1);
        Member two = addAccount("player02", "pass5678", "玩家二號", 2);
        one.friends.add(two.id);
        two.friends.add(one.id);
        games.add(new Game(1001, "麻將", false, 1));
        games.add(new Game(1002, "百家樂", false, 2));
        games.add(new Game(2001, "水果盤", true, 3));
        games.add(new Game(2002, "金龍拉霸", true, 4));
    }

    public synchronized Member addAccount(String account, String password, String nickName, int vipLevel) {
        Member member = new Member(nextMemberId++, account, password, nickName, vipLevel);
        accounts.put(account.toLowerCase(Locale.ROOT), member);
        members.put(member.id, member);
        return member;
    }

    public Member member(String account) {
        return accounts.get(account.toLowerCase(Locale.ROOT));
    }

    /** The push token last registered (RegisterDevice) for the device id, or null. */
    public String deviceToken(String deviceId) {
        return deviceTokens.get(deviceId);
    }

    public List<Game> games() {
        return games;
    }

    // ---- start and stop

    public static StandIn start(int httpPort, int httpsPort, int fdsPort) throws Exception {
        return start(new File(System.getProperty("standin.dir", "target/standin")), httpPort, httpsPort, fdsPort);
    }

    /** Ports 0 take free ones; read them back with httpPort(), httpsPort(), fdsPort(). */
    public static StandIn start(File dir, int httpPort, int httpsPort, int fdsPort) throws Exception {
        StandIn server = new StandIn(dir);
        server.open(httpPort, httpsPort, fdsPort);
        return server;
    }

    private void open(int httpPort, int httpsPort, int fdsPort) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        File keyStore = ensureKeyStore(dir);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        fds = new ServerSocket(fdsPort, 50, loopback);
        running = true;
        http.start();
        https.start();
        pool.execute(this::acceptFds);
        chat = new ChatServer(this, loopback, Integer.getInteger("standin.chat.port", 0), pool);
        log("listening on 127.0.0.1: http " + httpPort() + ", https " + httpsPort() + ", fds " + fdsPort());
    }

    public void stop() {
        running = false;
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        try {
            if (fds != null) fds.close();
        } catch (IOException ignored) {
        }
        for (FdsClient client : fdsClients) client.close();
        if (chat != null) chat.stop();
        if (pool != null) pool.shutdownNow();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public int fdsPort() {
        return fds.getLocalPort();
    }

    /** The URL for the app's setting laozi.bootstrap.url. */
    public String bootstrapUrl() {
        return "http://127.0.0.1:" + httpPort() + "/Home/Index";
    }

    public static File trustStore(File dir) {
        return new File(dir, "truststore.p12");
    }

    /**
     * Makes the key pair (standin.p12) and the trust store (truststore.p12, the JDK's CAs plus the
     * stand-in's certificate) with keytool unless both are there already. Password: changeit.
     */
    public static File ensureKeyStore(File dir) throws IOException, InterruptedException {
        File keyStore = new File(dir, "standin.p12");
        File trustStore = trustStore(dir);
        if (keyStore.isFile() && trustStore.isFile()) return keyStore;
        dir.mkdirs();
        keyStore.delete();
        trustStore.delete();
        File cert = new File(dir, "standin.crt");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        keytool(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1, O=Laozi stand-in",
                "-ext", "SAN=IP:127.0.0.1,DNS:localhost", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        keytool(keytool, "-exportcert", "-alias", "standin", "-keystore", keyStore.getPath(),
                "-storepass", STORE_PASSWORD, "-file", cert.getPath());
        // The trust store holds the JDK's own CAs too, so other TLS peers of the same JVM stay trusted.
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.isFile()) {
            keytool(keytool, "-importkeystore", "-noprompt", "-srckeystore", cacerts.getPath(), "-srcstorepass", "changeit",
                    "-destkeystore", trustStore.getPath(), "-deststoretype", "PKCS12", "-deststorepass", STORE_PASSWORD);
        }
        keytool(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(),
                "-storetype", "PKCS12", "-keystore", trustStore.getPath(), "-storepass", STORE_PASSWORD);
        return keyStore;
    }

    private static void keytool(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = 18080, httpsPort = 18443, fdsPort = 18090;
        File dir = new File("target/standin");
        List<String[]> extra = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--http": httpPort = Integer.parseInt(args[++i]); break;
                case "--https": httpsPort = Integer.parseInt(args[++i]); break;
                case "--fds": fdsPort = Integer.parseInt(args[++i]); break;
                case "--dir": dir = new File(args[++i]); break;
                case "--account": extra.add(args[++i].split(":")); break;
                case "--keystore-only": ensureKeyStore(dir); return;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        StandIn server = start(dir, httpPort, httpsPort, fdsPort);
        for (String[] a : extra) {
            Member m = server.member(a[0]);
            if (m != null) {
                m.password = a[1];
            } else {
                server.addAccount(a[0], a[1], a.length > 2 ? a[2] : a[0], a.length > 3 ? Integer.parseInt(a[3]) : 1);
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stand-in ready " + server.bootstrapUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP

    /** One request: its path, parameters (query, then JSON, form or Base64(AES) body) and session. */
    final class Call {
        final HttpExchange exchange;
        final String path;
        final String name;
        final Map<String, Object> params = new LinkedHashMap<>();
        Session session;
        String[] key;
        String setCookie;
        byte[] body;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            int dot = last.indexOf('.');
            this.name = (dot >= 0 ? last.substring(0, dot) : last).toLowerCase(Locale.ROOT);
        }

        String base() {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1";
            if (host.startsWith("[")) host = host.substring(0, host.indexOf(']') + 1);
            else if (host.contains(":")) host = host.substring(0, host.indexOf(':'));
            return "https://" + host + ":" + httpsPort();
        }

        String remoteIp() {
            return exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        String str(String key) {
            Object v = params.get(key);
            return v == null ? null : String.valueOf(v);
        }

        int integer(String key, int fallback) {
            Object v = params.get(key);
            if (v instanceof Number) return ((Number) v).intValue();
            try {
                return v == null ? fallback : Integer.parseInt(String.valueOf(v).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        Member member() {
            return session.member;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call c = new Call(exchange);
            readSession(c);
            readParams(c);
            String lower = c.path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/html/") && !(lower.endsWith(".json") && CDN_JSON.contains(c.name))
                    || lower.startsWith("/mvc/dynamicpages") || lower.endsWith(".mp4")) {
                serveFile(c, lower);
                return;
            }
            Object reply = answer(c);
            if (reply == NOT_MODELLED) {
                log("not modelled: " + exchange.getRequestMethod() + " " + c.path + " " + Json.write(c.params) + " -> 404");
                send(c, 404, "text/plain; charset=utf-8", ("not modelled on the stand-in: " + c.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = Json.write(reply);
            log(exchange.getRequestMethod() + " " + c.path + " " + Json.write(c.params) + " -> " + abbreviate(json));
            if (ENCRYPTED.contains(c.name)) {
                String[] key = c.key != null ? c.key : c.session.key();
                if (key == null) {
                    send(c, 403, "text/plain; charset=utf-8", "no key: call GetKey first".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] body = Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, key, json.getBytes(StandardCharsets.UTF_8)));
                send(c, 200, "text/plain; charset=utf-8", body);
            } else {
                send(c, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            log("error on " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private void readSession(Call c) {
        String cookies = c.exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            Matcher m = Pattern.compile("(?:^|;\\s*)SessionId=([A-Za-z0-9]+)").matcher(cookies);
            if (m.find()) c.session = sessions.get(m.group(1));
        }
        if (c.session == null) {
            c.session = new Session();
            sessions.put(c.session.id, c.session);
            c.setCookie = "SessionId=" + c.session.id + "; Path=/";
        }
        c.session.lastSeen = System.currentTimeMillis();
    }

    @SuppressWarnings("unchecked")
    private void readParams(Call c) throws IOException {
        String query = c.exchange.getRequestURI().getRawQuery();
        if (query != null) c.params.putAll(form(query));
        c.body = c.exchange.getRequestBody().readAllBytes();
        String text = new String(c.body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty() || String.valueOf(c.exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) return;
        if (text.startsWith("{")) {
            c.params.putAll((Map<String, Object>) Json.parse(text));
            return;
        }
        byte[] sealed = null;
        try {
            sealed = Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException notBase64) {
        }
        if (sealed != null) {
            // The newest key first; a request may still carry the key of an earlier GetKey.
            List<String[]> keys = new ArrayList<>(c.session.keys);
            for (int i = keys.size() - 1; i >= 0; i--) {
                try {
                    String plain = new String(aes(Cipher.DECRYPT_MODE, keys.get(i), sealed), StandardCharsets.UTF_8);
                    c.params.putAll((Map<String, Object>) Json.parse(plain));
                    c.key = keys.get(i);
                    return;
                } catch (Exception wrongKey) {
                }
            }
        }
        c.params.putAll(form(text));
    }

    private static Map<String, Object> form(String text) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void send(Call c, int status, String type, byte[] body) throws IOException {
        c.exchange.getResponseHeaders().set("Content-Type", type);
        if (c.setCookie != null) c.exchange.getResponseHeaders().add("Set-Cookie", c.setCookie);
        c.exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = c.exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** CDN files and web pages: images, the module list, games.json is an API reply. */
    private void serveFile(Call c, String lower) throws IOException {
        byte[] module = lower.startsWith("/html/android/") ? StandInGames.cdnFile(this, c.path) : null;
        if (module != null) { send(c, 200, "application/octet-stream", module); return; } // game modules
        File shipped = new File(SHIPPED, c.path);
        if (lower.endsWith(".mp4") && shipped.isFile()) { send(c, 200, "video/mp4", java.nio.file.Files.readAllBytes(shipped.toPath())); return; }
        byte[] gamePage = StandInGames.gamePage(this, c.path);
        if (gamePage != null) { send(c, 200, "text/html; charset=utf-8", gamePage); return; } // web games' pages
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".gif")) {
            send(c, 200, "image/png", PNG);
        } else if (lower.endsWith("/html/android/resourcegameobjectlist.xml")) {
            send(c, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<GameObjectList/>\n".getBytes(StandardCharsets.UTF_8));
        } else if (lower.startsWith("/html/android/") || lower.endsWith(".mp4") || lower.endsWith(".json")) {
            log("GET " + c.path + " -> 404");
            send(c, 404, "text/plain; charset=utf-8", ("not on the stand-in: " + c.path).getBytes(StandardCharsets.UTF_8));
        } else {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>stand-in</title></head><body><p>"
                    + c.path.replace("<", "&lt;") + "</p></body></html>";
            send(c, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- web API

    private Object answer(Call c) throws Exception {
        String b = c.base();
        Member me = c.member();
        if (FIRST.contains(c.name)) for (Area area : AREAS) { Object r = area.answer(this, c); if (r != null) return r; } // parts' own, logged in or not
        switch (c.name) {
            // bootstrap
            case "index":
                return obj("CdnDomain", b, "DateCode", dateCode, "DataInfoUrl", b, "UploadUrl", b, "WWWUrl", b,
                        "OPUrl", b, "VideoUrl", b, "MPAdlog", b, "IMWarning", b);
            case "getmobilesetting": {
                List<Object> items = new ArrayList<>();
                String[][] settings = {
                        {"dateCode", dateCode}, {"is_skip_remote_config", "true"}, {"log_domain", b},
                        {"log_level", "6"}, {"static_url_user_rule", b + "/Html/Static/UserRule.html"},
                        {"static_url_qa_android", b + "/Html/Static/QA.html"},
                        {"static_url_qa_exponent", b + "/Html/Static/QAExponent.html"},
                        {"static_url_anti_fraud", b + "/Html/Static/AntiFraud.html"},
                        {"static_url_raiders", b + "/Html/Static/Raiders.html"},
                        {"static_url_jp", b + "/Html/Static/JP.html"},
                        {"game_crash_dump_domain", "[\"" + java.net.URI.create(b).getHost() + "\"]"},
                        {"game_crash_dump_account", "[\"" + FtpStandIn.ACCOUNT + "\"]"}, {"game_crash_dump_password", "[\"" + FtpStandIn.PASSWORD + "\"]"}};
                for (String[] s : settings) items.add(obj("ItemName", s[0], "GP", s[1], "APK", s[1], "AppGallery", s[1]));
                return result(1, "Data", items);
            }
            case "getoperationmobilesetting":
                return result(1, "Data", list());
            case "userkeeponline":
                if (maintenance) return obj("Result", "IsMaintain");
                if (c.session.kicked) return obj("Result", "Clear");
                return obj("Result", me != null ? "UpdateLastAction" : "NotLogin");
            case "checkadid": {
                Object ports = c.params.get("PortList");
                return obj("ResultCode", 1, "ResultMsg", "", "ADSourceID", ports instanceof List && !((List<?>) ports).isEmpty() ? 1 : 0);
            }
            case "illegalsimulatorcheck":
            case "illegalsimulatorcheckv2":
                return obj("ResultCode", c.str("DeviceID") != null && c.str("DeviceID").startsWith("banned") ? 0 : 1, "ResultMsg", "");
            case "maintainipcheck":
                return obj("ResultCode", 1, "ResultMsg", "", "Data", c.remoteIp() + "#@$" + (maintenanceIps.contains(c.remoteIp()) ? "1" : "0"));
            case "setlog":
                return obj("ResultCode", 1, "ResultMsg", "");

            // CDN files
            case "games": {
                List<Object> out = new ArrayList<>();
                for (Game g : games) {
                    // the app puts the CDN domain before IconImgUrl; a game's float button sits at AndroidLimitIconPosition (y,x)
                    out.add(obj("Gameid", g.id, "IconType", 1, "IconImgUrl", "/Html/UploadFiles/GameMaterials/android/" + g.id + "_1.png",
                            "Version", dateCode, "IsLOTTIE", false, "WebTitle", g.name, "GameDirection", 0,
                            "GameOpenType", g.openType, "GameFilter", 0, "LimitMissionIcon", 0, "AndroidLimitIconPosition", "250,890",
                            "VIP_Level", g.vipLevel));
                }
                return obj("games", out);
            }
            case "visualprizegamelist":
                return obj("MemberID", me == null ? 0 : me.id, "ItemInfo", list());
            case "marqueeformat":
                return StandInLobby.marqueeFormat();
            case "shieldedword":
            case "itemlist":
            case "imwarningmessage":
            case "visualprizelist":
                return list();

            // key exchange and login
            case "getkey":
                return getKey(c);
            case "applogin":
                return login(c, false);
            case "applogoutwithlogin":
                return login(c, true);
            case "apprelogin":
                return relogin(c);
            case "appregister":
                return register(c);
            case "mobiletokenregisterv2":
                return deviceTokenRegister(c);
            case "logout":
                logout(c.session);
                endFds(c.session);
                return result(1);
        }
        if (me == null) {
            return ARRAYS.contains(c.name) ? list() : obj("ResultCode", 0, "ResultMsg", "未登入", "Result", 0, "ResultMessage", "未登入");
        }
        switch (c.name) {
            // InitializeActivity
            case "setdeviceversionlog":
                return result(1);
            case "getiminfo":
                return obj("ND_ImURL", imHost, "ImUrl", imHost, "ImPublicService", "conference." + imHost,
                        "ImUserService", "conference." + imHost, "PublicJid", "public@conference." + imHost,
                        "ImSystemJid", "system@" + imHost, "CsNameTag", "客服",
                        "CsJid", "customer_services@" + imHost,
                        "IM_PublicChat_FrequencySetting_ANDROID", "3", "IM_GroupChat_FrequencySetting_ANDROID", "3",
                        "IM_PrivateChat_FrequencySetting_ANDROID", "1");
            case "getlobbyinitdata":
                return obj("MemberID", me.id, "MemberAccount", me.account, "NickName", me.nickName, "Level", me.level,
                        "VIP_Level", me.vipLevel, "MemberKind", me.memberKind, "VoiceRevoke", 0,
                        "WebLoginEventFlag", me.webLoginEventFlag, "IsShowEditMemberNickNameBtn", me.nickNameEdited ? 1 : 0, "Appraisal", 0,
                        "FileUrl", b + "/Html/UploadFiles/", "PicUrl", avatar(b, me));
            case "changevl1":
                if (me.vipLevel == 0) me.vipLevel = 1;
                return result(1);
            case "getgroup":
                if (StandInGames.isTable(this, c)) break; // a game's table: StandInGames
                me.fdsRefused = false;
                return obj("LoginKey", token(16), "MemberID", me.id, "TriDESUniID", token(8), "TriDESKey", token(24),
                        "ServerIP", "127.0.0.1", "ServerPort", fdsPort());
            case "getsettinginfo":
                return result(1, "LevelLimit", 5, "PointLimit", 1000, "RookieFinish_Points1", 100, "RookieFinish_Points2", 100,
                        "VIPLevelChange_Points1", 500, "VIPLevelChange_Points2", 500, "MobileVerPoints", 200, "Data", list());
            case "getfriendlist": {
                // every friend here is a member who has joined: InviteStatus 0 (1 is an invitation sent, not yet taken)
                Set<Integer> ids = "2".equals(c.str("StatusId")) ? me.blocked : me.friends;
                List<Object> out = new ArrayList<>();
                for (int id : ids) {
                    Member f = members.get(id);
                    if (f == null) continue;
                    out.add(obj("Jid", f.id + "@" + imHost, "MemberId", f.id, "Nickname", f.nickName, "AvatarUrl", avatar(b, f),
                            "FriendSourceId", 0, "FriendSourceNickname", "", "FriendSid", String.valueOf(f.id), "StatusId", ids == me.blocked ? 2 : 1,
                            "InviteStatus", 0, "Level", f.level, "VipLevel", f.vipLevel, "CreateDate", f.createDate));
                }
                return out;
            }
            case "getmemberchatlist":
            case "unconfirmtransfer":
                // chat rooms and transfers: none in this state (reserved seats: StandInReserve)
                return list();
            case "getfriendlistforbidden": {
                List<Object> out = new ArrayList<>();
                for (int id : me.blocked) {
                    Member f = members.get(id);
                    if (f != null) out.add(obj("Jid", f.id + "@" + imHost, "MemberID", f.id, "NickName", f.nickName, "FriendStatus", 2));
                }
                return result(1, "Data", out);
            }
            case "queryavatar": {
                List<Object> out = new ArrayList<>();
                for (Object room : asList(c.params.get("Data"))) {
                    Map<?, ?> r = (Map<?, ?>) room;
                    List<Object> urls = new ArrayList<>();
                    for (Object id : asList(r.get("MemberIdList"))) {
                        Member m = members.get(Integer.parseInt(String.valueOf(id).replaceAll("\\.0$", "")));
                        if (m != null) urls.add(avatar(b, m));
                    }
                    out.add(obj("RoomJid", r.get("RoomJid"), "AvatarUrl", urls));
                }
                return result(1, "Data", out);
            }
            case "getgamelist": {
                int pointType = c.integer("PointType", 1);
                List<Object> table = new ArrayList<>(), slot = new ArrayList<>();
                for (Game g : games) for (int groupId : StandInGames.groups(g, pointType)) {
                    // GameStatus holds the game's flags: 16384 marks it in maintenance
                    (g.slot ? slot : table).add(obj("GameID", g.id, "GroupID", groupId, "GameStatus", g.status == 1 ? 0 : 16384,
                            "IsSlotGame", g.slot, "GameName", g.name, "SortNo", g.sortNo, "Url", StandInGames.pageUrl(b, g, groupId)));
                }
                return result(1, "Data", obj("G1To1", table, "G1To100", slot, "G1To1_Black", list()));
            }
            case "getmobilecheck":
                return result(me.mobileBound ? 1 : 0);
            case "get08nighteventinfo":
                return result(1, "Data", list());
            case "mainsetting": {
                // the store page takes the app's added parameters after "&"; the black lobby's page is for its members only
                boolean black = StandInLobby.blackLobby.contains(me.id);
                return obj("StoreUrl", b + "/MVC/DynamicPages/MobileApp/Bank/PackageBuyOnline?from=store", "RankWeek", b + "/Html/Static/RankWeek.html",
                        "WinnersJP", b + "/Html/Static/WinnersJP.html", "BlackUrl", black ? b + "/Html/Static/BlackLobby.html" : "",
                        "BlackActEnable", black ? 1 : 0, "NotBlackAlert", b + "/Html/Static/NotBlack.html",
                        "BagUrl", b + "/Html/Static/Bag.html", "HotEventUrl", b + "/Html/Static/HotEvent.html", "RightSideBar", list(obj("Enable", 1,
                        "IconUrl", b + "/Html/UploadFiles/Store/StorePic.png", "TagUrl", "", "Title", "儲值優惠", "OpenType", 1,
                        "Url", b + "/MVC/DynamicPages/MobileApp/Bank/PackageBuyOnline?from=sidebar")));
            }
            case "festivalbg":
                return result(1, "Data", list());
            case "getrankactivitygamelist":
                return result(1, "Data", obj("ActivityOn", list(), "DoubleOn", list()));
            case "recommgame": {
                List<Object> table = new ArrayList<>(), slot = new ArrayList<>();
                for (Game g : games) (g.slot ? slot : table).add(obj("GameID", g.id, "GroupID", me.vipLevel > 0 ? 2 : 1));
                // a group holds as many games as the banner has icons (GameMenuRecommendBanner.setIcon: three)
                return obj("ResultCode", 1, "ResultMsg", "", "Data", obj(
                        "G1To1", list(recommend(b, "桌上遊戲", table.subList(0, Math.min(3, table.size())))),
                        "G1To100", list(recommend(b, "拉霸遊戲", slot.subList(0, Math.min(3, slot.size()))))));
            }
            case "getlimeventlistandcheck":
                // no limited-time gift pack is on sale
                return result(1, "LimGiftPackList", list());
            case "getnewestnewsid":
                // no news has been posted: the newest id is 0
                return obj("ResultCode", 1, "ResultMsg", "", "Data", "0");
            case "closeapi":
            case "connectfdsevent":
                return result(1);
            case "checkrecharge":
                return obj("ResultCode", me.points > 0 ? 1 : 0, "ResultMsg", "", "StoreMsg", me.points > 0 ? "" : "點數不足，請儲值",
                        "StorePic", b + "/Html/UploadFiles/Store/StorePic.png", "StoreUrl", b + "/MVC/DynamicPages/MobileApp/Bank/PackageBuyOnline?from=bust");

            // NewMainActivity and the game tab
            case "reconnectionapi":
                return result(1, "Data", list());
            case "getmembertalkcount":
                return result(1, "PIsSendCount", 0, "PMaxCount", 100, "SIsSendCount", 0, "SMaxCount", 100,
                        "OBOIsSendCount", 0, "OBOMaxCount", 100,
                        "LastUpdated", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
            case "getmembertransfermessage":
                return result(1, "Data", list());
            case "registerdevice":
                deviceTokens.put(String.valueOf(c.str("DeviceId")), String.valueOf(c.str("DeviceToken")));
                return result(1);
            case "getscratchcardinfo":
                return result(1, "Data", list());
            case "getgamelistforrecord": {
                int type = c.integer("GameTypeID", 0);
                List<Object> out = new ArrayList<>();
                for (Game g : games) {
                    int gameType = g.slot ? 2 : 1;
                    if (type == 0 || type == gameType) out.add(obj("GameID", g.id, "GameName", g.name, "GameTypeID", gameType));
                }
                return out;
            }
            case "getfishkingex1wl":
                return result(1, "FishKingEX1_WaterLevel", "0", "GoldenJP_WaterLevel", "0", "HolyShitJP_GRAND_WaterLevel", "0");
            case "getinterfacelicensegameidmappinglist":
                return result(1, "Data", list());
            case "getsysconfigsetting":
                return result(1, "Data", list());
            case "getgamemenustatus": {
                List<Object> out = new ArrayList<>();
                for (Game g : games) out.add(obj("GameID", g.id, "GroupID", me.vipLevel > 0 ? 2 : 1, "GameStatus", g.status == 1 ? 0 : 16384));
                return result(1, "Data", out);
            }
            case "getgameonlinenum": {
                List<Object> out = new ArrayList<>();
                Object data = c.params.get("GameList");
                if (data instanceof String) data = Json.parse((String) data);
                for (Object o : asList(data)) {
                    Map<?, ?> g = (Map<?, ?>) o;
                    int gameId = Integer.parseInt(String.valueOf(g.get("GameID")));
                    int groupId = Integer.parseInt(String.valueOf(g.get("GroupID")));
                    out.add(obj("GameID", gameId, "GroupID", groupId, "GameNum", String.valueOf(playersIn(gameId, groupId))));
                }
                return result(1, "Data", out);
            }
            case "getbackpack":
                return obj("ResultCode", 1, "ResultMessage", "", "TotalRecords", 0, "HasRed", false, "Data", list());
            case "vipnotify":
                return obj("Result", 0, "Url", "");
            case "getblacklobbyinfo":
                return obj("ResultCode", 1, "ResultMsg", "", "Visible", StandInLobby.blackLobby.contains(me.id) ? 1 : 0);
            case "getgamestatus": {
                List<Object> out = new ArrayList<>();
                for (Game g : games) out.add(obj("GameID", g.id, "GameStatus", g.status));
                return result(1, "Data", out);
            }
            case "addfriend": {
                // StatusId 1 befriends, 2 blacklists the member whose id is the FriendSid; ResultCode 0 is done
                Member f = String.valueOf(c.str("FriendSid")).matches("\\d+") ? members.get(Integer.parseInt(c.str("FriendSid"))) : findMember(c);
                if (f == null || f == me) return result(1, "ResultMsg", "查無此會員");
                if ("2".equals(c.str("StatusId"))) {
                    me.blocked.add(f.id);
                    me.friends.remove(f.id);
                } else {
                    me.friends.add(f.id);
                    f.friends.add(me.id);
                }
                return obj("ResultCode", 0, "ResultMsg", "", "Jid", f.id + "@" + imHost, "MemberId", f.id, "Nickname", f.nickName,
                        "AvatarUrl", avatar(b, f), "FriendSourceId", 0, "FriendSid", String.valueOf(f.id), "Level", f.level,
                        "VipLevel", f.vipLevel, "CreateDate", f.createDate);
            }
            case "deletefriend": {
                // the friend's FriendSid (its member id, as getfriendlist gives it); StatusId 2: off the black list
                Member f = String.valueOf(c.str("FriendSid")).matches("\\d+") ? members.get(Integer.parseInt(c.str("FriendSid"))) : findMember(c);
                if (f == null) return result(1, "ResultMsg", "查無此會員", "FriendSid", String.valueOf(c.str("FriendSid")));
                me.friends.remove(f.id);
                f.friends.remove(me.id);
                if ("2".equals(c.str("StatusId"))) me.blocked.remove(f.id);
                return result(0, "FriendSid", String.valueOf(f.id));
            }
        }
        for (Area area : AREAS) {
            Object reply = area.answer(this, c);
            if (reply != null) return reply;
        }
        return NOT_MODELLED;
    }

    /** answer's reply for an endpoint that nothing here models: HTTP 404, which the app takes as an error. */
    private static final Object NOT_MODELLED = new Object();

    /** The endpoints of one part of the app, in a file of its own beside this one; null when not its own. */
    interface Area {
        Object answer(StandIn server, Call c) throws Exception;
    }

    /** Endpoints the parts' files are asked first, before the switch above and whether logged in or not. */
    static final Set<String> FIRST = new HashSet<>();

    /** The parts' endpoint files, asked in turn for what the switch above does not answer. */
    private static final Area[] AREAS = {new StandInLobby(), new StandInGames(), new StandInAccounts(), new StandInChat(), new StandInMember(), new StandInBag(), new StandInReserve(), new StandInTransfer(), new StandInBank(), new StandInPurchase()};

    /** The parts' file of the given type, for what one part reads of another's state. */
    static <T extends Area> T area(Class<T> type) {
        for (Area area : AREAS) if (type.isInstance(area)) return type.cast(area);
        throw new IllegalArgumentException(type.getName());
    }

    Member findMember(Call c) {
        for (String key : new String[]{"MemberID", "MemberId", "FriendMemberID", "FriendMemberId"}) {
            int id = c.integer(key, -1);
            if (id > 0) return members.get(id);
        }
        String jid = c.str("Jid");
        if (jid != null && jid.contains("@")) {
            try {
                return members.get(Integer.parseInt(jid.substring(0, jid.indexOf('@'))));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Map<String, Object> recommend(String b, String title, List<Object> games) {
        return obj("Type", "1", "Title", title, "TitleColor", "#FFFFFF", "SubTitle", "", "SubTitleColor", "#FFFFFF",
                "AndroidBackgroundUrl", b + "/Html/UploadFiles/Recomm/bg.png", "GameList", games);
    }

    static String avatar(String b, Member m) {
        return b + "/Html/UploadFiles/Avatar/" + m.id + ".png";
    }

    // ---- GetKey and login

    private Object getKey(Call c) throws Exception {
        String xml = c.str("Key");
        if (xml == null) return obj("Result", 0, "ResultMessage", "no Key");
        BigInteger modulus = new BigInteger(1, Base64.getDecoder().decode(tag(xml, "Modulus")));
        BigInteger exponent = new BigInteger(1, Base64.getDecoder().decode(tag(xml, "Exponent")));
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        String[] key = {token(16), token(16)};
        c.session.keys.add(key);
        while (c.session.keys.size() > 4) c.session.keys.remove(0);
        Base64.Encoder b64 = Base64.getEncoder();
        String payload = b64.encodeToString(key[0].getBytes(StandardCharsets.US_ASCII)) + "#@$"
                + b64.encodeToString(key[1].getBytes(StandardCharsets.US_ASCII)) + "#@$"
                + b64.encodeToString(String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.US_ASCII)) + "#@$"
                + b64.encodeToString(c.remoteIp().getBytes(StandardCharsets.US_ASCII));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        return obj("Data", b64.encodeToString(rsa.doFinal(payload.getBytes(StandardCharsets.US_ASCII))));
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
        if (!m.find()) throw new IllegalArgumentException("no " + name + " in " + xml);
        return m.group(1);
    }

    private Object login(Call c, boolean force) {
        Member member;
        if (c.params.containsKey("Code")) {
            Integer id = codes.get(String.valueOf(c.str("Code")));
            member = id == null ? null : members.get(id);
            if (member == null) return loginFailure(2, "登入資訊已過期，請重新登入");
        } else {
            String account = c.str("Account");
            member = account == null ? null : member(account);
            if (member == null) return loginFailure(3, "帳號不存在");
            if (!member.password.equals(c.str("Password"))) return loginFailure(4, "帳號或密碼錯誤");
        }
        // AppLogoutWithLogin: the session's earlier login ends, and with it that login's FDS connection
        if (force) endFds(c.session);
        c.session.deviceId = c.str("DeviceId");
        Session other = member.session;
        if (!force && other != null && other != c.session && other.member == member && other.deviceId != null
                && !other.deviceId.equals(c.session.deviceId) && System.currentTimeMillis() - other.lastSeen < 90_000) {
            c.session.pending = member;
            return loginFailure(7, "此帳號已在其他裝置登入，是否將其登出並在此裝置登入？");
        }
        return loggedIn(c, member);
    }

    private Object relogin(Call c) {
        Member member = c.session.pending;
        if (member == null) return loginFailure(2, "登入資訊已過期，請重新登入");
        return loggedIn(c, member);
    }

    Object loggedIn(Call c, Member member) {
        Session other = member.session;
        if (other != null && other != c.session && other.member == member) {
            logout(other);
            other.kicked = true;
            for (FdsClient client : fdsClients) {
                if (client.session == other) client.push(115, Json.write(obj("IsLogout", true, "IsASLogout", false)));
            }
        }
        c.session.pending = null;
        c.session.kicked = false;
        c.session.member = member;
        member.session = c.session;
        String code = token(32);
        codes.values().removeIf(id -> id == member.id);
        codes.put(code, member.id);
        return obj("Result", 1, "ResultMessage", "", "ImAccount", String.valueOf(member.id), "ImPassword", member.imPassword,
                "Code", code, "IsVerified", member.mobileBound ? 1 : 0, "DataInfoUrl", "", "InviteCode", "", "CdnUrl", "");
    }

    private static Object loginFailure(int result, String message) {
        return obj("Result", result, "ResultMessage", message);
    }

    /** Closes the FDS connections of the session's login, which a logout ends (the app marks them not alive first). */
    private void endFds(Session session) {
        for (FdsClient client : fdsClients) if (client.session == session) client.close();
    }

    private void logout(Session session) {
        Member member = session.member;
        session.member = null;
        if (member != null && member.session == session) member.session = null;
    }

    private Object register(Call c) {
        String account = c.str("Account");
        String password = c.str("Password");
        if (account == null || account.isEmpty() || password == null || password.isEmpty()) return loginFailure(5, "請輸入帳號及密碼");
        if (member(account) != null) return loginFailure(6, "此帳號已被使用");
        Member member = addAccount(account, password, account, 0);
        member.mobileBound = false;
        c.session.deviceId = c.str("DeviceId");
        return loggedIn(c, member);
    }

    private Object deviceTokenRegister(Call c) {
        String token = c.str("DeviceToken");
        if (token == null || token.isEmpty()) return obj("ResultCode", 0, "ResultMsg", "缺少裝置資訊", "Data", obj("NewAccount", "", "DeviceTokenID", ""));
        String account = Integer.toHexString(token.hashCode() & 0xfffffff) + "@guest";
        Member member = member(account);
        if (member == null) {
            member = addAccount(account, token(16), "訪客" + (nextMemberId % 10000), 0);
            member.mobileBound = false;
        }
        return obj("ResultCode", 1, "ResultMsg", "", "Data", obj("NewAccount", member.account, "DeviceTokenID", member.password));
    }

    private int playersIn(int gameId, int groupId) {
        int n = 0;
        for (FdsClient client : fdsClients) {
            if (client.gameId == gameId && client.groupId == groupId) n++;
        }
        return n;
    }

    // ---- FDS socket: u32 length, u32 msgId, payload; 101 logs in with {"MemberID":n}

    final class FdsClient {
        final Socket socket;
        final DataOutputStream out;
        volatile Member member;
        volatile Session session;
        volatile int gameId = -1, groupId = -1;

        FdsClient(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void push(int msgId, byte[] data) {
            try {
                out.writeInt(data.length);
                out.writeInt(msgId);
                out.write(data);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void push(int msgId, String json) {
            log("fds " + (member == null ? "-" : member.id) + " <- " + msgId + " " + abbreviate(json));
            push(msgId, json.getBytes(StandardCharsets.UTF_8));
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptFds() {
        while (running) {
            try {
                Socket socket = fds.accept();
                socket.setTcpNoDelay(true);
                FdsClient client = new FdsClient(socket);
                fdsClients.add(client);
                pool.execute(() -> serveFds(client));
            } catch (IOException e) {
                if (running) log("fds accept failed: " + e);
            }
        }
    }

    private void serveFds(FdsClient client) {
        try (DataInputStream in = new DataInputStream(client.socket.getInputStream())) {
            while (running) {
                int length = in.readInt();
                int msgId = in.readInt();
                byte[] data = new byte[length];
                in.readFully(data);
                String text = new String(data, StandardCharsets.UTF_8);
                log("fds " + (client.member == null ? "-" : client.member.id) + " -> " + msgId + " " + abbreviate(text));
                if (client.member == null) {
                    Member member = msgId == 101 ? members.get(intOf(Json.parse(text), "MemberID")) : null;
                    if (member == null || member.session == null || member.fdsRefused) {
                        log("fds login refused: " + text);
                        break;
                    }
                    client.member = member;
                    client.session = member.session;
                    client.push(101, Json.write(obj("MemberID", member.id, "Result", 1, "ServerTime", System.currentTimeMillis())));
                    continue;
                }
                answerFds(client, msgId, text);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            fdsClients.remove(client);
            client.close();
        }
    }

    private void answerFds(FdsClient client, int msgId, String text) {
        Member me = client.member;
        switch (msgId) {
            case 102:
                client.push(102, points(me));
                break;
            case 103: {
                ByteBuffer b = ByteBuffer.allocate(4 + 5 * 8).order(ByteOrder.LITTLE_ENDIAN);
                b.putInt(me.id).putDouble(me.points * 100).putDouble(me.vipPoints * 100).putDouble(me.releasePoints * 100)
                        .putDouble(me.todayBet * 100).putDouble(me.todayPresent * 100);
                client.push(103, b.array());
                break;
            }
            case 107: {
                List<Object> out = new ArrayList<>();
                int groupId = me.vipLevel > 0 ? 2 : 1;
                // StatusID 3: open, 1: in maintenance
                for (Game g : games) for (int group : StandInGames.groups(g, groupId)) out.add(obj("GameID", g.id, "GroupID", group, "StatusID", g.status == 1 ? 3 : 1));
                client.push(107, Json.write(obj("Data", out)));
                break;
            }
            case 108:
            case 109: {
                Object request = Json.parse(text);
                client.gameId = intOf(request, "GameID");
                client.groupId = intOf(request, "GroupID");
                client.push(msgId, Json.write(msgId == 108
                        ? obj("GameID", client.gameId, "GroupID", client.groupId, "SendBuffer", "")
                        : obj("GameID", client.gameId, "GroupID", client.groupId, "Data", list())));
                break;
            }
            case 137:
                // maintenance notices: none unless the stand-in is in maintenance
                client.push(137, Json.write(maintenance ? list(obj("GameID", 0, "GroupID", 0, "GameCountDown", 300,
                        "GameStartTime", System.currentTimeMillis() / 1000 + 300)) : list()));
                break;
            case 139:
                client.push(139, Json.write(obj("CmdID", 1001, "Data", obj("OpenState", 0))));
                for (String activity : StandInGames.activities()) client.push(139, activity);
                for (String prize : StandInGames.prizes(me)) client.push(139, prize);
                break;
            case 140:
                client.push(140, Json.write(obj("FlashCommanderID", 1000)));
                break;
            case 153:
                // a subscription to VIP card rises: 153 is pushed when the card rises, not answered now
                break;
            case 201:
                client.push(139, Json.write(obj("CmdID", 201, "Data", obj("Result", 1))));
                break;
            case 1002: {
                Object request = Json.parse(text);
                client.push(1000, Json.write(obj("CmdID", 1002, "MemberID", me.id, "GameID", intOf(request, "GameID"),
                        "DataCount", 0, "ItemInfo", list())));
                break;
            }
            default:
                // 202 acknowledgements and anything else need no reply
                break;
        }
    }

    /** The member's points as 102 gives them, asked or pushed. */
    private static String points(Member me) {
        return Json.write(obj("Point", me.points, "UPoint", me.vipPoints, "MGameLM", me.todayPresent,
                "EGameLM", me.todayBet, "RGameLM", me.releasePoints));
    }

    /**
     * The one place where a member's points move: by change, with that move's passbook row
     * (StandInBank.record), then pushed (102) to each live FDS socket of the member.
     */
    void movePoints(Member member, double change, String item, String receiver, String state) {
        synchronized (member) {
            member.points += change;
            StandInBank.record(member, item, receiver, state, Math.max(change, 0), Math.max(-change, 0));
        }
        for (FdsClient client : fdsClients) if (client.member == member) client.push(102, points(member));
    }

    private static int intOf(Object json, String key) {
        Object v = json instanceof Map ? ((Map<?, ?>) json).get(key) : null;
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v == null ? -1 : Integer.parseInt(String.valueOf(v));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- helpers

    static byte[] aes(int mode, String[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key[0].getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(key[1].getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    static String token(int length) {
        StringBuilder s = new StringBuilder(length);
        for (int i = 0; i < length; i++) s.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        return s.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static Map<String, Object> result(int code, Object... kv) {
        Map<String, Object> map = obj("ResultCode", code, "ResultMsg", "");
        map.putAll(obj(kv));
        return map;
    }

    static List<?> asList(Object o) {
        return o instanceof List ? (List<?>) o : new ArrayList<>();
    }

    private static Set<String> lower(String... names) {
        Set<String> set = new HashSet<>();
        for (String n : names) set.add(n.toLowerCase(Locale.ROOT));
        return set;
    }

    static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.space();
            if (p.i != p.s.length()) throw new IllegalArgumentException("trailing text in JSON at " + p.i);
            return v;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            space();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end of JSON");
            char ch = s.charAt(i);
            if (ch == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect('}');
                    return map;
                }
            }
            if (ch == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect(']');
                    return list;
                }
            }
            if (ch == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            // Numbers are taken as any run of sign, digit, dot and exponent characters, so forms
            // that JSON forbids, such as +1 or 01, are read as 1, and a run such as 1-2 throws
            // NumberFormatException instead.
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
            return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) Double.parseDouble(n) : (Object) Long.parseLong(n);
        }

        private void expect(char ch) {
            if (i >= s.length() || s.charAt(i) != ch) throw new IllegalArgumentException("expected " + ch + " in JSON at " + i);
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                // Raw control characters inside a string are kept as they are, although JSON
                // requires them escaped, and an unknown escape such as a backslash before q yields
                // the bare character rather than an error.
                char ch = s.charAt(i++);
                if (ch == '"') return out.toString();
                if (ch != '\\') {
                    out.append(ch);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: out.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder out = new StringBuilder();
            write(v, out);
            return out.toString();
        }

        private static void write(Object v, StringBuilder out) {
            if (v == null) {
                out.append("null");
            } else if (v instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) out.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), out);
                    out.append(':');
                    write(e.getValue(), out);
                }
                out.append('}');
            } else if (v instanceof List) {
                out.append('[');
                boolean first = true;
                for (Object item : (List<?>) v) {
                    if (!first) out.append(',');
                    first = false;
                    write(item, out);
                }
                out.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                // A non-finite double is written as NaN or Infinity, which standard JSON has no
                // form for.
                out.append(v);
            } else {
                quote(String.valueOf(v), out);
            }
        }

        private static void quote(String s, StringBuilder out) {
            out.append('"');
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                switch (ch) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
                        else out.append(ch);
                }
            }
            out.append('"');
        }
    }
}
