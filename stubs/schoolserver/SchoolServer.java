/*
 * Stands in for the school server the app talks to (not to be had): ONE port serving both its
 * binary TCP protocol and its HTTP API; the first byte tells them apart (an ASCII letter starts
 * an HTTP request line, a binary packet starts with the high byte of its length). Data from
 * stubs/schoolserver/seed.json, kept in memory while it runs.
 *
 * In tests: SchoolServer s = new SchoolServer().start(0); point the app at s.getAddress()
 * (MySharedPreference.setServerAddress); s.stop() at the end.
 * Standalone: java -cp target/classes:<gson jar> schoolserver.SchoolServer [port] [seed file]
 */
package schoolserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SchoolServer {
    final SchoolData data;
    private final Map<Integer, TcpSession> online = new ConcurrentHashMap<>();
    private final List<Socket> sockets = new ArrayList<>();
    private ServerSocket serverSocket;

    /** Seed from the system property schoolserver.seed, else stubs/schoolserver/seed.json. */
    public SchoolServer() throws IOException {
        this(Paths.get(System.getProperty("schoolserver.seed", "stubs/schoolserver/seed.json")));
    }

    public SchoolServer(Path seed) throws IOException {
        data = new SchoolData(seed);
    }

    /** Listens on the loopback port (0 = any free one) and serves in background threads. */
    public synchronized SchoolServer start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "schoolserver-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The value for the app's Server_Address setting. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public synchronized void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (sockets) {
            for (Socket s : sockets) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            sockets.clear();
        }
        online.clear();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                synchronized (sockets) {
                    sockets.add(s);
                }
                Thread t = new Thread(() -> serve(s), "schoolserver-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            if (first == -1) return;
            if ((first >= 'A' && first <= 'Z') || (first >= 'a' && first <= 'z')) {
                new HttpSession(this).run(in, s);
            } else {
                new TcpSession(this, s).run(in);
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            synchronized (sockets) {
                sockets.remove(s);
            }
        }
    }

    // ---- connections of logged-in teachers
    /** The newest connection of a teacher gets the pushes (an older one is left open: the app may hold two). */
    void online(int teacherID, TcpSession session) {
        online.put(teacherID, session);
    }

    void offline(TcpSession session) {
        online.remove(session.teacherID(), session);
    }

    /** Pushes the delivery now if its teacher is connected; else it waits for the next connect. */
    void deliver(SchoolData.Delivery d) {
        TcpSession s = online.get(d.teacherID);
        if (s != null) s.push(d);
    }

    /** Pushes what still waits for the teacher, except what is already on its way on this connection. */
    void flush(int teacherID) {
        TcpSession s = online.get(teacherID);
        if (s == null) return;
        for (SchoolData.Delivery d : data.pending(teacherID)) {
            if (d.sentOn != s) s.push(d);
        }
    }

    private SchoolData.Teacher teacher(int id) {
        SchoolData.Teacher t = data.teacher(id);
        if (t == null) throw new IllegalArgumentException("no teacher " + id);
        return t;
    }

    private static String now17() {
        return SchoolData.DATE17.format(LocalDateTime.now());
    }

    // ---- pushes from a test or a run

    /** A school notice (cmd 64) to a teacher; imageIDs "a|b" or "". Returns its message id. */
    public long pushSchoolNotice(int teacherID, String senderName, String text, String imageIDs) {
        teacher(teacherID);
        long id = data.newID();
        SchoolData.Delivery d = data.addDelivery(new SchoolData.Delivery(id, teacherID, 64,
                Packets.schoolNotice(id, senderName, text, imageIDs, now17()), null));
        deliver(d);
        return id;
    }

    /** A chat message (cmd 15) from a family to a teacher, stored like any chat. Returns its message id. */
    public long pushChatMessage(int familyUserID, int teacherID, String text) {
        teacher(teacherID);
        if (data.family(familyUserID) == null) throw new IllegalArgumentException("no family " + familyUserID);
        SchoolData.Delivery d = data.chat(0, familyUserID, 1, teacherID, text,
                SchoolData.DATE19.format(LocalDateTime.now()));
        deliver(d);
        return d.msgID;
    }

    /** Homework (cmd 17) for a teacher: sent by fromTeacherID, for the student's class and the course. */
    public long pushHomework(int teacherID, int fromTeacherID, int studID, int courseID, String text) {
        teacher(teacherID);
        teacher(fromTeacherID);
        if (data.course(courseID) == null) throw new IllegalArgumentException("no course " + courseID);
        for (SchoolData.Family f : data.seed.families) {
            for (SchoolData.Student st : f.students) {
                if (st.studID == studID) {
                    long id = data.newID();
                    SchoolData.Delivery d = data.addDelivery(new SchoolData.Delivery(id, teacherID, 17,
                            Packets.homework(id, fromTeacherID, data.seed.schoolName, Integer.parseInt(st.classCode),
                                    courseID, st.studName, text, now17()), null));
                    deliver(d);
                    return id;
                }
            }
        }
        throw new IllegalArgumentException("no student " + studID);
    }

    /**
     * A new article package for a subscription: kept for each follower (fetched with the
     * subscription GetJSON t=3) and the "subscription news" command 66 sent to connected ones.
     * Returns the package key.
     */
    public String pushSubscriptionNews(String subscriptionID, String title, String summary) {
        SchoolData.Subscription s = data.subscription(subscriptionID);
        if (s == null) throw new IllegalArgumentException("no subscription " + subscriptionID);
        String key = data.addNews(s, title, summary).keyID;
        for (int uid : s.followers) {
            TcpSession session = online.get(uid);
            if (session != null) session.send(66, session.nextSeq(), new byte[0]);
        }
        return key;
    }

    // ---- what the server holds, for tests

    /** Whether subscription packages still wait for the user to fetch and clear them (t=3, t=5). */
    public boolean hasNews(int userID) {
        return data.newsWaiting(userID);
    }

    public boolean isOnline(int teacherID) {
        return online.containsKey(teacherID);
    }

    /** Homework and notices the teachers sent, in order. */
    public List<SchoolData.Sent> getSent() {
        return data.sent();
    }

    public List<SchoolData.Chat> getChats() {
        return data.chats();
    }

    /** A pushed message (delivered / read flags set by the client's receipts), or null. */
    public SchoolData.Delivery getDelivery(long msgID) {
        return data.delivery(msgID);
    }

    public List<SchoolData.VodUpload> getVodUploads() {
        return data.vodUploads();
    }

    /** The last verify code "sent by SMS" to the mobile, or null. */
    public String getLastSmsCode(String mobile) {
        return data.lastSms(mobile);
    }

    public String getPushToken(int teacherID) {
        return data.pushToken(teacherID);
    }

    /** An uploaded image (PutImage 2/4) by id, or an avatar by "type_id" (e.g. "1_1001"). */
    public byte[] getImage(String id) {
        byte[] b = data.image(id);
        return b != null ? b : data.avatar(id);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        SchoolServer s = args.length > 1 ? new SchoolServer(Paths.get(args[1])) : new SchoolServer();
        s.start(port);
        System.out.println("schoolserver: listening on " + s.getAddress() + " (TCP protocol and HTTP)");
        Thread.currentThread().join();
    }
}
