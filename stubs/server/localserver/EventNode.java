// Stands in for an event's node: its database (through CouchNode), its activation codes and the node API under api/v1/ (activation, blockers, live-stream reactions, notifications, signals).
package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import static localserver.Http.fail;
import static localserver.Http.map;
import static localserver.Http.serviceError;
import static localserver.Http.str;

/**
 * The node API, relative to {base}api/v1/:
 * <pre>
 * POST eid/{eid}/activate                       {"code"} → the event's activation (dto.EventInfo)
 * GET  eid/{eid}/blockers                       → dto.BlockersInfo
 * GET|POST eid/{eid}/log/live-stream/{id}/reactions   POST {"claps": n} adds; both answer {"claps": total};
 *                                               a new total is signalled as {"channel": "liveStream", "topic": "{id}/reactions", "data": {"claps"}}
 * GET  eid/{eid}/signals                        the realtime signals web socket: 307 to the node's signals socket
 * POST eid/{eid}/pn                             a notification object → {"pnid"}
 * GET  eid/{eid}/pn/{pnid}                      → that object (PrireRoApi.getNotificationUrl)
 * GET  eid/{eid}/docs/{docid}, PUT ...          a document of the event database, for scripts
 * POST eid/{eid}/questions                      a comment-box question → kept as a document of type "question"
 * </pre>
 */
final class EventNode {

    private static final Pattern CODE = Pattern.compile("^[A-Z0-9]{3,}$");

    private final LocalServer server;
    private final CouchNode couch;
    /** Activation code (upper case) to person id. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Integer> claps = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> notifications = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> activations = new java.util.concurrent.CopyOnWriteArrayList<>();

    EventNode(LocalServer server, CouchNode couch) {
        this.server = server;
        this.couch = couch;
        server.sample().activationCodes().forEach((code, pid) -> codes.put(code.toUpperCase(Locale.ENGLISH), pid));
    }

    CouchNode.Database eventDatabase() {
        return couch.database(server.sample().databaseName());
    }

    List<Map<String, Object>> activations() {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> a : activations) copy.add(Http.copy(a));
        return copy;
    }

    /** The codes of the persons whose "email" is this one. */
    List<String> codesForEmail(String email) {
        List<String> result = new ArrayList<>();
        CouchNode.Database db = eventDatabase();
        for (Map.Entry<String, String> e : codes.entrySet()) {
            CouchNode.Doc person = db.get(e.getValue());
            if (person != null && !person.deleted && email.equalsIgnoreCase(str(person.body.get("email")))) result.add(e.getKey());
        }
        result.sort(null);
        return result;
    }

    /** A new guest person of the event and its code; used by the public app's code request. */
    String newGuestCode(String branding, Map<String, Object> params) {
        if (!server.sample().knowsBranding(branding)) throw serviceError(404, "Unknown branding", 404);
        return newGuest(params)[1];
    }

    /** Creates a person document (from the given fields) and a code for it: {personId, code}. */
    String[] newGuest(Map<String, Object> params) {
        String personId = "person-" + UUID.randomUUID().toString().substring(0, 8);
        Map<String, Object> person = map("type", "person", "owner", "global",
                "fname", params == null || params.get("fname") == null ? "Guest" : str(params.get("fname")),
                "lname", params == null || params.get("lname") == null ? "" : str(params.get("lname")));
        if (params != null && params.get("email") != null) person.put("email", Directory.normalizeEmail(str(params.get("email"))));
        eventDatabase().put(personId, person);
        String code;
        do {
            code = server.sample().shortCode() + UUID.randomUUID().toString().replace("-", "").substring(0, 6).toUpperCase(Locale.ENGLISH);
        } while (codes.putIfAbsent(code, personId) != null);
        return new String[]{personId, code};
    }

