// Stand-in for the FTP server that takes the games' crash dumps (CrashDumpUploader, which uses
// commons-net's FTPClient), which is not part of this project. It speaks the part of FTP (RFC 959)
// that the uploader uses: USER/PASS, SYST, TYPE, CWD/PWD/MKD, PASV and PORT data connections, LIST,
// STOR (with REST), RNFR/RNTO, DELE, QUIT. Files go under a directory of its own; one account.
// It listens on 127.0.0.1 only. The uploader connects to the host from the settings
// (game_crash_dump_domain, which the stand-in's GetMobileSetting names) on FTP's own port, 21.
// From a test:  FtpStandIn ftp = FtpStandIn.start(21, dir); ... ftp.file("/GameCrashDump/x.dmp"); ftp.stop();
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs a small FTP server on the loopback address: start binds the control socket and gives each
 * accepted connection its own daemon thread, where session reads one command per line and answers
 * it. Each connection keeps its own state in session's locals: working directory, login, pending
 * rename, restart offset, and the passive socket or PORT address. Connections therefore share only
 * the folder under root. Every client path goes through resolve, which folds it into an absolute
 * path below root. LIST, NLST and STOR need a PASV or PORT first and clear it, with the REST
 * offset, once they end.
 */
public final class FtpStandIn {
    public static final String ACCOUNT = "dumps";
    public static final String PASSWORD = "dump-pass";

    private final File root;
    private final ServerSocket control;
    private volatile boolean running = true;

    private FtpStandIn(int port, File root) throws IOException {
        this.root = root;
        root.mkdirs();
        control = new ServerSocket();
        control.setReuseAddress(true);
        control.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public static FtpStandIn start(int port, File root) throws IOException {
        FtpStandIn server = new FtpStandIn(port, root);
        Thread accept = new Thread(server::acceptLoop, "ftp-standin");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public int port() {
        return control.getLocalPort();
    }

    /** The file the server holds under the given path (as a client names it from the root), or null. */
    public File file(String path) {
        File f = new File(root, path);
        return f.isFile() ? f : null;
    }

    public File root() {
        return root;
    }

    public void stop() {
        running = false;
        try {
            control.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = control.accept();
                Thread t = new Thread(() -> session(s), "ftp-standin-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One control connection: a command a line, each answered with a reply code. */
    private void session(Socket socket) {
        String cwd = "/";
        String user = null;
        boolean loggedIn = false;
        String renameFrom = null;
        long restart = 0;
        ServerSocket passive = null;
        InetSocketAddress active = null;
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1)) {
            reply(out, "220 crash dump stand-in ready");
            String line;
            while ((line = in.readLine()) != null) {
                int space = line.indexOf(' ');
                String cmd = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.ROOT);
                String arg = space < 0 ? "" : line.substring(space + 1);
                StandIn.log("ftp <- " + (cmd.equals("PASS") ? "PASS ****" : line));
                if (!loggedIn && !cmd.equals("USER") && !cmd.equals("PASS") && !cmd.equals("QUIT")) {
                    reply(out, "530 Please login with USER and PASS");
                    continue;
                }
                switch (cmd) {
                    case "USER":
                        user = arg;
                        reply(out, "331 Password required");
                        break;
                    case "PASS":
                        loggedIn = ACCOUNT.equals(user) && PASSWORD.equals(arg);
                        reply(out, loggedIn ? "230 Logged in" : "530 Login incorrect");
                        break;
                    case "SYST":
                        reply(out, "215 UNIX Type: L8");
                        break;
                    case "TYPE":
                    case "MODE":
                    case "STRU":
                    case "NOOP":
                        reply(out, "200 OK");
                        break;
                    case "PWD":
                        reply(out, "257 \"" + cwd + "\"");
                        break;
                    case "CWD": {
                        String p = resolve(cwd, arg);
                        if (new File(root, p).isDirectory()) {
                            cwd = p;
                            reply(out, "250 Directory changed to " + p);
                        } else {
                            reply(out, "550 No such directory");
                        }
                        break;
                    }
                    case "MKD": {
                        String p = resolve(cwd, arg);
                        reply(out, new File(root, p).mkdirs() ? "257 \"" + p + "\" created" : "550 Cannot create directory");
                        break;
                    }
                    case "DELE":
                        // File.delete also removes an empty directory, so DELE does here what RFC
                        // 959 leaves to RMD, whereas FTP servers that follow it refuse DELE on a
                        // directory.
                        reply(out, new File(root, resolve(cwd, arg)).delete() ? "250 Deleted" : "550 No such file");
                        break;
                    case "RNFR":
                        renameFrom = resolve(cwd, arg);
                        reply(out, new File(root, renameFrom).exists() ? "350 Ready for RNTO" : "550 No such file");
                        break;
                    case "RNTO": {
                        // RNTO with no RNFR before it gets 550 here; RFC 959 answers that case
                        // with 503, bad sequence of commands.
                        boolean done = renameFrom != null && new File(root, renameFrom).renameTo(new File(root, resolve(cwd, arg)));
                        renameFrom = null;
                        reply(out, done ? "250 Renamed" : "550 Rename failed");
                        break;
                    }
                    case "REST":
                        // A REST argument that is not a number throws here, and the catch at the
                        // end closes the whole session; RFC 959 has the server reply 501 and keep
                        // the connection.
                        restart = Long.parseLong(arg.trim());
                        reply(out, "350 Restarting at " + restart);
                        break;
                    case "PASV": {
                        close(passive);
                        passive = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                        passive.setSoTimeout(15000);
                        active = null;
                        int p = passive.getLocalPort();
                        reply(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 0xff) + ")");
                        break;
                    }
                    case "PORT": {
                        String[] n = arg.split(",");
                        close(passive);
                        passive = null;
                        active = new InetSocketAddress(n[0] + "." + n[1] + "." + n[2] + "." + n[3],
                                Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim()));
                        reply(out, "200 PORT command successful");
                        break;
                    }
                    case "LIST":
                    case "NLST":
                    case "STOR": {
                        reply(out, "150 Opening data connection");
                        // If no client connects to the passive socket within 15 seconds, or the
                        // PORT address refuses, the IOException ends the session with no reply;
                        // RFC 959 servers answer 425 and keep the control connection.
                        try (Socket data = passive != null ? passive.accept() : connect(active)) {
                            if (cmd.equals("STOR")) {
                                // Bytes are written as they arrive whatever TYPE was sent, so TYPE
                                // A gets none of the line-ending conversion that RFC 959's ASCII
                                // type calls for.
                                store(data.getInputStream(), new File(root, resolve(cwd, arg)), restart);
                            } else {
                                data.getOutputStream().write(listing(resolve(cwd, listArg(arg)), cmd.equals("NLST")).getBytes(StandardCharsets.ISO_8859_1));
                            }
                        }
                        close(passive);
                        passive = null;
                        active = null;
                        restart = 0;
                        reply(out, "226 Transfer complete");
                        break;
                    }
                    case "QUIT":
                        reply(out, "221 Goodbye");
                        return;
                    default:
                        reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException | RuntimeException e) {
            StandIn.log("ftp session ended: " + e);
        } finally {
            close(passive);
        }
    }

    private static Socket connect(InetSocketAddress address) throws IOException {
        if (address == null) throw new IOException("no PASV or PORT before the transfer");
        Socket s = new Socket();
        s.connect(address, 15000);
        return s;
    }

    private static void store(InputStream in, File target, long offset) throws IOException {
        target.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(target, "rw")) {
            f.setLength(offset);
            f.seek(offset);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) f.write(buf, 0, n);
        }
    }

