// Part of the stand-in server (see StubServer), replacing the support backend under AppConfig.SUPPORT_BASE_URL: the
// endpoints SupportApiService and SupportChatActivity call, over an in-memory store, plus the upload endpoint for
// FileUploadService (raw POST api/upload.php?file_name=NAME, body = the file, Content-Type = its type; answers
// {success, url, file_size} and serves the file at url). Departments and admin replies are admin input: runs and
// tests add them with addDepartment and addMessage (sender_type "admin").
package stubserver;

import io.netty.handler.codec.http.FullHttpResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SupportApi {
    static final String BASE = "https://backend.example/supportapp/phps/v1";
    public static final List<JSONObject> DEPARTMENTS = new ArrayList<>(), MESSAGES = new ArrayList<>(), SUBSCRIPTIONS = new ArrayList<>();
    /** Conversations by id, the most recently active last. */
    public static final Map<String, JSONObject> CONVERSATIONS = new LinkedHashMap<>();
    private static int seq;

    static synchronized void reset() {
        DEPARTMENTS.clear(); MESSAGES.clear(); SUBSCRIPTIONS.clear(); CONVERSATIONS.clear();
    }

    public static synchronized JSONObject addDepartment(String name, String description, String imageUrl) throws JSONException {
        JSONObject d = new JSONObject().put("id", String.valueOf(++seq)).put("name", name).put("description", description)
                .put("image_url", imageUrl).put("is_active", true).put("created_at", now());
        DEPARTMENTS.add(d);
        return d;
    }

    /** Stores a message (conversation_id, sender_type, sender_id, sender_name, message, message_type, attachment_url). */
    public static synchronized JSONObject addMessage(JSONObject in) throws JSONException {
        JSONObject c = CONVERSATIONS.remove(in.optString("conversation_id"));
        if (c == null) return null;
        JSONObject m = new JSONObject().put("id", String.valueOf(++seq)).put("conversation_id", c.getString("id"))
                .put("sender_type", in.optString("sender_type", "user")).put("sender_id", in.optString("sender_id"))
                .put("sender_name", in.isNull("sender_name") ? JSONObject.NULL : in.optString("sender_name"))
                .put("sender_photo", in.isNull("sender_photo") ? JSONObject.NULL : in.optString("sender_photo"))
                .put("message", in.optString("message")).put("message_type", in.optString("message_type", "text"))
                .put("attachment_url", in.isNull("attachment_url") ? JSONObject.NULL : in.optString("attachment_url"))
                .put("is_read", false).put("created_at", now());
        MESSAGES.add(m);
        String unread = m.getString("sender_type").equals("user") ? "unread_admin" : "unread_user";
        c.put(unread, c.optInt(unread) + 1).put("last_message", m.getString("message"))
                .put("last_message_at", m.getString("created_at")).put("updated_at", m.getString("created_at"));
        CONVERSATIONS.put(c.getString("id"), c);
        return m;
    }

    static synchronized FullHttpResponse handle(StubServer.Req q) throws Exception {
        if (!q.path.startsWith("/supportapp/phps/v1/")) return StubServer.notFound(q);
        String p = q.path.substring("/supportapp/phps/v1".length());
        JSONObject b = p.equals("/api/upload.php") ? null : q.json(), out = new JSONObject().put("success", true);
        switch (q.method + " " + p) {
            case "GET /api/departments.php": {
                JSONArray a = new JSONArray();
                for (JSONObject d : DEPARTMENTS) if (!"1".equals(q.param("active_only")) || d.optBoolean("is_active")) a.put(d);
                return StubServer.json(200, out.put("departments", a));
            }
            case "GET /api/conversations.php": {
                if (q.param("id") != null) {
                    JSONObject c = CONVERSATIONS.get(q.param("id"));
                    return StubServer.json(200, c == null ? StubServer.fail("Conversation not found.") : out.put("conversation", c));
                }
                if (q.param("user_id") == null) return StubServer.json(400, StubServer.fail("user_id is required."));
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject c : CONVERSATIONS.values()) if (c.optString("created_by").equals(q.param("user_id"))) mine.add(0, c);
                return StubServer.json(200, out.put("conversations", new JSONArray(mine)));
            }
            case "POST /api/conversations.php": {
                String text = b.optString("initial_message").trim();
                if (b.optString("created_by").isEmpty() || text.isEmpty()) return StubServer.json(400, StubServer.fail("created_by and initial_message are required."));
                JSONObject dept = null;
                for (JSONObject d : DEPARTMENTS) if (d.getString("id").equals(b.optString("department_id"))) dept = d;
                if (dept == null) return StubServer.json(404, StubServer.fail("Department not found."));
                String id = String.valueOf(++seq), at = now();
                JSONObject c = new JSONObject().put("id", id).put("ticket_id", "TKT-" + id).put("department_id", dept.getString("id"))
                        .put("department_name", dept.getString("name")).put("department_image", dept.getString("image_url"))
                        .put("subject", text.length() > 50 ? text.substring(0, 50) : text).put("status", "open").put("priority", "medium")
                        .put("category", "general").put("created_by", b.getString("created_by")).put("user_name", b.optString("user_name"))
                        .put("user_email", b.optString("user_email")).put("user_phone", b.optString("user_phone")).put("user_photo", "")
                        .put("unread_user", 0).put("unread_admin", 0).put("is_typing_user", 0).put("is_typing_admin", 0)
                        .put("created_at", at).put("updated_at", at);
                CONVERSATIONS.put(id, c);
                addMessage(new JSONObject().put("conversation_id", id).put("sender_type", "user").put("sender_id", b.getString("created_by"))
                        .put("sender_name", b.optString("user_name")).put("message", text));
                return StubServer.json(200, out.put("conversation_id", id));
            }
            case "GET /api/messages.php": {
                JSONArray a = new JSONArray();
                for (JSONObject m : MESSAGES) if (m.getString("conversation_id").equals(q.param("conversation_id"))) a.put(m);
                return StubServer.json(200, out.put("messages", a));
            }
            case "POST /api/messages.php": {
                if (b.optString("message").isEmpty() && b.isNull("attachment_url")) return StubServer.json(400, StubServer.fail("Message is empty."));
                JSONObject m = addMessage(b);
                return StubServer.json(200, m == null ? StubServer.fail("Conversation not found.") : out.put("message_id", m.getString("id")));
            }
            case "PUT /api/messages.php": {
                JSONObject c = CONVERSATIONS.get(b.optString("conversation_id"));
                String role = b.optString("role");
                if (c == null) return StubServer.json(200, StubServer.fail("Conversation not found."));
                if (b.has("is_typing")) return StubServer.json(200, out.put("is_typing", c.put("is_typing_" + role, b.optInt("is_typing")).getInt("is_typing_" + role)));
                int n = 0;
                for (JSONObject m : MESSAGES)
                    if (m.getString("conversation_id").equals(c.getString("id")) && !m.getString("sender_type").equals(role) && !m.getBoolean("is_read")) {
                        m.put("is_read", true);
                        n++;
                    }
                c.put("unread_" + role, 0);
                return StubServer.json(200, out.put("marked_read", n));
            }
            case "POST /api/init.php":
                return StubServer.json(200, out.put("departments", DEPARTMENTS.size()));
            case "POST /api/notifications.php": {
                if (b.optString("onesignal_id").isEmpty()) return StubServer.json(400, StubServer.fail("onesignal_id is required."));
                for (JSONObject s : SUBSCRIPTIONS)
                    if (s.getString("onesignal_id").equals(b.getString("onesignal_id")) && s.getString("conversation_id").equals(b.optString("conversation_id"))
                            && s.getString("user_type").equals(b.optString("user_type"))) return StubServer.json(200, out.put("subscription", s));
                JSONObject s = new JSONObject().put("conversation_id", b.optString("conversation_id")).put("user_type", b.optString("user_type"))
                        .put("onesignal_id", b.getString("onesignal_id")).put("is_online", 0);
                SUBSCRIPTIONS.add(s);
                return StubServer.json(200, out.put("subscription", s));
            }
            case "PUT /api/notifications.php": {
                int n = 0;
                for (JSONObject s : SUBSCRIPTIONS)
                    if (s.getString("onesignal_id").equals(b.optString("onesignal_id")) && s.getString("conversation_id").equals(b.optString("conversation_id"))) {
                        s.put("is_online", b.optInt("is_online"));
                        n++;
                    }
                return StubServer.json(200, out.put("updated", n));
            }
            case "POST /api/upload.php": {
                if (q.body.length == 0) return StubServer.json(400, StubServer.fail("No file uploaded."));
                String name = String.valueOf(q.param("file_name")).replaceAll("[^A-Za-z0-9._-]", "_"), url = BASE + "/uploads/" + (++seq) + "_" + name;
                String type = q.headers.get("content-type");
                StubServer.store(url, q.body, type == null ? "application/octet-stream" : type);
                double kb = q.body.length / 1024.0;
                String size = kb < 1 ? q.body.length + " B" : kb < 1024 ? String.format(Locale.US, "%.1f KB", kb) : String.format(Locale.US, "%.1f MB", kb / 1024);
                return StubServer.json(200, out.put("url", url).put("file_size", size));
            }
            default: return StubServer.notFound(q);
        }
    }

    /** Now as the backend writes it: "yyyy-MM-dd HH:mm:ss" in Pakistan time, which the app reads. */
    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Karachi"));
        return f.format(new Date());
    }
}
