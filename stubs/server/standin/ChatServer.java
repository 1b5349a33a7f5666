// Stand-in for the chat server (XMPP), which is not part of this project. A plain XMPP server on
// 127.0.0.1, just enough for what Smack 3.2.1 and app/xmpp/KeepAliveSocketFactory send:
// the factory's 14 bytes before the stream (skipped up to the first '<'), the stream, SASL PLAIN
// (account = ImAccount, password = ImPassword of the stand-in's members), resource binding and
// session, an empty roster, presence, messages between accounts (kept for an account that is
// offline and handed out through XEP-0013 fetch/purge), service discovery of the room service, and
// rooms (XEP-0045): join with password, members-only rooms, occupants' presence, groupchat
// messages to every occupant, subject, invitations, owner/member lists and kicks, and the
// server's notices to one occupant of a public channel (notice). No TLS, no compression.
// Domain: StandIn.imHost; rooms live on "conference." + imHost.
// Started by StandIn on a free port (chatPort()); the app's setting xmpp.port must name it.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class ChatServer {
    static final String MUC = "http://jabber.org/protocol/muc";
    static final String MUC_USER = MUC + "#user";

    /** An XML element as read: name, namespace, attributes, text and children. */
    public static final class El {
        public final String name, ns;
        public final Map<String, String> attrs = new LinkedHashMap<>();
        public final List<El> children = new ArrayList<>();
        public String text = "";

        El(String name, String ns) {
            this.name = name;
            this.ns = ns == null ? "" : ns;
        }

        public String attr(String key) {
            return attrs.get(key);
        }

        public El child(String name, String ns) {
            for (El e : children) {
                if (e.name.equals(name) && (ns == null || e.ns.equals(ns))) return e;
            }
            return null;
        }

        public String childText(String name) {
            El e = child(name, null);
            return e == null ? null : e.text;
        }

        /** Serialised; the parent's default namespace is not repeated. */
        String xml(String parentNs) {
            StringBuilder b = new StringBuilder("<").append(name);
            if (!ns.equals(parentNs)) b.append(" xmlns=\"").append(esc(ns)).append('"');
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                b.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
            }
            if (children.isEmpty() && text.isEmpty()) return b.append("/>").toString();
            b.append('>').append(esc(text));
            for (El c : children) b.append(c.xml(ns));
            return b.append("</").append(name).append('>').toString();
        }

        /** The children serialised, for copying a stanza's payload. */
        String inner() {
            StringBuilder b = new StringBuilder(esc(text));
            for (El c : children) b.append(c.xml("jabber:client"));
            return b.toString();
        }
    }

    /** One occupant of a room: its nickname and the session in it. */
    static final class Occupant {
        final String nick;
        final Client client;

        Occupant(String nick, Client client) {
            this.nick = nick;
            this.client = client;
        }
    }

    /** A room: owner and member bare jids, password, members-only, subject and occupants by nick. */
    public static final class Room {
        public final String jid;
        public volatile String name, subject = "", password = "";
        public volatile boolean membersOnly;
        public final Set<String> owners = ConcurrentHashMap.newKeySet();
        public final Set<String> members = ConcurrentHashMap.newKeySet();
        final Map<String, Occupant> occupants = new ConcurrentHashMap<>();
        /** Every groupchat body sent in the room, oldest first (for tests: what the room got). */
        public final List<String> bodies = new CopyOnWriteArrayList<>();

        Room(String jid, String name) {
            this.jid = jid;
            this.name = name;
        }

        /** How many are in the room now. */
        public int occupants() {
            return occupants.size();
        }

        String affiliation(String bare) {
            return owners.contains(bare) ? "owner" : members.contains(bare) ? "member" : "none";
        }
    }

    private final StandIn standIn;
    private final ServerSocket socket;
    private final ExecutorService pool;
    final List<Client> clients = new CopyOnWriteArrayList<>();
    public final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** Messages to accounts that were offline, by bare jid. */
    final Map<String, List<String>> offline = new ConcurrentHashMap<>();
    private int streams;

    ChatServer(StandIn standIn, InetAddress address, int port, ExecutorService pool) throws IOException {
        this.standIn = standIn;
        this.pool = pool;
        this.socket = new ServerSocket(port, 50, address);
        room("public@" + service(), "公開頻道");
        pool.execute(this::accept);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public String domain() {
        return standIn.imHost;
    }

    public String service() {
        return "conference." + standIn.imHost;
    }

    /** The room with this bare jid, made when missing. */
    public Room room(String jid, String name) {
        return rooms.computeIfAbsent(jid.toLowerCase(), j -> new Room(j, name));
    }

    /** Sends a chat message from the system jid (ImSystemJid) to the account's bare jid. */
    public void sendSystem(String toBare, String body) {
        route("<message type=\"chat\" from=\"system@" + domain() + "\" to=\"" + esc(toBare) + "\"><body>"
                + esc(body) + "</body></message>", toBare, true);
    }

    /**
     * A notice to the account (bare jid) alone, in each public channel (no password, open to all)
     * that it sits in: a groupchat message from the channel itself to its occupant.
     */
    public void notice(String toBare, String body) {
        for (Room room : rooms.values()) {
            if (room.membersOnly || !room.password.isEmpty()) continue;
            for (Occupant o : room.occupants.values()) {
                if (toBare.equals(o.client.bare)) {
                    o.client.send("<message type=\"groupchat\" from=\"" + esc(room.jid) + "\" to=\"" + esc(o.client.jid) + "\"><body>"
                            + esc(body) + "</body></message>");
                }
            }
        }
    }

    /** Whether the account (bare jid) has a session logged in now. */
    public boolean online(String bare) {
        for (Client c : clients) {
            if (bare.equals(c.bare) && c.jid != null) return true;
        }
        return false;
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) c.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Client c = new Client(s);
                clients.add(c);
                pool.execute(c::run);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Delivers a stanza to every session of a bare jid, or to one full jid; kept for later when offline. */
    void route(String xml, String to, boolean keep) {
        boolean sent = false;
        // A stanza goes to every bound session of a bare jid, even one that never sent presence,
        // and is kept offline only when no session is bound. RFC 6121 delivers a message to a bare
        // jid only to available resources with non-negative priority.
        for (Client c : clients) {
            if (c.jid != null && (to.equals(c.jid) || to.equals(c.bare))) {
                c.send(xml);
                sent = true;
            }
        }
        if (!sent && keep) offline.computeIfAbsent(bare(to), k -> new CopyOnWriteArrayList<>()).add(xml);
    }

    static String bare(String jid) {
        int slash = jid.indexOf('/');
        return (slash < 0 ? jid : jid.substring(0, slash)).toLowerCase();
    }

    static String resource(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? "" : jid.substring(slash + 1);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One client connection. */
    final class Client {
        final Socket s;
        final OutputStream out;
        volatile String user, bare, jid;

        Client(Socket s) throws IOException {
            this.s = s;
            this.out = s.getOutputStream();
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }

        void run() {
            try {
                PushbackInputStream in = new PushbackInputStream(s.getInputStream(), 1);
                int b;
                // KeepAliveSocketFactory writes its 14 bytes before the stream; they hold no '<'.
                while ((b = in.read()) >= 0 && b != '<') {
                }
                if (b < 0) return;
                in.unread(b);
                XMLInputFactory f = XMLInputFactory.newInstance();
                f.setProperty(XMLInputFactory.IS_COALESCING, true);
                XMLStreamReader r = f.createXMLStreamReader(in, "UTF-8");
                int stanzaDepth = -1, depth = 0;
                while (r.hasNext()) {
                    int ev = r.next();
                    if (ev == XMLStreamConstants.START_ELEMENT) {
                        depth++;
                        if ("stream".equals(r.getLocalName())) {
                            openStream();
                            stanzaDepth = depth + 1;
                        } else if (depth == stanzaDepth) {
                            El stanza = read(r);
                            depth--;
                            handle(stanza);
                        }
                    } else if (ev == XMLStreamConstants.END_ELEMENT) {
                        depth--;
                        // When the client ends its stream, the loop stops and the socket is closed
                        // without a closing stream tag sent back. Under RFC 6120, the server
                        // closes its own stream as well.
                        if (depth < stanzaDepth - 1) break;
                    }
                }
            } catch (XMLStreamException | IOException | RuntimeException e) {
                StandIn.log("chat: " + jid + " closed: " + e);
            } finally {
                clients.remove(this);
                leaveRooms();
                close();
            }
        }

        /** Reads the element the reader stands on, to its end. */
        El read(XMLStreamReader r) throws XMLStreamException {
            El e = new El(r.getLocalName(), r.getNamespaceURI());
            for (int i = 0; i < r.getAttributeCount(); i++) {
                String prefix = r.getAttributePrefix(i);
                e.attrs.put((prefix == null || prefix.isEmpty() ? "" : prefix + ":") + r.getAttributeLocalName(i), r.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            while (true) {
                int ev = r.next();
                if (ev == XMLStreamConstants.START_ELEMENT) e.children.add(read(r));
                else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) text.append(r.getText());
                else if (ev == XMLStreamConstants.END_ELEMENT) break;
            }
            e.text = e.children.isEmpty() ? text.toString() : text.toString().trim();
            return e;
        }

        void openStream() {
            String id;
            synchronized (ChatServer.this) {
                id = "s" + (++streams);
            }
            StringBuilder b = new StringBuilder("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" "
                    + "xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + domain() + "\" id=\"" + id
                    + "\" version=\"1.0\"><stream:features>");
            if (user == null) {
                b.append("<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms>");
            } else {
                b.append("<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>");
            }
            send(b.append("</stream:features>").toString());
        }

        void handle(El st) {
            if (!st.name.equals("message")) StandIn.log("chat: " + jid + " sent " + st.xml("jabber:client"));
            switch (st.name) {
                case "auth": auth(st); break;
                case "iq": iq(st); break;
                case "presence": presence(st); break;
                case "message": message(st); break;
                default: break;
            }
        }

        void auth(El st) {
            String[] parts = new String(Base64.getDecoder().decode(st.text.trim()), StandardCharsets.UTF_8).split("\0", -1);
            String name = parts.length == 3 ? parts[1] : "";
            String pass = parts.length == 3 ? parts[2] : "";
            StandIn.Member m = null;
            try {
                m = standIn.members.get(Integer.parseInt(name));
            } catch (NumberFormatException ignored) {
            }
            if (m == null || !m.imPassword.equals(pass)) {
                StandIn.log("chat: login refused for " + name);
                send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
                return;
            }
            user = name.toLowerCase();
            send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
        }

        String from() {
            return jid == null ? "" : jid;
        }

        void iq(El st) {
            String id = esc(st.attr("id")), type = st.attr("type"), to = st.attr("to");
            El q = st.children.isEmpty() ? null : st.children.get(0);
            String ns = q == null ? "" : q.ns;
            // An iq to another account with no bound session is dropped here without any reply. An
            // RFC 6121 server answers an iq to a bare jid on the account's behalf and returns an
            // error for a full jid that is not available.
            if (to != null && bare(to).endsWith("@" + domain()) && !bare(to).equals(bare)) {
                route(withFrom(st), to, false);
                return;
            }
            String reply = "<iq type=\"result\" id=\"" + id + "\"" + (to == null ? "" : " from=\"" + esc(to) + "\"") + " to=\"" + esc(from()) + "\">";
            if (ns.equals("urn:ietf:params:xml:ns:xmpp-bind")) {
                String res = q.childText("resource");
                bare = user + "@" + domain();
                jid = bare + "/" + (res == null || res.isEmpty() ? "stand-in" : res);
                send(reply + "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + esc(jid) + "</jid></bind></iq>");
                StandIn.log("chat: " + jid + " logged in");
            } else if (ns.equals("urn:ietf:params:xml:ns:xmpp-session") || ns.equals("jabber:iq:roster") && "set".equals(type)) {
                send(reply + "</iq>");
            } else if (ns.equals("jabber:iq:roster")) {
                send(reply + "<query xmlns=\"jabber:iq:roster\"/></iq>");
            } else if (ns.equals("http://jabber.org/protocol/offline")) {
                // Stored messages are removed as soon as they are fetched, and every one carries
                // the node "0". Under XEP-0013, a fetch leaves them stored until a purge, and each
                // message has its own node.
                List<String> kept = offline.remove(bare);
                if (q.child("fetch", null) != null && kept != null) {
                    for (String xml : kept) {
                        send(xml.replaceFirst("</message>$", "<offline xmlns=\"http://jabber.org/protocol/offline\"><item node=\"0\"/></offline></message>"));
                    }
                } else if (q.child("fetch", null) == null && kept != null) {
                    offline.put(bare, kept);
                    if (q.child("purge", null) != null) offline.remove(bare);
                }
                send(reply + "</iq>");
            } else if (ns.equals("http://jabber.org/protocol/disco#items") && service().equals(to)) {
                StringBuilder b = new StringBuilder(reply + "<query xmlns=\"" + ns + "\">");
                for (Room room : rooms.values()) {
                    if (!room.membersOnly && room.password.isEmpty()) {
                        b.append("<item jid=\"").append(esc(room.jid)).append("\" name=\"").append(esc(room.name)).append("\"/>");
                    }
                }
                send(b.append("</query></iq>").toString());
            } else if (ns.equals("http://jabber.org/protocol/disco#info") && to != null && rooms.containsKey(bare(to))) {
                Room room = rooms.get(bare(to));
                send(reply + "<query xmlns=\"" + ns + "\"><identity category=\"conference\" type=\"text\" name=\"" + esc(room.name)
                        + "\"/><feature var=\"" + MUC + "\"/><feature var=\"" + (room.password.isEmpty() ? "muc_unsecured" : "muc_passwordprotected")
                        + "\"/><feature var=\"" + (room.membersOnly ? "muc_membersonly" : "muc_open") + "\"/><feature var=\"muc_persistent\"/>"
                        + "<x xmlns=\"jabber:x:data\" type=\"result\"><field var=\"FORM_TYPE\" type=\"hidden\"><value>http://jabber.org/protocol/muc#roominfo</value></field>"
                        + "<field var=\"muc#roominfo_subject\"><value>" + esc(room.subject) + "</value></field>"
                        + "<field var=\"muc#roominfo_occupants\"><value>" + room.occupants.size() + "</value></field>"
                        + "<field var=\"muc#roomconfig_maxusers\"><value>200</value></field></x></query></iq>");
            } else if (ns.equals("http://jabber.org/protocol/disco#info") && "http://jabber.org/protocol/offline".equals(q.attr("node"))) {
                List<String> kept = offline.get(bare);
                send(reply + "<query xmlns=\"" + ns + "\" node=\"http://jabber.org/protocol/offline\"><x xmlns=\"jabber:x:data\" type=\"result\">"
                        + "<field var=\"FORM_TYPE\" type=\"hidden\"><value>http://jabber.org/protocol/offline</value></field>"
                        + "<field var=\"number_of_messages\"><value>" + (kept == null ? 0 : kept.size()) + "</value></field></x></query></iq>");
            } else if (ns.equals("http://jabber.org/protocol/disco#info")) {
                send(reply + "<query xmlns=\"" + ns + "\"><identity category=\"" + (service().equals(to) ? "conference" : "server")
                        + "\" type=\"" + (service().equals(to) ? "text" : "im") + "\"/><feature var=\"" + ns + "\"/>"
                        + "<feature var=\"http://jabber.org/protocol/disco#items\"/><feature var=\""
                        + (service().equals(to) ? MUC : "http://jabber.org/protocol/offline") + "\"/></query></iq>");
            } else if ((ns.equals(MUC + "#admin") || ns.equals(MUC + "#owner")) && to != null && rooms.containsKey(bare(to))) {
                admin(rooms.get(bare(to)), q, type, reply);
            } else if ("result".equals(type) || "error".equals(type)) {
                // answers of the client to the server's own questions: none are asked
            } else {
                send("<iq type=\"error\" id=\"" + id + "\"" + (to == null ? "" : " from=\"" + esc(to) + "\"") + " to=\"" + esc(from())
                        + "\"><error code=\"503\" type=\"cancel\"><service-unavailable xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
            }
        }

        /**
         * Owner and member lists (asked in muc#admin or, as Smack asks for owners, muc#owner, and
         * answered in the same), kicks and revoked memberships; only owners may change them.
         */
        void admin(Room room, El q, String type, String reply) {
            El item = q.child("item", null);
            if ("get".equals(type)) {
                String aff = item == null ? "" : item.attr("affiliation");
                StringBuilder b = new StringBuilder(reply + "<query xmlns=\"" + q.ns + "\">");
                for (String j : "owner".equals(aff) ? room.owners : "member".equals(aff) ? room.members : Set.<String>of()) {
                    b.append("<item affiliation=\"").append(aff).append("\" jid=\"").append(esc(j)).append("\"/>");
                }
                send(b.append("</query></iq>").toString());
                return;
            }
            if (!room.owners.contains(bare) || item == null) {
                send(reply.replace("type=\"result\"", "type=\"error\"") + "<error code=\"403\" type=\"auth\"><forbidden xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
                return;
            }
            if ("none".equals(item.attr("role")) && item.attr("nick") != null) {
                Occupant o = room.occupants.remove(item.attr("nick"));
                if (o != null) {
                    String gone = "<x xmlns=\"" + MUC_USER + "\"><item affiliation=\"" + room.affiliation(o.client.bare)
                            + "\" role=\"none\"/><status code=\"307\"/></x>";
                    o.client.send("<presence type=\"unavailable\" from=\"" + esc(room.jid + "/" + o.nick) + "\" to=\"" + esc(o.client.jid) + "\">" + gone + "</presence>");
                    broadcast(room, "presence", " type=\"unavailable\"", o.nick, gone);
                }
            }
            // Revoking membership of a members-only room leaves that person in the room. Under
            // XEP-0045, the room removes such an occupant with status 321.
            if ("none".equals(item.attr("affiliation")) && item.attr("jid") != null) {
                room.members.remove(bare(item.attr("jid")));
            } else if ("member".equals(item.attr("affiliation")) && item.attr("jid") != null) {
                room.members.add(bare(item.attr("jid")));
            }
            send(reply + "</iq>");
        }

        String withFrom(El st) {
            st.attrs.put("from", from());
            return st.xml("jabber:client");
        }

        void presence(El st) {
            String to = st.attr("to");
            if (to == null) return;
            String roomJid = bare(to);
            Room room = rooms.get(roomJid);
            if (room == null && !roomJid.endsWith("@" + service())) {
                route(withFrom(st), to, false);
                return;
            }
            String nick = resource(to);
            if ("unavailable".equals(st.attr("type"))) {
                if (room != null) leave(room);
                return;
            }
            // A room made by a first presence is open at once, and its creator gets no status 201.
            // Under XEP-0045, a new room stays locked until its owner configures or accepts it.
            if (room == null) {
                room = room(roomJid, roomJid.substring(0, roomJid.indexOf('@')));
                room.owners.add(bare);
            }
            Occupant mine = mine(room);
            // A presence to the nickname already held is ignored, so an occupant's status or show
            // changes are never broadcast. Under XEP-0045, the room relays them to every occupant.
            if (mine != null && mine.nick.equals(nick)) return;
            El x = st.child("x", MUC);
            String pass = x == null ? null : x.childText("password");
            String error = null;
            if (room.occupants.containsKey(nick)) error = "<error code=\"409\" type=\"cancel\"><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>";
            else if (mine == null && !room.password.isEmpty() && !room.password.equals(pass) && !room.owners.contains(bare))
                error = "<error code=\"401\" type=\"auth\"><not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>";
            else if (mine == null && room.membersOnly && "none".equals(room.affiliation(bare)))
                error = "<error code=\"407\" type=\"auth\"><registration-required xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>";
            if (error != null) {
                StandIn.log("chat: " + jid + " may not enter " + to + ": " + error);
                send("<presence type=\"error\" from=\"" + esc(to) + "\" to=\"" + esc(from()) + "\">" + error + "</presence>");
                return;
            }
            if (mine != null) {
                // a new nickname: the old one leaves with status 303
                room.occupants.remove(mine.nick);
                String moved = "<x xmlns=\"" + MUC_USER + "\"><item affiliation=\"" + room.affiliation(bare) + "\" role=\"participant\" nick=\""
                        + esc(nick) + "\" jid=\"" + esc(jid) + "\"/><status code=\"303\"/></x>";
                broadcast(room, "presence", " type=\"unavailable\"", mine.nick, moved);
                send("<presence type=\"unavailable\" from=\"" + esc(room.jid + "/" + mine.nick) + "\" to=\"" + esc(jid) + "\">" + moved + "</presence>");
            } else {
                for (Occupant o : room.occupants.values()) {
                    send("<presence from=\"" + esc(room.jid + "/" + o.nick) + "\" to=\"" + esc(jid) + "\">" + item(room, o.client) + "</presence>");
                }
            }
            broadcast(room, "presence", "", nick, item(room, this));
            room.occupants.put(nick, new Occupant(nick, this));
            StandIn.log("chat: " + jid + " in " + room.jid + " as " + nick);
            send("<presence from=\"" + esc(room.jid + "/" + nick) + "\" to=\"" + esc(jid) + "\">"
                    + item(room, this).replace("</x>", "<status code=\"110\"/></x>") + "</presence>");
            // No discussion history is sent to a new occupant, and no subject message when the
            // subject is empty. Under XEP-0045, a room sends its history and then always a
            // subject, empty or not, to end the join.
            if (mine == null && !room.subject.isEmpty()) {
                send("<message type=\"groupchat\" from=\"" + esc(room.jid) + "\" to=\"" + esc(jid) + "\"><subject>" + esc(room.subject) + "</subject></message>");
            }
        }

        String item(Room room, Client c) {
            String aff = room.affiliation(c.bare);
            return "<x xmlns=\"" + MUC_USER + "\"><item affiliation=\"" + aff + "\" role=\"" + ("owner".equals(aff) ? "moderator" : "participant")
                    + "\" jid=\"" + esc(c.jid) + "\"/></x>";
        }

        Occupant mine(Room room) {
            for (Occupant o : room.occupants.values()) {
                if (o.client == this) return o;
            }
            return null;
        }

        /** Sends a stanza from room/nick to every occupant. */
        void broadcast(Room room, String name, String attrs, String nick, String inner) {
            for (Occupant o : room.occupants.values()) {
                o.client.send("<" + name + attrs + " from=\"" + esc(room.jid + "/" + nick) + "\" to=\"" + esc(o.client.jid) + "\">" + inner + "</" + name + ">");
            }
        }

        void leave(Room room) {
            Occupant mine = mine(room);
            if (mine == null) return;
            room.occupants.remove(mine.nick);
            String gone = "<x xmlns=\"" + MUC_USER + "\"><item affiliation=\"" + room.affiliation(bare) + "\" role=\"none\"/></x>";
            send("<presence type=\"unavailable\" from=\"" + esc(room.jid + "/" + mine.nick) + "\" to=\"" + esc(jid) + "\">" + gone + "</presence>");
            broadcast(room, "presence", " type=\"unavailable\"", mine.nick, gone);
        }

        void leaveRooms() {
            for (Room room : rooms.values()) {
                Occupant mine = mine(room);
                if (mine != null) {
                    room.occupants.remove(mine.nick);
                    broadcast(room, "presence", " type=\"unavailable\"", mine.nick,
                            "<x xmlns=\"" + MUC_USER + "\"><item affiliation=\"" + room.affiliation(bare) + "\" role=\"none\"/></x>");
                }
            }
        }

        void message(El st) {
            String to = st.attr("to");
            if (to == null || jid == null) return;
            Room room = rooms.get(bare(to));
            if (room == null) {
                route(withFrom(st), to, "chat".equals(st.attr("type")) || st.attr("type") == null);
                return;
            }
            Occupant mine = mine(room);
            El x = st.child("x", MUC_USER);
            if (x != null && x.child("invite", null) != null) {
                El invite = x.child("invite", null);
                String reason = invite.childText("reason");
                route("<message from=\"" + esc(room.jid) + "\" to=\"" + esc(invite.attr("to")) + "\"><x xmlns=\"" + MUC_USER
                        + "\"><invite from=\"" + esc(jid) + "\"><reason>" + esc(reason) + "</reason></invite>"
                        + (room.password.isEmpty() ? "" : "<password>" + esc(room.password) + "</password>") + "</x></message>",
                        bare(invite.attr("to")), true);
                if (room.membersOnly) room.members.add(bare(invite.attr("to")));
                return;
            }
            if (mine == null) {
                send("<message type=\"error\" from=\"" + esc(to) + "\" to=\"" + esc(jid) + "\"><error code=\"406\" type=\"modify\">"
                        + "<not-acceptable xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></message>");
                return;
            }
            String subject = st.childText("subject");
            if (subject != null) room.subject = subject;
            String body = st.childText("body");
            if (body != null) room.bodies.add(body);
            String id = st.attr("id");
            broadcast(room, "message", " type=\"groupchat\"" + (id == null ? "" : " id=\"" + esc(id) + "\""), mine.nick, st.inner());
        }
    }
}
