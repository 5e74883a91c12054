// Stands in for the app server's data store: companies, departments, staff, groups, team applications,
// conversation settings, favourite groups, friends, pins, device settings, robots, sessions,
// verification codes and uploads, held in memory and seeded from stubs/app-server-seed.json. Field names of the
// nested classes are the JSON names the app reads.
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {
    /** Reads the seed including transient (internal) fields; OUT leaves them out of answers. */
    private static final Gson SEED = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
    static final Gson OUT = new Gson();
    static final int STAFF = 0, DEPARTMENT = 1, COMPANY = 2, INDEPENDENT_COMPANY = 3, DELETED = 2;

    static class User {
        String userId, name, alias = "", mobile, tel = "", email = "", duty = "", code = "", portraitUrl = "",
                portraitBigUrl = "", departPath = "";
        int userType, version = 1, mobileAccess = 1, state;
        boolean executive;
        long createDt, updateDt;
        transient String password;
        transient int passwordSecurity = 1, failures;
        transient long lockedUntil;
        transient List<String> orgs = new ArrayList<>();
    }

    /** CompanyInfo; logo_url (and qr_url and member_count in companyJson) are what OrganizationQRCodeBean reads. */
    static class Company {
        String id, name, fullName, address = "", phone = "", email = "", portraitUrl = "", logo_url = "",
                parentId = "", groupId = "", groupManagerId = "", extra3 = "", name_keyword_initial = "", name_keyword_full = "";
        int type, level, hidden, extra1, extra2, uniacid, version = 1, state;
        long createDt, updateDt;
        transient String manager;
        transient List<String> startMeeting = new ArrayList<>();
    }

    static class Dept {
        String id, name, fullName, parentId, companyId, managerId = "", portraitUrl = "", departPath = "", extra3 = "",
                name_keyword_initial = "", name_keyword_full = "";
        int extra1, extra2, version = 1, state;
        long createDt, updateDt;
    }

    /** One edge of the organization tree: a company at the root, a department or a staff member under its parent. */
    static class Node {
        String memberUid, parentUid;
        int memberType, parentType, order, relationType, memberState;
        long createDt, updateDt;
    }

    static class Group {
        String id, name, portraitUrl = "", departId = "", managerId, creatorId, organizationId = "", notice = "";
        int type, maxCnt = 500, muteStatus, joinVerify, groupStatus, permissionLevelForInviteMember = 7,
                permissionLevelForPublishNotice = 7, version = 1;
        long noticeUpdateDt, createDt, updateDt;
        transient List<String> memberIds = new ArrayList<>();
        transient List<Member> members = new ArrayList<>();
        transient JsonObject noticeInfo;
    }

    static class Member {
        String memberId, nickName = "";
        int memberMuteStatus;
        long createDt, updateDt;
    }

    /** An application to join a team (company): status 0 pending, 1 agreed, 2 refused. */
    static class Apply {
        String applyUid, orgUid, orgName, applicantUid = "", applicantName, applicantMobile, applicantPortraitUrl = "",
                applicationReason = "", agreeOrgUids = "", agreeOrgNames = "";
        int status;
        long createDt, updateDt;
        transient boolean showed;
    }

    /** A request to join a group that its manager approves: status 0 pending, 1 passed. */
    static class Receiver {
        String groupId, groupName, receiverId, receiverName, requesterId, requesterName, joinInfo = "";
        int status;
        long createDt, updateDt;
        transient boolean read;
    }

    static class Conv {
        String targetId, background = "";
        int conversationType;
        boolean top, mute;
        transient long updateDt;
    }

    static class Fav {
        String id;
        long createDt, updateDt;
    }

    /** A friend request: status 0 pending, 1 accepted; read once the receiver saw it. */
    static class FriendRequest {
        String receiverId;
        int status;
        boolean read;
    }

    /** A pin (DING message) to receivers, who confirm it; pinJson adds what depends on the viewer. */
    static class Pin {
        String uid, creatorId, content;
        boolean delayed;
        long createTime, sendTime, delaySendTime;
        List<Attachment> attachments = new ArrayList<>();
        transient List<String> receivers = new ArrayList<>(), confirmed = new ArrayList<>();
        transient List<Comment> comments = new ArrayList<>();
    }

    /** A pin's file; the seed names its bytes (file, under stubs/), which are served like an upload at url. */
    static class Attachment {
        String name, type, url;
        transient String file;
    }

    static class Comment {
        String authorId;
        long createTime;
        List<String> readBy = new ArrayList<>();
    }

    String serverVersion;
    JsonObject config;
    JsonArray h5Links, appVersions;
    List<Company> companies = new ArrayList<>();
    List<Dept> departments = new ArrayList<>();
    List<User> staff = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<Node> nodes = new ArrayList<>();
    List<Apply> applies = new ArrayList<>();
    List<Receiver> receivers = new ArrayList<>();
    Map<String, Map<String, Conv>> convs = new HashMap<>();
    Map<String, Map<String, Fav>> favs = new HashMap<>();
    /** {user id, friend id}: the user has the friend in the friend list (one way unless the reverse pair exists) */
    List<String[]> friends = new ArrayList<>();
    List<FriendRequest> friendRequests = new ArrayList<>();
    /** {user id, staff id}: the user has starred the staff (the contacts tab's starred contacts) */
    List<String[]> starStaffs = new ArrayList<>();
    List<Pin> pins = new ArrayList<>();
    /** device settings (name -> value): defaults, and per user id what the user changed */
    Map<String, String> deviceDefaults = new LinkedHashMap<>();
    Map<String, Map<String, String>> deviceSettings = new HashMap<>();
    /** robot accounts {id, name, portraitUrl} */
    JsonArray robots;
    /** session id -> {user id, platform, status, login time} */
    Map<String, String[]> sessions = new HashMap<>();
    /** mobile -> {code, type, sent at} */
    Map<String, String[]> codes = new HashMap<>();
    Map<String, String> verifyTokens = new HashMap<>();
    /** file id -> {name, bytes} */
    Map<String, Object[]> files = new HashMap<>();
    /** The last time handed out: every change gets a later one, so it is the version of "everything so far". */
    long clock;

    static State load(String seedFile) throws IOException {
        try (Reader in = new FileReader(seedFile)) {
            State s = SEED.fromJson(in, State.class);
            s.build();
            return s;
        }
    }

    long now() {
        return clock = Math.max(clock + 1, System.currentTimeMillis());
    }

    private void build() throws IOException {
        long t = now();
        for (Company c : companies) {
            c.createDt = c.updateDt = t;
            if (c.fullName == null) c.fullName = c.name;
            addNode(c.id, "", t);
        }
        for (Dept d : departments) {
            d.createDt = d.updateDt = t;
            d.companyId = companyOf(d.parentId);
            if (d.fullName == null) d.fullName = d.name;
            addNode(d.id, d.parentId, t);
        }
        for (User u : staff) {
            u.createDt = u.updateDt = t;
            for (String org : u.orgs) addNode(u.userId, org, t);
        }
        for (Group g : groups) {
            g.createDt = g.updateDt = t;
            if (g.creatorId == null) g.creatorId = g.managerId;
            g.organizationId = companyId(user(g.managerId));
            for (String id : g.memberIds) addMember(g, id);
        }
        for (Map<String, Fav> saved : favs.values()) {
            for (Fav f : saved.values()) f.createDt = f.updateDt = t;
        }
        for (Pin p : pins) {
            p.createTime = p.sendTime = t;
            for (Comment c : p.comments) c.createTime = t;
            for (Attachment a : p.attachments) {
                String id = p.uid + "-" + p.attachments.indexOf(a);
                files.put(id, new Object[]{a.name, Files.readAllBytes(Paths.get(a.file))});
                a.url = "https://files.example:" + AppServer.PORT + "/api/files/" + id + "/" + a.name;
            }
        }
    }

    // ---- organization tree

    int typeOf(String id) {
        Company c = company(id);
        if (c != null) return c.type == 1 ? INDEPENDENT_COMPANY : COMPANY;
        return dept(id) != null ? DEPARTMENT : STAFF;
    }

    Node addNode(String member, String parent, long t) {
        Node n = new Node();
        n.memberUid = member;
        n.parentUid = parent;
        n.memberType = typeOf(member);
        n.parentType = parent.isEmpty() ? COMPANY : typeOf(parent);
        for (Node o : nodes) if (o.parentUid.equals(parent) && o.memberState != DELETED) n.order++;
        n.createDt = n.updateDt = t;
        nodes.add(n);
        touchUp(parent, t);
        return n;
    }

    void deleteNode(Node n) {
        n.memberState = DELETED;
        n.updateDt = now();
        touchUp(n.parentUid, n.updateDt);
    }

    /** The parent of a company or department in the tree, "" at the root. */
    String parentOf(String id) {
        Dept d = dept(id);
        return d != null ? d.parentId : "";
    }

    String companyOf(String org) {
        for (String id = org; id != null && !id.isEmpty(); id = parentOf(id)) {
            if (company(id) != null) return id;
        }
        return null;
    }

    boolean under(String org, String ancestor) {
        for (String id = org; id != null && !id.isEmpty(); id = parentOf(id)) {
            if (id.equals(ancestor)) return true;
        }
        return false;
    }

    /** Member counts of the departments and the company above org changed: they count as updated. */
    void touchUp(String org, long t) {
        for (String id = org; id != null && !id.isEmpty(); id = parentOf(id)) {
            Dept d = dept(id);
            Company c = company(id);
            if (d != null) { d.updateDt = t; d.version++; }
            if (c != null) { c.updateDt = t; c.version++; }
        }
    }

    /** From the root company down to org, as OrganizationPathInfo {id, name, type}. */
    JsonArray path(String org) {
        List<JsonObject> list = new ArrayList<>();
        for (String id = org; id != null && !id.isEmpty(); id = parentOf(id)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", company(id) != null ? company(id).name : dept(id).name);
            o.addProperty("type", typeOf(id));
            list.add(0, o);
        }
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    Set<String> staffUnder(String org) {
        Set<String> ids = new LinkedHashSet<>();
        for (Node n : nodes) {
            if (n.memberType == STAFF && n.memberState != DELETED && under(n.parentUid, org)) ids.add(n.memberUid);
        }
        return ids;
    }

    /** The companies a user sits in, with the time they joined each. */
    Map<String, Long> companiesOf(String userId) {
        Map<String, Long> m = new LinkedHashMap<>();
        for (Node n : nodes) {
            if (n.memberType == STAFF && n.memberState != DELETED && n.memberUid.equals(userId)) {
                m.merge(companyOf(n.parentUid), n.createDt, Math::min);
            }
        }
        return m;
    }

    String companyId(User u) {
        return u == null ? "" : companiesOf(u.userId).keySet().stream().findFirst().orElse("");
    }

    /** What changed since a version (a time) for this user: everything when since <= 0. */
    static boolean changed(long since, long updated, Long joined, boolean deleted) {
        if (since <= 0) return !deleted;
        return updated > since || joined != null && joined > since && !deleted;
    }

    // ---- lookups and views

    Company company(String id) {
        for (Company c : companies) if (c.id.equals(id)) return c;
        return null;
    }

    Dept dept(String id) {
        for (Dept d : departments) if (d.id.equals(id) && d.state != DELETED) return d;
        return null;
    }

    User user(String id) {
        for (User u : staff) if (u.userId.equals(id) && u.state != DELETED) return u;
        return null;
    }

    User userByAccount(String account) {
        for (User u : staff) if (u.state != DELETED && (u.userId.equals(account) || u.mobile.equals(account))) return u;
        return null;
    }

    Group group(String id) {
        for (Group g : groups) if (g.id.equals(id)) return g;
        return null;
    }

    Member member(Group g, String userId) {
        for (Member m : g.members) if (m.memberId.equals(userId)) return m;
        return null;
    }

    void addMember(Group g, String userId) {
        if (user(userId) == null || member(g, userId) != null) return;
        Member m = new Member();
        m.memberId = userId;
        m.createDt = m.updateDt = now();
        g.members.add(m);
    }

    void touch(Group g) {
        g.version++;
        g.updateDt = now();
    }

    List<String> managedCompanies(String userId) {
        List<String> ids = new ArrayList<>();
        for (Company c : companies) if (userId.equals(c.manager)) ids.add(c.id);
        return ids;
    }

    /** StaffInfo: the department is the user's first organization, the supervisor the nearest other manager above. */
    JsonObject staffJson(User u) {
        JsonObject o = OUT.toJsonTree(u).getAsJsonObject();
        String depart = "", boss = null;
        for (Node n : nodes) {
            if (n.memberUid.equals(u.userId) && n.memberState != DELETED) {
                depart = n.parentUid;
                break;
            }
        }
        for (String id = depart; boss == null && !id.isEmpty(); id = parentOf(id)) {
            String m = dept(id) != null ? dept(id).managerId : company(id) != null ? company(id).manager : null;
            if (m != null && !m.equals(u.userId) && user(m) != null) boss = user(m).name;
        }
        o.addProperty("companyId", companyId(u));
        o.addProperty("departId", depart);
        o.addProperty("supervisorName", boss == null ? "" : boss);
        return o;
    }

    JsonObject companyJson(Company c) {
        JsonObject o = OUT.toJsonTree(c).getAsJsonObject();
        o.addProperty("memberCount", staffUnder(c.id).size());
        o.addProperty("member_count", staffUnder(c.id).size());
        o.addProperty("qr_url", "https://files.example:" + AppServer.PORT + "/api/qrcodes/" + c.id + ".png");
        return o;
    }

    JsonObject deptJson(Dept d) {
        JsonObject o = OUT.toJsonTree(d).getAsJsonObject();
        o.addProperty("memberCount", staffUnder(d.id).size());
        return o;
    }

    JsonObject nodeJson(Node n) {
        JsonObject o = OUT.toJsonTree(n).getAsJsonObject();
        o.add("path", path(n.parentUid));
        return o;
    }

    JsonObject groupJson(Group g) {
        JsonObject o = OUT.toJsonTree(g).getAsJsonObject();
        o.addProperty("memberCnt", g.members.size());
        return o;
    }

    JsonObject memberJson(Group g, Member m) {
        User u = user(m.memberId);
        JsonObject o = OUT.toJsonTree(m).getAsJsonObject();
        o.addProperty("mid", m.memberId);
        o.addProperty("groupId", g.id);
        o.addProperty("name", u.name);
        o.addProperty("mobile", u.mobile);
        o.addProperty("portraitUrl", u.portraitUrl);
        o.addProperty("userType", u.userType);
        o.addProperty("order", g.members.indexOf(m));
        return o;
    }

    /** PinMessageInfo as the viewer sees it. */
    JsonObject pinJson(Pin p, String viewer) {
        JsonObject o = OUT.toJsonTree(p).getAsJsonObject();
        long sort = p.sendTime;
        int unread = 0, unconfirmed = 0;
        for (Comment c : p.comments) {
            sort = Math.max(sort, c.createTime);
            if (!c.authorId.equals(viewer) && !c.readBy.contains(viewer)) unread++;
        }
        for (String id : p.receivers) if (!p.confirmed.contains(id)) unconfirmed++;
        o.addProperty("creatorName", user(p.creatorId) == null ? "" : user(p.creatorId).name);
        o.addProperty("sortTime", sort);
        o.addProperty("commentCount", p.comments.size());
        o.addProperty("attachmentCount", p.attachments.size());
        o.addProperty("unreadCommentCount", unread);
        o.addProperty("unconfirmCount", unconfirmed);
        o.addProperty("confirmed", viewer.equals(p.creatorId) || p.confirmed.contains(viewer));
        JsonArray receivers = new JsonArray();
        for (String id : p.receivers) {
            JsonObject r = new JsonObject();
            r.addProperty("userId", id);
            r.addProperty("name", user(id) == null ? "" : user(id).name);
            r.addProperty("confirmed", p.confirmed.contains(id));
            receivers.add(r);
        }
        o.add("receivers", receivers);
        return o;
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }
}