    Http.Reply handle(Http.Request req, List<String> p) {
        if (p.size() < 3 || !"eid".equals(p.get(0))) throw fail(404, "not_found", "No such node API path");
        if (!server.sample().eventId().equals(p.get(1))) throw serviceError(404, "Unknown event", 404);
        String what = p.get(2);
        switch (what) {
            case "activate":
                if (!"POST".equals(req.method)) throw fail(405, "method_not_allowed", "Only POST allowed");
                return activate(req);
            case "signals":
                return new Http.Reply(307, "text/plain", new byte[0]).header("Location", server.getSignalsUrl(p.get(1)));
            case "blockers":
                return Http.Reply.ok(map("blockers", server.sample().blockers()));
            case "log":
                if (p.size() == 6 && "live-stream".equals(p.get(3)) && "reactions".equals(p.get(5))) return reactions(req, p.get(4));
                break;
            case "pn":
                return notifications(req, p.size() > 3 ? p.get(3) : null);
            case "docs":
                if (p.size() == 4) return eventDatabase().document(req, p.get(3));
                break;
            case "questions": {
                // A question of the comment box: kept as a document of the event database.
                if (!"POST".equals(req.method)) throw fail(405, "method_not_allowed", "Only POST allowed");
                String id = "question-" + UUID.randomUUID().toString().substring(0, 8);
                Map<String, Object> question = new LinkedHashMap<>(req.jsonBody());
                question.put("type", "question");
                eventDatabase().put(id, question);
                return Http.Reply.json(201, map("id", id));
            }
            default:
                break;
        }
        throw fail(404, "not_found", "No such node API path");
    }

    private Http.Reply activate(Http.Request req) {
        Map<String, Object> body = req.jsonBody();
        Object raw = body.get("code") != null ? body.get("code") : req.query.get("code");
        String code = raw == null ? "" : str(raw).trim().toUpperCase(Locale.ENGLISH);
        if (!CODE.matcher(code).matches()) throw serviceError(400, "Malformed activation code", 400);
        String personId = codes.get(code);
        CouchNode.Doc person = personId == null ? null : eventDatabase().get(personId);
        if (person == null || person.deleted) throw serviceError(401, "Invalid activation code", 401);
        Sample sample = server.sample();
        String activationUuid = UUID.randomUUID().toString();
        String authKey = UUID.randomUUID().toString().replace("-", "");
        activations.add(map("code", code, "pid", personId, "activation_uuid", activationUuid, "auth_key", authKey,
                "device_id", req.header("deviceId")));
        Map<String, Object> info = map(
                "eid", sample.eventId(),
                "pid", personId,
                "auth_key", authKey,
                "activation_uuid", activationUuid,
                "private_key", null,
                "manifest", sample.manifest(),
                "replsettings", sample.replSettings(),
                "before_starts", sample.list("before_starts"),
                "kickbacks", sample.list("kickbacks"),
                "start_with", sample.event().get("start_with"),
                "mixpanel-pid", "",
                "node_db", sample.databaseName(),
                "node_db_uuid", couch.getUuid());
        return Http.Reply.ok(info);
    }

    private Http.Reply reactions(Http.Request req, String liveStreamId) {
        if ("POST".equals(req.method)) {
            Object n = req.jsonBody().get("claps");
            if (!(n instanceof Number) || ((Number) n).intValue() < 0) throw serviceError(400, "claps must be a number", 400);
            int total = claps.merge(liveStreamId, ((Number) n).intValue(), Integer::sum);
            server.signals().publish(server.sample().eventId(), Http.json(map("channel", "liveStream",
                    "topic", liveStreamId + "/reactions", "data", map("claps", total))));
            return Http.Reply.ok(map("claps", total));
        }
        return Http.Reply.ok(map("claps", claps.getOrDefault(liveStreamId, 0)));
    }

    private Http.Reply notifications(Http.Request req, String pnid) {
        if (pnid == null) {
            if (!"POST".equals(req.method)) throw fail(405, "method_not_allowed", "Only POST allowed");
            String id = UUID.randomUUID().toString().substring(0, 8);
            notifications.put(id, req.jsonBody());
            return Http.Reply.json(201, map("pnid", id));
        }
        Map<String, Object> notification = notifications.get(pnid);
        if (notification == null) throw fail(404, "not_found", "missing");
        return Http.Reply.ok(notification);
    }
}
