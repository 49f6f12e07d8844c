// Stand-in for the app's business server: chat rooms (the REST side of group chat) and their XMPP action messages.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.Store.status;

/** Group actions as ChatGroupMsgIntercept reads them: 1 joined, 2 removed, 3 dissolved, 4 left. */
class ImApi {

    private final Store s;

    ImApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Handler> m) {
        String w = "/dalrirel/ws/im/";
        m.put(w + "getRoom", this::rooms);
        m.put(w + "createRoom", this::create);
        m.put(w + "getRoomMembers", this::members);
        m.put(w + "addMember", this::add);
        m.put(w + "deleteMember", this::remove);
        m.put(w + "exitRoom", this::exit);
        m.put(w + "deleteRoom", this::dissolve);
    }

    private static List<Integer> members(JSONObject room) {
        return Store.ints(room.getJSONArray("members"));
    }

    private JSONObject room(Req r) {
        JSONObject room = s.byId("rooms", r.i("roomId"));
        return room != null && members(room).contains(r.me()) ? room : null;
    }

    /** The ChatGroup bean: up to four member avatars make the group icon. */
    private JSONObject chatGroup(JSONObject room) {
        JSONObject g = new JSONObject();
        g.put("id", room.get("id"));
        g.put("jid", room.getIntValue("id") + "@group." + Push.DOMAIN);
        g.put("name", room.get("name"));
        g.put("ownerId", room.getString("ownerId"));
        JSONArray urls = new JSONArray();
        for (int id : members(room)) {
            String pic = s.user(id).getString("pictureUrl");
            if (pic != null && urls.size() < 4) {
                urls.add(pic);
            }
        }
        g.put("urls", urls);
        return g;
    }

    private Object rooms(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject room : s.list("rooms")) {
            if (members(room).contains(r.me())) {
                out.add(chatGroup(room));
            }
        }
        return out;
    }

    private List<Integer> known(String csv) {
        List<Integer> out = new ArrayList<>();
        for (int id : Store.ints(csv)) {
            if (s.user(id) != null && !out.contains(id)) {
                out.add(id);
            }
        }
        return out;
    }

    /** Sends one group action to each recipient but the initiator. */
    private void action(JSONObject room, int code, Req r, int target, List<Integer> to) {
        JSONObject a = new JSONObject();
        a.put("groupChatAction", code);
        a.put("groupId", room.get("id"));
        a.put("groupName", room.get("name"));
        a.put("initiatorId", r.me());
        a.put("initiatorName", r.user.getString("name"));
        a.put("targetId", target);
        a.put("targetName", s.userName(target));
        for (int id : to) {
            if (id != r.me()) {
                s.push.send(id, a.toJSONString());
            }
        }
    }

    private Object create(Req r) {
        List<Integer> ids = known(r.s("members"));
        ids.remove(Integer.valueOf(r.me()));
        ids.add(0, r.me());
        if (ids.size() < 2) {
            return status(false, "请至少选择一位成员");
        }
        String name = r.s("roomName").trim();
        JSONObject room = new JSONObject();
        room.put("id", s.newId());
        room.put("name", name.isEmpty() ? String.join("、", s.names(ids)) : name);
        room.put("ownerId", r.me());
        room.put("members", new JSONArray(new ArrayList<Object>(ids)));
        s.list("rooms").add(room);
        for (int id : ids) {
            action(room, 1, r, id, Collections.singletonList(id));
        }
        JSONObject o = status(true, "创建成功");
        o.put("obj", room.get("id"));
        return o;
    }

    private Object members(Req r) {
        JSONObject room = room(r);
        JSONObject o = new JSONObject();
        JSONArray data = new JSONArray();
        for (int id : room == null ? new ArrayList<Integer>() : members(room)) {
            JSONObject p = new JSONObject();
            p.put("id", id);
            data.add(p);
        }
        o.put("isOwner", room != null && room.getIntValue("ownerId") == r.me());
        o.put("data", data);
        return o;
    }

    private Object add(Req r) {
        JSONObject room = room(r);
        if (room == null) {
            return status(false, "群组不存在");
        }
        List<Integer> added = known(r.s("members"));
        added.removeAll(members(room));
        room.getJSONArray("members").addAll(added);
        for (int id : added) {
            action(room, 1, r, id, members(room));
        }
        return status(true, "添加成功");
    }

    private Object remove(Req r) {
        JSONObject room = room(r);
        if (room == null || room.getIntValue("ownerId") != r.me()) {
            return status(false, "只有群主可以删除成员");
        }
        List<Integer> gone = known(r.s("members"));
        gone.retainAll(members(room));
        gone.remove(Integer.valueOf(r.me()));
        List<Integer> before = members(room);
        room.getJSONArray("members").removeAll(gone);
        for (int id : gone) {
            action(room, 2, r, id, before);
        }
        return status(true, "删除成功");
    }

    private Object exit(Req r) {
        JSONObject room = room(r);
        if (room == null) {
            return status(false, "群组不存在");
        }
        if (room.getIntValue("ownerId") == r.me()) {
            return status(false, "群主不能退出，请解散群组");
        }
        room.getJSONArray("members").remove(Integer.valueOf(r.me()));
        action(room, 4, r, r.me(), members(room));
        return status(true, "已退出群聊");
    }

    private Object dissolve(Req r) {
        JSONObject room = room(r);
        if (room == null || room.getIntValue("ownerId") != r.me()) {
            return status(false, "只有群主可以解散群组");
        }
        s.list("rooms").remove(room);
        action(room, 3, r, r.me(), members(room));
        return status(true, "群组已解散");
    }
}