    /** LIST options such as -a are not paths. */
    private static String listArg(String arg) {
        return arg.startsWith("-") ? "" : arg;
    }

    /** A directory's entries, or the one named file, in the "ls -l" form of a UNIX server; nothing when absent. */
    private String listing(String path, boolean namesOnly) {
        File f = new File(root, path);
        File[] entries = f.isDirectory() ? f.listFiles() : f.isFile() ? new File[]{f} : new File[0];
        SimpleDateFormat date = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
        StringBuilder sb = new StringBuilder();
        for (File e : entries == null ? new File[0] : entries) {
            if (!namesOnly) {
                sb.append(e.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--").append(" 1 ftp ftp ")
                        .append(e.isDirectory() ? 0 : e.length()).append(' ')
                        .append(date.format(new Date(e.lastModified()))).append(' ');
            }
            sb.append(e.getName()).append("\r\n");
        }
        return sb.toString();
    }

    /** A client's path, absolute or relative to the working directory, as a normalized absolute path. */
    private static String resolve(String cwd, String arg) {
        String p = arg.startsWith("/") ? arg : cwd + (cwd.endsWith("/") ? "" : "/") + arg;
        StringBuilder out = new StringBuilder();
        for (String part : p.split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) {
                int cut = out.lastIndexOf("/");
                out.setLength(Math.max(cut, 0));
                continue;
            }
            out.append('/').append(part);
        }
        return out.length() == 0 ? "/" : out.toString();
    }

    private static void reply(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }

    private static void close(ServerSocket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
