/*
 * Stands in for the school server (not to be had): its HTTP API on the same port as the binary
 * protocol. A minimal HTTP/1.1 reader (request line, headers,
 * Content-Length or chunked body, keep-alive), query / form / multipart parameters, and the
 * endpoints the app calls: GetJSON, GetImage, PutImage, NIMG, VerifyCode, ValidateAccount,
 * ImportanceMSGremain, the subscription GetJSON, the version file, the STS token and the VOD
 * upload (PUT /<bucket>/<object>).
 */
package schoolserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class HttpSession {
    private static final String NULL = "null";
    private final SchoolServer server;
    private final SchoolData data;
    private final Gson gson = new Gson();

    private String method, path;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private byte[] body;

    HttpSession(SchoolServer server) {
        this.server = server;
        this.data = server.data;
    }

    /** Serves requests on the connection until the client closes it or asks to. */
    void run(InputStream in, Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        while (true) {
            String line = readLine(in);
            while (line != null && line.isEmpty()) line = readLine(in);
            if (line == null) return;
            String[] parts = line.split(" ");
            if (parts.length < 3) return;
            method = parts[0];
            headers.clear();
            params.clear();
            files.clear();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            body = readBody(in);
            int q = parts[1].indexOf('?');
            path = q < 0 ? parts[1] : parts[1].substring(0, q);
            if (q >= 0) parse(parts[1].substring(q + 1), params);
            readForm();
            Object[] r;
            try {
                r = route();
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = reply(500, "text/plain", e.toString());
            }
            byte[] content = (byte[]) r[2];
            boolean close = "close".equalsIgnoreCase(headers.get("connection")) || parts[2].equals("HTTP/1.0");
            String head = "HTTP/1.1 " + r[0] + (((int) r[0]) < 400 ? " OK" : " Error") + "\r\nContent-Type: " + r[1]
                    + "\r\nContent-Length: " + content.length + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            if (!method.equals("HEAD")) out.write(content);
            out.flush();
            if (close) return;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) throw new IOException("body cut short");
        return b;
    }

    private byte[] readBody(InputStream in) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) throw new IOException("chunk cut short");
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) break;
                b.write(readN(in, n));
                readLine(in);
            }
            for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                // trailers are ignored
            }
            return b.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : readN(in, Integer.parseInt(len.trim()));
    }

    private static void parse(String query, Map<String, String> into) {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e);
            String v = e < 0 ? "" : pair.substring(e + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Form fields go into params (query parameters win); multipart files into files by field name. */
    private void readForm() {
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = new HashMap<>();
            parse(new String(body, StandardCharsets.UTF_8), form);
            form.putAll(params);
            params.putAll(form);
        } else if (type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delim, 0);
            while (at >= 0) {
                int start = at + delim.length;
                if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || next < 0) break;
                String partHead = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
                String name = attribute(partHead, "name");
                if (name != null) {
                    if (attribute(partHead, "filename") != null) {
                        files.put(name, content);
                    } else {
                        params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                at = next + 2;
            }
        }
    }

    private static String attribute(String partHead, String name) {
        for (String piece : partHead.split("[;\r\n]")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static Object[] reply(int status, String type, String text) {
        return new Object[]{status, type, text.getBytes(StandardCharsets.UTF_8)};
    }

    private static Object[] text(String text) {
        return reply(200, "text/plain; charset=utf-8", text);
    }

    private Object[] json(Object o) {
        return reply(200, "application/json; charset=utf-8", gson.toJson(o));
    }

    /** A list as JSON; an empty one as "null" where the app reads "null" as "none". */
    private Object[] list(List<?> l, boolean emptyIsNull) {
        return l.isEmpty() && emptyIsNull ? text(NULL) : json(l);
    }

    private static Object[] image(byte[] b) {
        return b == null ? reply(404, "text/plain", "no such image") : new Object[]{200, "image/jpeg", b};
    }

    private int intParam(String name) {
        try {
            return Integer.parseInt(params.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Object[] route() {
        SchoolData.Teacher t = data.bySession(params.get("Session_Key"));
        switch (path) {
            case "/Woxiao_WebService/GetJSON":
            case "/webapp/webapi/GetJSON":
                return t == null ? text(NULL) : getJson(t);
            case "/Woxiao_WebService/GetImage":
                return t == null ? reply(403, "text/plain", "no session") : image(data.avatar(params.getOrDefault("Target_ID", "")));
            case "/Woxiao_WebService/NIMG":
                return image(data.image(params.getOrDefault("i", "")));
            case "/Woxiao_WebService/PutImage":
                return putImage(t);
            case "/Woxiao_WebService/VerifyCode":
                return verifyCode();
            case "/Woxiao_WebService/ValidateAccount": {
                int id = data.checkPassword(params.getOrDefault("Mobile", ""), params.getOrDefault("PWD", "").toLowerCase());
                return text(id > 0 ? "0" : id == -1 ? "1" : "2");
            }
            case "/Woxiao_WebService/ImportanceMSGremain": {
                SchoolData.Teacher sender = data.teacher(intParam("TID"));
                return text(sender == null ? "3" : String.valueOf(data.importantAllowed(sender, intParam("Send_Mode"), params.getOrDefault("Ranges", ""))));
            }
            case "/GetJSON":
                return subscriptions();
            case "/app/version.txt": {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("WoXiao_Teacher", data.seed.version);
                return json(v);
            }
            case "/":
            case "": {
                Map<String, Object> sts = new LinkedHashMap<>();
                sts.put("status", "200");
                sts.put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                sts.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
                sts.put("securityToken", UUID.randomUUID().toString());
                sts.put("expiration", LocalDateTime.now().plusHours(1).toString());
                return json(sts);
            }
            default:
                if (method.equals("PUT") && path.indexOf('/', 1) > 1) {
                    int s = path.indexOf('/', 1);
                    data.addVodUpload(new SchoolData.VodUpload(path.substring(1, s), path.substring(s + 1),
                            decode(headers.get("x-vod-title")), decode(headers.get("x-vod-userdata")), body));
                    return text("0");
                }
                return reply(404, "text/plain", "not found");
        }
    }

    private static String decode(String header) {
        return header == null ? "" : URLDecoder.decode(header, StandardCharsets.UTF_8);
    }

    private Object[] putImage(SchoolData.Teacher t) {
        int cmd = intParam("CommandID");
        if (cmd == 1) { // the teacher's own avatar, field "icon"
            byte[] f = files.get("icon");
            if (t == null || f == null || f.length == 0) return text("1");
            data.setAvatar("1_" + t.teacherID, f);
            return text("0");
        }
        // 4 (photos before a send), 2 (chat image): any one file; the answer is its new id
        byte[] f = files.isEmpty() ? null : files.values().iterator().next();
        if (t == null || f == null || f.length == 0 || (cmd != 2 && cmd != 4)) return text("0");
        return text(data.addImage(f));
    }

    private Object[] verifyCode() {
        String mobile = params.getOrDefault("Mobile", "");
        Map<String, Object> r = new LinkedHashMap<>();
        if (intParam("CommandID") == 1 || intParam("CommandID") == 3) {
            String[] c = intParam("CommandID") == 1 ? data.issueCode(mobile) : data.issueCodeForNewMobile(mobile);
            r.put("keyID", c == null ? "" : c[0]);
            r.put("verifyCode", c == null ? "" : SchoolData.md5(c[1]).substring(0, 6).toLowerCase());
            r.put("states", c == null ? 2 : 0);
        } else if (intParam("CommandID") == 2) {
            r.put("states", data.resetPassword(mobile, params.getOrDefault("KeyID", ""), params.getOrDefault("VCode", ""),
                    params.getOrDefault("PWD", "").toLowerCase()));
        } else if (intParam("CommandID") == 4) {
            r.put("states", data.changeMobile(data.bySession(params.get("Session_Key")), mobile,
                    params.getOrDefault("KeyID", ""), params.getOrDefault("VCode", "")));
        } else {
            r.put("states", 1);
        }
        return json(r);
    }

    // ---- the JSON views of the seed (keys = the app's entity field names)
    private Map<String, Object> teacherEntry(SchoolData.Teacher t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("own_User_ID", 0);
        m.put("teacherID", t.teacherID);
        m.put("teacherName", t.teacherName);
        m.put("teacherMobile", t.mobile);
        m.put("teacherMobileShort", t.mobileShort);
        m.put("sex", t.sex);
        m.put("personal_MSG", t.personal_MSG);
        m.put("schoolID", data.seed.schoolID);
        m.put("schoolName", data.seed.schoolName);
        m.put("teacherName_PinYin_Index", t.pinyinIndex);
        m.put("teacherName_PinYin", t.pinyin);
        return m;
    }

    private Map<String, Object> member(SchoolData.Teacher t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("memberID", t.teacherID);
        m.put("memberName", t.teacherName);
        m.put("memberName_PinYin", t.pinyin);
        m.put("memberName_PinYin_Index", t.pinyinIndex);
        return m;
    }

    private List<Map<String, Object>> familyEntries(SchoolData.Family f, SchoolData.Teacher onlyClassesOf, int studID) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (SchoolData.Student s : f.students) {
            SchoolData.SchoolClass c = data.schoolClass(s.classCode);
            if (c == null || (onlyClassesOf != null && !onlyClassesOf.classes.contains(s.classCode)) || (studID > 0 && s.studID != studID)) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("own_User_ID", 0);
            m.put("userID", f.userID);
            m.put("mobile", f.mobile);
            m.put("userName", f.userName);
            m.put("sex", f.sex);
            m.put("personal_MSG", f.personal_MSG);
            m.put("userName_PinYin_Index", f.pinyinIndex);
            m.put("userName_PinYin", f.pinyin);
            m.put("studID", s.studID);
            m.put("appSectID", c.appSectID);
            m.put("sectName", data.section(c.appSectID).sectName);
            m.put("studName", s.studName);
            m.put("classID", c.classID);
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> classEntry(SchoolData.SchoolClass c) {
        SchoolData.Section s = data.section(c.appSectID);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("schoolID", data.seed.schoolID);
        m.put("sectID", s.sectID);
        m.put("classID", c.classID);
        m.put("appSectID", c.appSectID);
        m.put("sectName", s.sectName);
        m.put("className", c.className);
        m.put("cu_ClassName", c.cu_ClassName);
        m.put("isCheck", false);
        return m;
    }

    private List<Map<String, Object>> groupEntries(List<SchoolData.Group> groups, int ownerID) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (SchoolData.Group g : groups) {
            if (ownerID != 0 && g.ownerID != ownerID) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("groupID", g.groupID);
            m.put("groupName", g.groupName);
            m.put("groupMemberCount", g.members.size());
            out.add(m);
        }
        return out;
    }

    private List<Map<String, Object>> members(List<Integer> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : ids) {
            SchoolData.Teacher m = data.teacher(id);
            if (m != null) out.add(member(m));
        }
        return out;
    }

    private Object[] getJson(SchoolData.Teacher t) {
        synchronized (data) {
            switch (intParam("CommandID")) {
                case 1: // courses
                    return json(data.seed.courses);
                case 2: { // colleagues
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (SchoolData.Teacher o : data.seed.teachers) {
                        if (o != t) l.add(teacherEntry(o));
                    }
                    return json(l);
                }
                case 3: { // the families of the teacher's classes, one entry per child
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (SchoolData.Family f : data.seed.families) l.addAll(familyEntries(f, t, 0));
                    return json(l);
                }
                case 4: { // one teacher
                    SchoolData.Teacher o = data.teacher(intParam("TeacherID"));
                    return o == null ? text(NULL) : json(List.of(teacherEntry(o)));
                }
                case 5: { // one family (optionally one child)
                    SchoolData.Family f = data.family(intParam("UserID"));
                    return f == null ? text(NULL) : list(familyEntries(f, null, intParam("StudID")), true);
                }
                case 6: { // the user
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("teacherID", t.teacherID);
                    m.put("mobile", t.mobile);
                    m.put("teacherName", t.teacherName);
                    m.put("sex", t.sex);
                    m.put("personal_msg", t.personal_MSG);
                    m.put("teacherMobileShort", t.mobileShort);
                    return json(m);
                }
                case 7: { // the teacher's classes
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (String code : t.classes) l.add(classEntry(data.schoolClass(code)));
                    return list(l, true);
                }
                case 8: { // all colleagues as members
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (SchoolData.Teacher o : data.seed.teachers) {
                        if (o != t) l.add(member(o));
                    }
                    return list(l, true);
                }
                case 9:
                case 10: { // departments / the teacher's own groups; with GroupID: its members
                    boolean dept = intParam("CommandID") == 9;
                    List<SchoolData.Group> groups = dept ? data.seed.departments : data.seed.groups;
                    if (!params.containsKey("GroupID")) return list(groupEntries(groups, dept ? 0 : t.teacherID), true);
                    SchoolData.Group g = SchoolData.group(groups, intParam("GroupID"));
                    return g == null || (!dept && g.ownerID != t.teacherID) ? text(NULL) : list(members(g.members), true);
                }
                case 11:
                    return text(String.valueOf(t.admin));
                case 13: { // profile edit: VType 1 name, 2 sex, 3 signature, 4 short number
                    String v = params.getOrDefault("DValue", "");
                    switch (intParam("VType")) {
                        case 1:
                            if (v.trim().isEmpty()) return text("1");
                            t.teacherName = v.trim();
                            break;
                        case 2:
                            t.sex = v;
                            break;
                        case 3:
                            t.personal_MSG = v;
                            break;
                        case 4:
                            t.mobileShort = v;
                            break;
                        default:
                            return text("1");
                    }
                    return text("0");
                }
                case 14: { // sections
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (SchoolData.Section s : data.seed.sections) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("schoolID", data.seed.schoolID);
                        m.put("appSectID", s.appSectID);
                        m.put("sectID", s.sectID);
                        m.put("sectName", s.sectName);
                        m.put("cu_SectName", s.cu_SectName);
                        l.add(m);
                    }
                    return list(l, true);
                }
                case 15: { // classes of a section the teacher does not have yet
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (SchoolData.SchoolClass c : data.seed.classes) {
                        if (c.appSectID == intParam("AppSectID") && !t.classes.contains(c.code())) l.add(classEntry(c));
                    }
                    return list(l, true);
                }
                case 16: { // SType 1 add / 2 remove classes (ClassID a_b_c of section AppSectID)
                    List<String> codes = new ArrayList<>();
                    for (String id : params.getOrDefault("ClassID", "").split("_")) {
                        String code = intParam("AppSectID") + id.trim();
                        boolean has = t.classes.contains(code);
                        if (data.schoolClass(code) == null || (intParam("SType") == 1 ? has : !has)) return text("1");
                        codes.add(code);
                    }
                    if (intParam("SType") == 1) {
                        t.classes.addAll(codes);
                    } else if (intParam("SType") == 2) {
                        t.classes.removeAll(codes);
                    } else {
                        return text("1");
                    }
                    return text("0");
                }
                case 22: { // OType 1 add / 2 remove members (TID a_b) of the teacher's group
                    SchoolData.Group g = SchoolData.group(data.seed.groups, intParam("GroupID"));
                    if (g == null || g.ownerID != t.teacherID) return text("1");
                    List<Integer> ids = new ArrayList<>();
                    for (String id : params.getOrDefault("TID", "").split("_")) {
                        int n;
                        try {
                            n = Integer.parseInt(id.trim());
                        } catch (NumberFormatException e) {
                            return text("1");
                        }
                        boolean has = g.members.contains(n);
                        if (data.teacher(n) == null || (intParam("OType") == 1 ? has || n == t.teacherID : !has)) return text("1");
                        ids.add(n);
                    }
                    if (intParam("OType") == 1) {
                        g.members.addAll(ids);
                    } else if (intParam("OType") == 2) {
                        g.members.removeAll(ids);
                    } else {
                        return text("1");
                    }
                    return text("0");
                }
                case 23: { // colleagues not yet in the teacher's group
                    SchoolData.Group g = SchoolData.group(data.seed.groups, intParam("GroupID"));
                    if (g == null || g.ownerID != t.teacherID) return text(NULL);
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (SchoolData.Teacher o : data.seed.teachers) {
                        if (o != t && !g.members.contains(o.teacherID)) l.add(member(o));
                    }
                    return list(l, true);
                }
                case 24: { // what the teacher sent (status report), pages of 10 from Offset; none left: "null"
                    int offset = Math.max(0, intParam("Offset"));
                    return list(data.report(t, offset), true);
                }
                default:
                    return text(NULL);
            }
        }
    }

    /** The subscription service: t=3 news for a user, t=2 one subscription, t=5 news fetched. */
    private Object[] subscriptions() {
        switch (intParam("t")) {
            case 3: {
                List<Map<String, Object>> l = data.news(intParam("uid"));
                return l.isEmpty() ? text(NULL) : json(l);
            }
            case 2: {
                SchoolData.Subscription s = data.subscription(params.getOrDefault("sid", ""));
                if (s == null) return text(NULL);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("subscriptionID", s.subscriptionID);
                m.put("type", s.type);
                m.put("name", s.name);
                m.put("memo", s.memo);
                m.put("tags", s.tags);
                m.put("owner", s.owner);
                m.put("tel", s.tel);
                m.put("email", s.email);
                m.put("address", s.address);
                m.put("icon", s.icon);
                m.put("functionMenu", s.functionMenu);
                m.put("lastUpdateInfo", 0);
                return json(m);
            }
            case 5: {
                SchoolData.Teacher t = data.bySession(params.get("sek"));
                if (t == null || t.teacherID != intParam("uid")) return text("1");
                data.clearNews(t.teacherID);
                return text("0");
            }
            default:
                return text(NULL);
        }
    }
}
