// Part of the stand-in server (see StubServer), replacing the game VPS: the game API on :3000 over the Firestore
// stand-in, where game cards, matches and participants live under the paths the app reads (game_cards/{card},
// game_cards/{card}/{upcoming_matches|ongoing_matches|match_results}/{match}, .../upcoming_matches/{match}/participants),
// and the Socket.IO events that tell the app when those change.
package stubserver;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import io.netty.handler.codec.http.FullHttpResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GameApi {
    private static final List<String> COLLECTIONS = Arrays.asList("upcoming_matches", "ongoing_matches", "match_results");
    private static final List<String> KINDS = Arrays.asList("upcoming", "ongoing", "results");
    private static final List<ListenerRegistration> regs = new ArrayList<>();
    private static final Map<String, Map<String, Map<String, Object>>> last = new HashMap<>();
    private static final Map<String, Set<String>> seen = new HashMap<>();

    private static CollectionReference cards() { return FirebaseFirestore.getInstance().collection("game_cards"); }

    static FullHttpResponse handle(StubServer.Req q) throws Exception {
        String[] p = q.path.split("/");
        if (q.is("GET", "/api/game-cards/list")) {
            List<DocumentSnapshot> docs = Tasks.await(cards().get()).getDocuments();
            docs.sort(Comparator.comparingDouble(d -> d.get("order") instanceof Number ? ((Number) d.get("order")).doubleValue() : 0));
            return ok(list(docs, false));
        }
        if (q.method.equals("GET") && p.length == 6 && p[2].equals("matches") && p[3].equals("participants") && p[4].equals("list"))
            return ok(participants(p[5]));
        if (q.method.equals("GET") && p.length == 6 && p[2].equals("matches") && p[4].equals("list") && KINDS.contains(p[3])) {
            CollectionReference c = cards().document(p[5]).collection(COLLECTIONS.get(KINDS.indexOf(p[3])));
            return ok(list(Tasks.await(c.get()).getDocuments(), p[3].equals("upcoming")));
        }
        if (q.is("POST", "/api/matches/participants/join")) {
            JSONObject b = q.json(), player = b.optJSONObject("participantData");
            if (player != null && !player.has("slotNumber")) player.put("slotNumber", b.optInt("slotNumber", -1));
            return StubServer.json(200, join(b.optString("gameCardId"), b.optString("matchId"), player == null ? new JSONArray() : new JSONArray().put(player)));
        }
        if (q.is("POST", "/api/matches/participants/join_team")) {
            JSONObject b = q.json();
            JSONArray players = b.optJSONArray("participantsData");
            return StubServer.json(200, join(b.optString("gameCardId"), b.optString("matchId"), players == null ? new JSONArray() : players));
        }
        if (q.method.equals("GET") && p.length == 6 && p[2].equals("matches") && p[3].equals("upcoming") && p[4].equals("details")) {
            for (DocumentSnapshot c : Tasks.await(cards().get()).getDocuments()) {
                DocumentSnapshot m = Tasks.await(cards().document(c.getId()).collection("upcoming_matches").document(p[5]).get());
                if (m.exists()) return ok(new JSONObject().put("roomId", text(m.get("roomId"))).put("roomPass", text(m.get("roomPass"))));
            }
            return StubServer.json(200, StubServer.fail("Match not found."));
        }
        return StubServer.notFound(q);
    }

    private static FullHttpResponse ok(Object data) throws JSONException {
        return StubServer.json(200, new JSONObject().put("success", true).put("data", data));
    }

    private static JSONArray list(List<DocumentSnapshot> docs, boolean hideRoom) throws JSONException {
        JSONArray out = new JSONArray();
        for (DocumentSnapshot d : docs) {
            JSONObject o = (JSONObject) json(d.getData());
            if (hideRoom) { o.remove("roomId"); o.remove("roomPass"); }
            out.put(o.put("id", d.getId()));
        }
        return out;
    }

    /** The players of a match, by slot; the path has no game card, so every card is looked at. */
    private static JSONArray participants(String matchId) throws Exception {
        List<DocumentSnapshot> all = new ArrayList<>();
        for (DocumentSnapshot c : Tasks.await(cards().get()).getDocuments())
            all.addAll(Tasks.await(players(c.getId(), matchId).get()).getDocuments());
        all.sort(Comparator.comparingLong(d -> d.get("slotNumber") instanceof Number ? ((Number) d.get("slotNumber")).longValue() : -1));
        JSONArray out = new JSONArray();
        for (DocumentSnapshot d : all) out.put(json(d.getData()));
        return out;
    }

    private static CollectionReference players(String card, String matchId) {
        return cards().document(card).collection("upcoming_matches").document(matchId).collection("participants");
    }

    /** Adds the players to the match if every slot is free and real, the match has room and no user joins twice. */
    private static synchronized JSONObject join(String card, String matchId, JSONArray players) throws Exception {
        if (card.isEmpty() || matchId.isEmpty() || players.length() == 0) return StubServer.fail("Match or player data missing.");
        DocumentSnapshot match = Tasks.await(cards().document(card).collection("upcoming_matches").document(matchId).get());
        if (!match.exists()) return StubServer.fail("Match not found.");
        long total = match.get("totalPlayers") instanceof Number ? ((Number) match.get("totalPlayers")).longValue() : 0;
        List<DocumentSnapshot> current = Tasks.await(players(card, matchId).get()).getDocuments();
        if (current.size() + players.length() > total) return StubServer.fail("Only " + Math.max(total - current.size(), 0) + " slots left.");
        Set<Object> slots = new HashSet<>(), users = new HashSet<>();
        for (DocumentSnapshot d : current) { slots.add(d.get("slotNumber")); users.add(d.get("userId")); }
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        for (int i = 0; i < players.length(); i++) {
            JSONObject player = players.getJSONObject(i);
            long slot = player.optLong("slotNumber", -1);
            if (slot < 1 || slot > total) return StubServer.fail("Slot " + slot + " does not exist.");
            if (!slots.add(slot)) return StubServer.fail("Slot " + slot + " is already taken.");
            String user = player.optString("userId");
            if (!user.isEmpty() && !users.add(user)) return StubServer.fail("You have already joined this match.");
            Map<String, Object> data = new HashMap<>();
            for (Iterator<String> k = player.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!player.isNull(key)) data.put(key, player.get(key));
            }
            data.put("joinTime", FieldValue.serverTimestamp());
            batch.set(players(card, matchId).document(), data);
        }
        Tasks.await(batch.commit());
        StubServer.emit("match_updated", "collection", "upcoming", "gameCardId", card, "matchId", matchId);
        return new JSONObject().put("success", true);
    }

    /** (Re)attaches the watchers that turn changes of game cards and matches into socket events. */
    static synchronized void watch() {
        for (ListenerRegistration r : regs) r.remove();
        regs.clear();
        last.clear();
        seen.clear();
        regs.add(cards().addSnapshotListener((s, e) -> { if (s != null) cardsChanged(s); }));
    }

    private static synchronized void cardsChanged(QuerySnapshot s) {
        Map<String, Map<String, Object>> now = byId(s), before = last.put("game_cards", now);
        for (String card : now.keySet()) {
            if (before != null && before.containsKey(card)) continue;
            for (int k = 0; k < 3; k++) {
                int kind = k;
                regs.add(cards().document(card).collection(COLLECTIONS.get(k)).addSnapshotListener((m, e) -> { if (m != null) matchesChanged(card, kind, m); }));
            }
            if (before != null) StubServer.emit("game_card_added", "id", card);
        }
        if (before == null) return;
        boolean reordered = false;
        for (String card : before.keySet()) {
            if (!now.containsKey(card)) StubServer.emit("game_card_deleted", "id", card);
            else if (!before.get(card).equals(now.get(card))) {
                Map<String, Object> a = new HashMap<>(before.get(card)), b = new HashMap<>(now.get(card));
                a.remove("order");
                b.remove("order");
                if (a.equals(b)) reordered = true;
                else StubServer.emit("game_card_updated", "id", card);
            }
        }
        if (reordered) StubServer.emit("game_cards_reordered");
    }

    private static synchronized void matchesChanged(String card, int k, QuerySnapshot s) {
        String key = card + "/" + k;
        Map<String, Map<String, Object>> now = byId(s), before = last.put(key, now);
        seen.computeIfAbsent(key, x -> new HashSet<>()).addAll(now.keySet());
        if (before == null) return;
        for (String id : now.keySet()) {
            boolean moved = k > 0 && seen.getOrDefault(card + "/" + (k - 1), Collections.emptySet()).contains(id);
            if (!before.containsKey(id))
                StubServer.emit(moved ? (k == 1 ? "match_moved_to_ongoing" : "match_moved_to_results") : "match_added", "collection", KINDS.get(k), "gameCardId", card, "matchId", id);
            else if (!before.get(id).equals(now.get(id)))
                StubServer.emit("match_updated", "collection", KINDS.get(k), "gameCardId", card, "matchId", id);
        }
        for (String id : before.keySet())
            if (!now.containsKey(id) && !(k < 2 && last.getOrDefault(card + "/" + (k + 1), Collections.emptyMap()).containsKey(id)))
                StubServer.emit("match_deleted", "collection", KINDS.get(k), "gameCardId", card, "matchId", id);
    }

    private static Map<String, Map<String, Object>> byId(QuerySnapshot s) {
        Map<String, Map<String, Object>> m = new HashMap<>();
        for (DocumentSnapshot d : s.getDocuments()) m.put(d.getId(), d.getData());
        return m;
    }

    private static String text(Object v) { return v == null ? "" : String.valueOf(v); }

    /** A stored value as JSON; timestamps as the ISO text the app parses. */
    @SuppressWarnings("unchecked")
    private static Object json(Object v) throws JSONException {
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) o.put(e.getKey(), json(e.getValue()));
            return o;
        }
        if (v instanceof List) {
            JSONArray a = new JSONArray();
            for (Object x : (List<Object>) v) a.put(json(x));
            return a;
        }
        if (v instanceof Timestamp) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.format(((Timestamp) v).toDate());
        }
        return v == null ? JSONObject.NULL : v;
    }
}
