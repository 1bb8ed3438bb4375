/*
 * Stands in for the school server (not to be had): its data and rules. The school, its sections,
 * classes, courses, teachers, families, departments, teacher groups, subscriptions and the app
 * version record come from a seed file (seed.json); what the app sends is kept here in memory
 * while the server runs. JSON field names are the app's entity field names (its wire format).
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class SchoolData {
    static final DateTimeFormatter DATE17 = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");
    static final DateTimeFormatter DATE19 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE16 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** A verify code is good for this long after it is sent. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    // ---- the seed (field names = seed.json keys)
    static final class Teacher {
        int teacherID;
        String teacherName, mobile, mobileShort = "", password, sex = "", personal_MSG = "", pinyin = "", pinyinIndex = "";
        boolean admin;
        List<String> classes = new ArrayList<>();
    }

    static final class Student {
        int studID;
        String studName, classCode;
    }

    static final class Family {
        int userID;
        String mobile, userName, sex = "", personal_MSG = "", pinyin = "", pinyinIndex = "";
        List<Student> students = new ArrayList<>();
    }

    static final class Section {
        int appSectID, sectID;
        String sectName, cu_SectName = "";
    }

    static final class SchoolClass {
        int appSectID, headTeacherID;
        String classID, className, cu_ClassName = "";

        /** The code the app builds from appSectID + classID (string concatenation). */
        String code() {
            return appSectID + classID;
        }
    }

    static final class Course {
        int courseID;
        String courseName;
    }

    static final class Group {
        int groupID, ownerID;
        String groupName;
        List<Integer> members = new ArrayList<>();
    }

    static final class Article {
        String keyID, title, titleImage = "", summary = "";
    }

    static final class ArticlePackage {
        String keyID, publishTime;
        List<Article> articles = new ArrayList<>();
    }

    static final class Subscription {
        String subscriptionID, name, memo = "", tags = "", owner = "", tel = "", email = "", address = "", icon = "";
        int type;
        List<JsonObject> functionMenu = new ArrayList<>();
        List<Integer> followers = new ArrayList<>();
        List<ArticlePackage> packages = new ArrayList<>();
    }

    static final class Seed {
        int schoolID, importantQuota;
        String schoolName;
        List<Section> sections = new ArrayList<>();
        List<SchoolClass> classes = new ArrayList<>();
        List<Course> courses = new ArrayList<>();
        List<Teacher> teachers = new ArrayList<>();
        List<Family> families = new ArrayList<>();
        List<Group> departments = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Subscription> subscriptions = new ArrayList<>();
        JsonObject version;
    }

    // ---- what the server receives and sends, readable by tests

    /** A homework (cmd 25) or notice (27 to families, 62 to teachers) a teacher sent. */
    public static final class Sent {
        public final int keyID, senderID, cmd;
        public final long batchNO;
        public final String text, imageIDs, range, date;
        public final boolean important;
        public final List<Integer> recipients;
        public final Set<Integer> delivered = Collections.synchronizedSet(new LinkedHashSet<Integer>());
        public final Set<Integer> read = Collections.synchronizedSet(new LinkedHashSet<Integer>());

        Sent(int keyID, long batchNO, int senderID, int cmd, String text, String imageIDs, String range,
             boolean important, List<Integer> recipients, LocalDateTime date) {
            this.keyID = keyID;
            this.batchNO = batchNO;
            this.senderID = senderID;
            this.cmd = cmd;
            this.text = text;
            this.imageIDs = imageIDs;
            this.range = range;
            this.important = important;
            this.recipients = recipients;
            this.date = DATE19.format(date);
        }
    }

    /** One packet pushed to a teacher (cmd 15, 17 or 64), kept until its receipt. */
    public static final class Delivery {
        public final long msgID;
        public final int teacherID, cmd;
        final byte[] body;
        final Sent sent;
        public volatile boolean delivered, read;
        public volatile int attempts;
        volatile Object sentOn;

        Delivery(long msgID, int teacherID, int cmd, byte[] body, Sent sent) {
            this.msgID = msgID;
            this.teacherID = teacherID;
            this.cmd = cmd;
            this.body = body;
            this.sent = sent;
        }
    }

    /** A chat message (IM_Submit from a teacher, or pushed from a family). */
    public static final class Chat {
        public final long msgID;
        public final int fromType, fromID, toType, toID;
        public final String text, date;

        Chat(long msgID, int fromType, int fromID, int toType, int toID, String text, String date) {
            this.msgID = msgID;
            this.fromType = fromType;
            this.fromID = fromID;
            this.toType = toType;
            this.toID = toID;
            this.text = text;
            this.date = date;
        }
    }

    /** A file received on the VOD upload endpoint. */
    public static final class VodUpload {
        public final String bucket, object, title, userData;
        public final byte[] content;

        VodUpload(String bucket, String object, String title, String userData, byte[] content) {
            this.bucket = bucket;
            this.object = object;
            this.title = title;
            this.userData = userData;
            this.content = content;
        }
    }

    private static final class Code {
        final String keyID, mobile, code;
        final long expires;

        Code(String keyID, String mobile, String code, long expires) {
            this.keyID = keyID;
            this.mobile = mobile;
            this.code = code;
            this.expires = expires;
        }
    }

    final Seed seed;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, String> pushTokens = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextImageID = 31;
    private final List<Sent> sent = new ArrayList<>();
    private final Map<Long, Delivery> deliveries = new LinkedHashMap<>();
    private final List<Chat> chats = new ArrayList<>();
    /** Packages not yet fetched: user id → subscription id → packages. */
    private final Map<Integer, Map<String, List<ArticlePackage>>> news = new HashMap<>();
    /** Packages M3 handed out, per user: M5 drops only these, not news that came in since. */
    private final Map<Integer, List<ArticlePackage>> handedOut = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final List<VodUpload> vodUploads = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 1000);
    private final SecureRandom random = new SecureRandom();

    SchoolData(Path seedFile) throws IOException {
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        for (Teacher t : seed.teachers) {
            t.password = md5(t.password);
            avatars.put("1_" + t.teacherID, placeholder(t.teacherID));
        }
        for (Family f : seed.families) {
            avatars.put("0_" + f.userID, placeholder(f.userID));
        }
        // Every follower has the seeded packages still to fetch (the first cmd 66 brings them).
        for (Subscription s : seed.subscriptions) {
            for (int uid : s.followers) {
                news.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(s.subscriptionID, new ArrayList<>(s.packages));
            }
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    long newID() {
        return ids.incrementAndGet();
    }

    // ---- look-ups
    Teacher teacher(int id) {
        for (Teacher t : seed.teachers) {
            if (t.teacherID == id) return t;
        }
        return null;
    }

    Teacher teacherByMobile(String mobile) {
        for (Teacher t : seed.teachers) {
            if (t.mobile.equals(mobile)) return t;
        }
        return null;
    }

    Family family(int id) {
        for (Family f : seed.families) {
            if (f.userID == id) return f;
        }
        return null;
    }

    SchoolClass schoolClass(String code) {
        for (SchoolClass c : seed.classes) {
            if (c.code().equals(code)) return c;
        }
        return null;
    }

    Section section(int appSectID) {
        for (Section s : seed.sections) {
            if (s.appSectID == appSectID) return s;
        }
        return null;
    }

    Course course(int id) {
        for (Course c : seed.courses) {
            if (c.courseID == id) return c;
        }
        return null;
    }

    static Group group(List<Group> groups, int id) {
        for (Group g : groups) {
            if (g.groupID == id) return g;
        }
        return null;
    }

    Subscription subscription(String id) {
        for (Subscription s : seed.subscriptions) {
            if (s.subscriptionID.equals(id)) return s;
        }
        return null;
    }

    // ---- sessions
    /** Teacher id >= 1 when mobile and password match; else -1 (no such account) or -2 (wrong password). */
    synchronized int checkPassword(String mobile, String md5Password) {
        Teacher t = teacherByMobile(mobile);
        if (t == null) return -1;
        return t.password.equals(md5Password) ? t.teacherID : -2;
    }

    /** A new 36-character session key for the teacher; the teacher's earlier key stops working. */
    synchronized String openSession(int teacherID) {
        sessions.values().removeIf(id -> id == teacherID);
        String key = UUID.randomUUID().toString();
        sessions.put(key, teacherID);
        return key;
    }

    /** The teacher the session key belongs to, or null. */
    synchronized Teacher bySession(String key) {
        Integer id = key == null ? null : sessions.get(key.trim());
        return id == null ? null : teacher(id);
    }

    synchronized void closeSession(String key) {
        sessions.remove(key.trim());
    }

    synchronized boolean changePassword(Teacher t, String oldPassword, String newPassword) {
        if (!t.password.equals(md5(oldPassword)) || newPassword.isEmpty()) return false;
        t.password = md5(newPassword);
        return true;
    }

    synchronized void setPushToken(int teacherID, String token) {
        pushTokens.put(teacherID, token);
    }

    // ---- images
    synchronized byte[] avatar(String target) {
        return avatars.get(target);
    }

    synchronized void setAvatar(String target, byte[] image) {
        avatars.put(target, image);
    }

    synchronized byte[] image(String id) {
        return images.get(id);
    }

    synchronized String addImage(byte[] image) {
        String id = String.valueOf(nextImageID++);
        images.put(id, image);
        return id;
    }

    // ---- sending homework and notices (the TCP commands 25, 27, 62)

    /**
     * 0 when the teacher may send an important notice to these targets, 3 when the teacher is
     * neither an admin nor (to families) head teacher of every class named, 1 when this month's
     * quota of important notices is used up.
     */
    synchronized int importantAllowed(Teacher t, int sendMode, String ranges) {
        boolean allowed = t.admin;
        if (!allowed && sendMode == 2 && !ranges.trim().isEmpty()) {
            allowed = true;
            for (String code : ranges.split(",")) {
                SchoolClass c = schoolClass(code.trim());
                allowed &= c != null && c.headTeacherID == t.teacherID;
            }
        }
        if (!allowed) return 3;
        LocalDateTime now = LocalDateTime.now();
        int used = 0;
        for (Sent s : sent) {
            LocalDateTime d = LocalDateTime.parse(s.date, DATE19);
            if (s.senderID == t.teacherID && s.important && d.getYear() == now.getYear() && d.getMonth() == now.getMonth()) {
                used++;
            }
        }
        return used < seed.importantQuota ? 0 : 1;
    }

    /** The families with a child in one of the classes, each once. */
    private List<Integer> familiesOf(Set<String> classCodes) {
        List<Integer> ids = new ArrayList<>();
        for (Family f : seed.families) {
            for (Student s : f.students) {
                if (classCodes.contains(s.classCode) && !ids.contains(f.userID)) ids.add(f.userID);
            }
        }
        return ids;
    }

    private Sent record(Teacher t, int cmd, String text, String imageIDs, String range, boolean important, List<Integer> to) {
        Sent s = new Sent(sent.size() + 1, newID(), t.teacherID, cmd, text, imageIDs, range, important, to, LocalDateTime.now());
        sent.add(s);
        return s;
    }

    /** Homework to the families of one of the teacher's classes: 0 stored, 1 refused. */
    synchronized int homework(Teacher t, int classCode, int courseID, String text, String imageIDs) {
        String code = null;
        for (String c : t.classes) {
            if (Integer.parseInt(c) == classCode) code = c;
        }
        if (code == null || course(courseID) == null || text.isEmpty()) return 1;
        record(t, 25, text, imageIDs, code, false, familiesOf(Collections.singleton(code)));
        return 0;
    }

    /** A notice to the families of some of the teacher's classes: 0 stored, else refused. */
    synchronized int noticeToFamilies(Teacher t, String range, String text, String imageIDs, boolean important) {
        Set<String> codes = new LinkedHashSet<>();
        for (String c : range.split(",")) {
            if (!t.classes.contains(c.trim())) return 1;
            codes.add(c.trim());
        }
        if (text.isEmpty()) return 1;
        if (important) {
            int allowed = importantAllowed(t, 2, range);
            if (allowed != 0) return allowed;
        }
        record(t, 27, text, imageIDs, range, important, familiesOf(codes));
        return 0;
    }

    /**
     * A notice to colleagues: mode 0 whole school, 1 departments, 2 the sender's groups, 3 chosen
     * teachers (targets = ids joined by ","). Returns the deliveries to push, or null when refused.
     */
    synchronized List<Delivery> noticeToTeachers(Teacher t, int mode, String targets, String text, String imageIDs,
                                                 boolean important, int[] status) {
        Set<Integer> to = new LinkedHashSet<>();
        status[0] = 1;
        if (mode == 0) {
            for (Teacher o : seed.teachers) to.add(o.teacherID);
        } else {
            for (String id : targets.split(",")) {
                int n;
                try {
                    n = Integer.parseInt(id.trim());
                } catch (NumberFormatException e) {
                    return null;
                }
                Group g = mode == 1 ? group(seed.departments, n) : mode == 2 ? group(seed.groups, n) : null;
                if (mode == 3 && teacher(n) != null) {
                    to.add(n);
                } else if (g != null && (mode == 1 || g.ownerID == t.teacherID)) {
                    to.addAll(g.members);
                } else {
                    return null;
                }
            }
        }
        to.remove(t.teacherID);
        if (to.isEmpty() || text.isEmpty() || mode > 3) return null;
        if (important) {
            status[0] = importantAllowed(t, 1, targets);
            if (status[0] != 0) return null;
        }
        status[0] = 0;
        Sent s = record(t, 62, text, imageIDs, targets, important, new ArrayList<>(to));
        List<Delivery> out = new ArrayList<>();
        String date = DATE17.format(LocalDateTime.now());
        for (int id : to) {
            long msgID = newID();
            out.add(addDelivery(new Delivery(msgID, id, 64, Packets.schoolNotice(msgID, t.teacherName, text, imageIDs, date), s)));
        }
        return out;
    }

    synchronized Delivery addDelivery(Delivery d) {
        deliveries.put(d.msgID, d);
        return d;
    }

    /** A chat message; a delivery when it goes to a teacher (type 1), else null. */
    synchronized Delivery chat(int fromType, int fromID, int toType, int toID, String text, String date) {
        long msgID = newID();
        chats.add(new Chat(msgID, fromType, fromID, toType, toID, text, date));
        if (toType != 1) return null;
        String date17 = DATE17.format(LocalDateTime.parse(date, DATE19));
        return addDelivery(new Delivery(msgID, toID, 15, Packets.imDeliver(msgID, fromType, fromID, toID, text, date17), null));
    }

    /** The teacher's deliveries still waiting for a receipt. */
    synchronized List<Delivery> pending(int teacherID) {
        List<Delivery> out = new ArrayList<>();
        for (Delivery d : deliveries.values()) {
            if (d.teacherID == teacherID && !d.delivered) out.add(d);
        }
        return out;
    }

    /** Records a receipt; returns the delivery it answers (null if it is not the teacher's). */
    synchronized Delivery receipt(int teacherID, long msgID, int status) {
        Delivery d = deliveries.get(msgID);
        if (d == null || d.teacherID != teacherID) return null;
        if (status == 0) {
            d.delivered = true;
            if (d.sent != null) d.sent.delivered.add(teacherID);
        }
        return d;
    }

    synchronized void readed(int teacherID, long msgID) {
        Delivery d = deliveries.get(msgID);
        if (d != null && d.teacherID == teacherID) {
            d.read = true;
            if (d.sent != null) d.sent.read.add(teacherID);
        }
    }

    // ---- status report (S24): what the teacher sent, newest first, pages of 10
    synchronized List<Map<String, Object>> report(Teacher t, int offset) {
        List<Map<String, Object>> page = new ArrayList<>();
        int skipped = 0;
        for (int i = sent.size() - 1; i >= 0 && page.size() < 10; i--) {
            Sent s = sent.get(i);
            if (s.senderID != t.teacherID || skipped++ < offset) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("keyID", s.keyID);
            m.put("schoolID", seed.schoolID);
            m.put("sendUserID", s.senderID);
            m.put("sendUserType", 1);
            m.put("batchNO", s.batchNO);
            m.put("msg", s.text);
            m.put("sDate", DATE16.format(LocalDateTime.parse(s.date, DATE19)));
            // 1 notice to colleagues, 2 notice to families, 3 homework, as StatusReportAdapter reads it
            m.put("msg_Type", s.cmd == 62 ? 1 : s.cmd == 27 ? 2 : 3);
            m.put("members", s.recipients.size());
            m.put("deliver", s.delivered.size());
            page.add(m);
        }
        return page;
    }

    // ---- verify codes (forgotten password)
    /** Sends a code "by SMS" (kept for tests, printed for runs). Null when the mobile has no account. */
    synchronized String[] issueCode(String mobile) {
        if (teacherByMobile(mobile) == null) return null;
        return sendCode(mobile);
    }

    /** A code for the new number of a mobile change (VerifyCode 3); null when the number has an account. */
    synchronized String[] issueCodeForNewMobile(String mobile) {
        return mobile.isEmpty() || teacherByMobile(mobile) != null ? null : sendCode(mobile);
    }

    private String[] sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        String keyID = String.valueOf(newID());
        codes.put(keyID, new Code(keyID, mobile, code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        sms.put(mobile, code);
        System.out.println("schoolserver: SMS to " + mobile + ": " + code);
        return new String[]{keyID, code};
    }

    /** 0 password reset, 1 failed (no account / no new password), 2 wrong code, 3 expired. */
    synchronized int resetPassword(String mobile, String keyID, String code, String md5Password) {
        Teacher t = teacherByMobile(mobile);
        if (t == null || md5Password.isEmpty()) return 1;
        Code c = codes.get(keyID);
        if (c == null || !c.mobile.equals(mobile) || !c.code.equals(code)) return 2;
        codes.remove(keyID);
        if (System.currentTimeMillis() > c.expires) return 3;
        t.password = md5Password;
        return 0;
    }

    /** VerifyCode 4, the mobile change: 0 changed, 1 failed (no session / number taken), 2 wrong code, 3 expired. */
    synchronized int changeMobile(Teacher t, String mobile, String keyID, String code) {
        if (t == null || teacherByMobile(mobile) != null) return 1;
        Code c = codes.get(keyID);
        if (c == null || !c.mobile.equals(mobile) || !c.code.equals(code)) return 2;
        codes.remove(keyID);
        if (System.currentTimeMillis() > c.expires) return 3;
        t.mobile = mobile;
        return 0;
    }

    synchronized String lastSms(String mobile) {
        return sms.get(mobile);
    }

    // ---- subscriptions
    /** A new package of one article for the subscription, waiting for every follower. */
    synchronized ArticlePackage addNews(Subscription s, String title, String summary) {
        ArticlePackage p = new ArticlePackage();
        p.keyID = String.valueOf(newID());
        p.publishTime = DATE19.format(LocalDateTime.now());
        Article a = new Article();
        a.keyID = String.valueOf(newID());
        a.title = title;
        a.summary = summary;
        p.articles.add(a);
        s.packages.add(p);
        for (int uid : s.followers) {
            news.computeIfAbsent(uid, k -> new LinkedHashMap<>()).computeIfAbsent(s.subscriptionID, k -> new ArrayList<>()).add(p);
        }
        return p;
    }

    /** M3: the packages the user has not fetched yet, per subscription. */
    synchronized List<Map<String, Object>> news(int uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, List<ArticlePackage>> mine = news.get(uid);
        if (mine == null) return out;
        for (Map.Entry<String, List<ArticlePackage>> e : mine.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("subscriptionsID", e.getKey());
            m.put("news", e.getValue().size());
            m.put("packages", e.getValue());
            out.add(m);
            handedOut.computeIfAbsent(uid, k -> new ArrayList<>()).addAll(e.getValue());
        }
        return out;
    }

    synchronized void clearNews(int uid) {
        List<ArticlePackage> fetched = handedOut.remove(uid);
        Map<String, List<ArticlePackage>> mine = news.get(uid);
        if (fetched == null || mine == null) return;
        for (List<ArticlePackage> l : mine.values()) {
            l.removeAll(fetched);
        }
    }

    /** Whether packages still wait for the user (not yet fetched and cleared). */
    synchronized boolean newsWaiting(int uid) {
        Map<String, List<ArticlePackage>> mine = news.get(uid);
        if (mine == null) return false;
        for (List<ArticlePackage> l : mine.values()) {
            if (!l.isEmpty()) return true;
        }
        return false;
    }

    synchronized void addVodUpload(VodUpload u) {
        vodUploads.add(u);
    }

    // ---- reading for tests
    synchronized List<Sent> sent() {
        return new ArrayList<>(sent);
    }

    synchronized List<Chat> chats() {
        return new ArrayList<>(chats);
    }

    synchronized Delivery delivery(long msgID) {
        return deliveries.get(msgID);
    }

    synchronized List<VodUpload> vodUploads() {
        return new ArrayList<>(vodUploads);
    }

    synchronized String pushToken(int teacherID) {
        return pushTokens.get(teacherID);
    }

    /** A small solid-colour JPEG: the avatar each seeded user starts with. */
    static byte[] placeholder(int id) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.getHSBColor((id * 37 % 360) / 360f, 0.4f, 0.85f));
            g.fillRect(0, 0, 48, 48);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
