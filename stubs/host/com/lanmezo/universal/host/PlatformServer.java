// Stand-in for the LanmeZo video-assistance platform server (references, invitations, case reports, notifications, agent requests, quality of service, agents, invites, recordings, picture uploads, OCR): an HTTP server on this machine that answers from its data file and what it was sent.
package com.lanmezo.universal.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform API the SDK calls (ApiGenerator's base URL, the string resources universal_api_url_*
 * or the system property universal.api.url), on 127.0.0.1. The data file holds the platform's
 * catalog as the SDK reads it in a reference (usecases, guests, agents, bars, buttons, providers,
 * ...), the references, partners, conferences with their invitations and the accepted API keys.
 * Guests and attendees sign with "Reference &lt;reference id&gt;", quality reports with
 * "ApiKey &lt;key&gt;". Case reports, notifications, agent requests and quality reports are kept
 * as they are received.
 * <p>
 * Agents are the data file's "accounts" (login, password, the call core's token): they register
 * with their login and password, sign in for a session token ("Token &lt;token&gt;") and with it
 * fetch their mobile usecases, invite guests, notify agents, keep recordings and upload pictures.
 * A notification message to an agent becomes a push (type and JSON payload, as FCM would bring
 * it) queued for that agent's device in {@link #pushes}.
 * <p>
 * Run: java com.lanmezo.universal.host.PlatformServer [port] [data file] (8470, stubs/host/lanmezo-platform.json).
 */
public final class PlatformServer {

    public static final int DEFAULT_PORT = 8470;
    public static final String DEFAULT_DATA = "stubs/host/lanmezo-platform.json";
    private static final String[] CATALOG = {"usecases", "guests", "agents", "bars", "buttons", "providers", "products",
            "locations", "languages", "customizations", "savePictures", "usecasePropositions", "guestConsents", "conferences"};

    private final ObjectMapper json = new ObjectMapper();
    private final JsonNode data;
    private final HttpServer server;

    /** Case reports by id: the first report and every patch, in order. */
    public final Map<String, List<JsonNode>> caseReports = Collections.synchronizedMap(new LinkedHashMap<String, List<JsonNode>>());
    public final List<JsonNode> notifications = Collections.synchronizedList(new ArrayList<JsonNode>());
    public final List<JsonNode> qualityReports = Collections.synchronizedList(new ArrayList<JsonNode>());
    public final Map<String, ObjectNode> agentRequests = Collections.synchronizedMap(new LinkedHashMap<String, ObjectNode>());
    private final Map<String, String> caseReportOwners = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Agent session tokens and the login they belong to. */
    private final Map<String, String> sessions = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Each agent's FCM token, as registered or updated. */
    public final Map<String, String> fcmTokens = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Pushes per agent login, each {"type", "payload"}, until the device takes them. */
    public final Map<String, List<ObjectNode>> pushes = Collections.synchronizedMap(new LinkedHashMap<String, List<ObjectNode>>());
    public final Map<String, JsonNode> invites = Collections.synchronizedMap(new LinkedHashMap<String, JsonNode>());
    public final List<JsonNode> agentNotifications = Collections.synchronizedList(new ArrayList<JsonNode>());
    public final Map<String, List<JsonNode>> recordings = Collections.synchronizedMap(new LinkedHashMap<String, List<JsonNode>>());
    public final List<JsonNode> pictures = Collections.synchronizedList(new ArrayList<JsonNode>());
    /** OCR uploads: the data part and the picture's size in bytes. */
    public final List<JsonNode> ocrUploads = Collections.synchronizedList(new ArrayList<JsonNode>());

    public PlatformServer(int port, File dataFile) throws IOException {
        data = json.readTree(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        final PlatformServer platform = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println("LanmeZo platform stand-in on " + platform.url());
    }

    /** The base URL to give the SDK. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String method = exchange.getRequestMethod();
            final String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            final String auth = exchange.getRequestHeaders().getFirst("Authorization");
            final String type = exchange.getRequestHeaders().getFirst("Content-Type");
            final boolean form = type != null && !type.startsWith("application/json");
            final byte[] raw = "GET".equals(method) || "DELETE".equals(method) ? new byte[0] : readAll(exchange.getRequestBody());
            final JsonNode body = form || raw.length == 0 ? json.createObjectNode() : json.readTree(raw);
            final String route = method + " " + path[0] + (path.length > 1 && ("external".equals(path[0]) || "agents".equals(path[0])) ? "/" + path[1] : "");
            switch (route) {
                case "POST agents":
                    register(exchange, body);
                    break;
                case "POST agents/sign-in":
                    signIn(exchange, form(new String(raw, StandardCharsets.UTF_8)));
                    break;
                case "POST agents/session":
                    send(exchange, loginOf(auth) == null ? 401 : 204, null);
                    break;
                case "POST agents/fcm-token":
                    fcmToken(exchange, auth, body);
                    break;
                case "GET agents/usecases":
                    agentUsecases(exchange, auth);
                    break;
                case "POST agents/notifications":
                    agentNotification(exchange, auth, body);
                    break;
                case "POST invites":
                    invite(exchange, auth, body);
                    break;
                case "DELETE invites":
                    revokeInvite(exchange, auth, path[1]);
                    break;
                case "POST recordings":
                case "PATCH recordings":
                    recording(exchange, auth, path.length > 1 ? path[1] : null, body);
                    break;
                case "POST pictures":
                    picture(exchange, auth, body);
                    break;
                case "POST ocr":
                    ocr(exchange, auth, type, raw);
                    break;
                case "GET references":
                    reference(exchange, path[1], exchange.getRequestHeaders().getFirst("Accept-Language"));
                    break;
                case "GET invitations":
                    invitation(exchange, auth, Integer.parseInt(path[1]));
                    break;
                case "POST notifications":
                    notification(exchange, auth, body);
                    break;
                case "POST service-quality":
                    qualityReport(exchange, auth, body);
                    break;
                case "POST agent-requests":
                    agentRequest(exchange, auth, body);
                    break;
                case "POST external/case-reports":
                case "POST case-reports":
                    newCaseReport(exchange, auth, body);
                    break;
                case "PATCH external/case-reports":
                case "PATCH case-reports":
                    patchCaseReport(exchange, auth, path[path.length - 1], body);
                    break;
                default:
                    send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, json.createObjectNode().put("error", String.valueOf(e.getMessage())));
        }
    }

    // ------------------------------------------------------------------ platform calls

    /** The reference with the catalog, in the language asked for (first language otherwise). */
    private void reference(HttpExchange exchange, String id, String language) throws IOException {
        final JsonNode entry = find(data.path("references"), "id", id);
        if (entry == null) {
            send(exchange, 404, null);
            return;
        }
        final ObjectNode reference = entry.deepCopy();
        JsonNode lang = find(data.path("languages"), "code", language);
        if (lang == null) lang = data.path("languages").path(0);
        reference.put("language", lang.path("id").asInt());
        final ObjectNode answer = json.createObjectNode();
        answer.set("reference", reference);
        for (String key : CATALOG) {
            if (data.has(key)) answer.set(key, data.get(key));
        }
        send(exchange, 200, answer);
    }

    private void invitation(HttpExchange exchange, String auth, int id) throws IOException {
        final JsonNode invitation = find(data.path("invitations"), "id", id);
        if (referenceOf(auth) == null) {
            send(exchange, 401, null);
        } else if (invitation == null) {
            send(exchange, 404, null);
        } else {
            final ObjectNode answer = json.createObjectNode();
            answer.putObject("conferenceInvitation")
                    .put("conference", invitation.path("conference").asInt())
                    .put("suffix", invitation.path("suffix").asText());
            answer.set("conferences", data.path("conferences"));
            answer.set("members", data.path("members"));
            send(exchange, 200, answer);
        }
    }

    /** A guest asks the platform to reach an agent: every message is sent to a known member. */
    private void notification(HttpExchange exchange, String auth, JsonNode body) throws IOException {
        if (referenceOf(auth) == null) {
            send(exchange, 401, null);
            return;
        }
        final ArrayNode messages = json.createArrayNode();
        for (JsonNode message : body.path("messages")) {
            final String to = message.path("to").asText();
            boolean known = find(data.path("members"), "login", to) != null;
            if ("notification".equals(message.path("media").asText()) && find(data.path("accounts"), "login", to) != null) {
                // the agent joins the guest who waits: as host of the guest's reference, calling the guest's uid and suffix
                final JsonNode parameters = body.path("url_parameters");
                push(to, "guest_ready", "https://guest.lanmezo.com/call/" + referenceOf(auth).path("id").asText()
                        + "?role=host&calleeid=" + parameters.path("calleeid").asText() + "_" + parameters.path("suffix").asText());
                known = true;
            }
            messages.addObject()
                    .put("id", notifications.size() * 10 + messages.size() + 1)
                    .put("media", message.path("media").asText())
                    .put("to", message.path("to").asText())
                    .put("status", known ? "sent" : "failed");
        }
        if (messages.size() == 0) {
            send(exchange, 400, null);
            return;
        }
        notifications.add(body);
        final ObjectNode answer = json.createObjectNode();
        answer.putObject("notification").put("id", notifications.size()).put("mode", body.path("mode").asText()).set("messages", messages);
        send(exchange, 201, answer);
    }

    private void qualityReport(HttpExchange exchange, String auth, JsonNode body) throws IOException {
        boolean known = false;
        for (JsonNode key : data.path("apiKeys")) {
            known |= ("ApiKey " + key.asText()).equals(auth);
        }
        if (!known || !body.has("serviceQuality")) {
            send(exchange, known ? 400 : 401, null);
            return;
        }
        qualityReports.add(body.get("serviceQuality"));
        final ObjectNode answer = json.createObjectNode();
        answer.putObject("serviceQuality").put("url", url() + "service-quality/" + qualityReports.size());
        send(exchange, 201, answer);
    }

    /** An ACD request through a partner: open partners give their waiting time, others are closed. */
    private void agentRequest(HttpExchange exchange, String auth, JsonNode body) throws IOException {
        if (referenceOf(auth) == null) {
            send(exchange, 401, null);
            return;
        }
        final ObjectNode request = body.path("agent_request").deepCopy();
        final JsonNode partner = find(data.path("partners"), "name", request.path("partner").asText());
        request.put("id", "ar-" + (agentRequests.size() + 1));
        if (partner == null) {
            request.put("status", "service_unavailable");
        } else if (!partner.path("open").asBoolean()) {
            request.put("status", "service_closed");
        } else {
            request.put("status", "waiting_time").put("waiting_time", partner.path("waiting_time").asInt());
        }
        agentRequests.put(request.get("id").asText(), request);
        send(exchange, 201, json.createObjectNode().set("agent_request", request));
    }

    /** Opens a case report; the guest is asked for consent when the reference's usecase has one. */
    private void newCaseReport(HttpExchange exchange, String auth, JsonNode body) throws IOException {
        final JsonNode reference = loginOf(auth) != null ? json.createObjectNode() : referenceOf(auth);
        if (reference == null || !body.has("data")) {
            send(exchange, reference == null ? 401 : 400, null);
            return;
        }
        final String id = "cr-" + (caseReports.size() + 1);
        caseReports.put(id, Collections.synchronizedList(new ArrayList<>(Collections.singletonList(body.get("data")))));
        caseReportOwners.put(id, auth);
        final JsonNode usecase = find(data.path("usecases"), "id", reference.path("usecase").asInt());
        final ObjectNode answer = json.createObjectNode();
        answer.putObject("data").put("id", id).put("showConsent", usecase != null && usecase.has("guest_consent"));
        send(exchange, 201, answer);
    }

    private void patchCaseReport(HttpExchange exchange, String auth, String id, JsonNode body) throws IOException {
        final List<JsonNode> report = caseReports.get(id);
        if (report == null) {
            send(exchange, 404, null);
        } else if (auth == null || !auth.equals(caseReportOwners.get(id))) {
            send(exchange, 403, null);
        } else {
            report.add(body.get("data"));
            send(exchange, 204, null);
        }
    }

    // ------------------------------------------------------------------ agent calls

    /** Registration with the agent's login and password; the device's FCM token is kept. */
    private void register(HttpExchange exchange, JsonNode body) throws IOException {
        final JsonNode account = account(body.path("token").asText(), body.path("pin").asText());
        if (account == null) {
            send(exchange, 401, null);
            return;
        }
        fcmTokens.put(account.path("login").asText(), body.path("fcmToken").asText(null));
        send(exchange, 201, json.createObjectNode().put("login", account.path("login").asText()).put("password", account.path("password").asText()));
    }

    private void signIn(HttpExchange exchange, Map<String, String> form) throws IOException {
        final JsonNode account = account(form.get("login"), form.get("password"));
        if (account == null) {
            send(exchange, 401, null);
            return;
        }
        final String token = "session-" + (sessions.size() + 1) + "-" + account.path("login").asText();
        sessions.put(token, account.path("login").asText());
        final ObjectNode answer = json.createObjectNode();
        for (String key : new String[]{"userId", "providerId", "agentType", "login", "email", "rtccToken", "displayName", "appid"}) {
            answer.put(key, account.path(key).asText());
        }
        send(exchange, 200, answer.put("token", token));
    }

    private void fcmToken(HttpExchange exchange, String auth, JsonNode body) throws IOException {
        final String login = loginOf(auth);
        if (login == null || !body.hasNonNull("token")) {
            send(exchange, login == null ? 401 : 400, null);
            return;
        }
        fcmTokens.put(login, body.get("token").asText());
        send(exchange, 204, null);
    }

    /** The agent's mobile usecases, with the hash (the reference) each is called by. */
    private void agentUsecases(HttpExchange exchange, String auth) throws IOException {
        final String login = loginOf(auth);
        if (login == null) {
            send(exchange, 401, null);
            return;
        }
        final JsonNode account = find(data.path("accounts"), "login", login);
        final ObjectNode answer = json.createObjectNode();
        final ArrayNode usecases = answer.putArray("usecases");
        for (JsonNode id : account.path("usecases")) {
            final ObjectNode usecase = find(data.path("usecases"), "id", id.asInt()).deepCopy();
            final JsonNode reference = find(data.path("references"), "usecase", id.asInt());
            usecases.add(usecase.put("hash", reference == null ? "" : reference.path("id").asText()));
        }
        answer.set("mobileAcdProduct", account.path("mobileAcdProduct"));
        send(exchange, 200, answer);
    }

    /** An invite of a guest by suffix: the URL the guest opens. */
    private void invite(HttpExchange exchange, String auth, JsonNode body) throws IOException {
        final JsonNode invite = body.path("data");
        final JsonNode reference = find(data.path("references"), "usecase", invite.path("usecase").asInt());
        if (loginOf(auth) == null || reference == null || invite.path("suffix").asText().isEmpty()) {
            send(exchange, loginOf(auth) == null ? 401 : 400, null);
            return;
        }
        invites.put(invite.path("suffix").asText(), invite);
        send(exchange, 201, json.createObjectNode().put("url", "https://guest.lanmezo.com/call/" + reference.path("id").asText()
                + "?suffix=" + invite.path("suffix").asText() + "&calleeid=" + invite.path("login").asText()));
    }

    private void revokeInvite(HttpExchange exchange, String auth, String suffix) throws IOException {
        send(exchange, loginOf(auth) == null ? 401 : invites.remove(suffix) == null ? 404 : 204, null);
    }

    /**
     * An agent's notification: SMS and e-mail are sent as they are, a notification to an agent
     * becomes a push of the mode's type ("direct" ones are guest_ready) with the URL to join.
     */
    private void agentNotification(HttpExchange exchange, String auth, JsonNode body) throws IOException {
        final String login = loginOf(auth);
        final JsonNode notification = body.path("notification");
        final JsonNode usecase = find(data.path("usecases"), "id", notification.path("usecase").asInt());
        final JsonNode reference = find(data.path("references"), "usecase", notification.path("usecase").asInt());
        if (login == null || usecase == null || reference == null) {
            send(exchange, login == null ? 401 : 400, null);
            return;
        }
        final JsonNode parameters = notification.path("url_parameters");
        final StringBuilder url = new StringBuilder("https://guest.lanmezo.com/call/").append(reference.path("id").asText()).append("?role=guest");
        for (String key : new String[]{"suffix", "uid", "displayname", "calleeid"}) {
            if (parameters.hasNonNull(key)) url.append('&').append(key).append('=').append(parameters.get(key).asText());
        }
        final ArrayNode messages = json.createArrayNode();
        for (JsonNode message : notification.path("messages")) {
            final String media = message.path("media").asText();
            final String to = message.path("to").asText();
            final boolean agent = find(data.path("accounts"), "login", to) != null;
            final boolean sent = "notification".equals(media) ? agent : !to.isEmpty() && ("sms".equals(media) || to.contains("@"));
            if ("notification".equals(media) && sent) {
                push(to, "direct".equals(notification.path("mode").asText()) ? "guest_ready" : notification.path("mode").asText(), url.toString());
            }
            messages.addObject().put("id", agentNotifications.size() * 10 + messages.size() + 1).put("media", media).put("to", to)
                    .put("from", login).put("body", url.toString()).put("status", sent ? "sent" : "failed");
        }
        agentNotifications.add(notification);
        final ObjectNode answer = json.createObjectNode();
        answer.putObject("notification").put("id", agentNotifications.size()).put("mode", notification.path("mode").asText()).set("messages", messages);
        send(exchange, 201, answer);
    }

    private void recording(HttpExchange exchange, String auth, String id, JsonNode body) throws IOException {
        if (loginOf(auth) == null || (id != null && !recordings.containsKey(id))) {
            send(exchange, loginOf(auth) == null ? 401 : 404, null);
            return;
        }
        final String recordingId = id != null ? id : "rec-" + (recordings.size() + 1);
        if (id == null) recordings.put(recordingId, Collections.synchronizedList(new ArrayList<JsonNode>()));
        recordings.get(recordingId).add(body);
        send(exchange, id == null ? 201 : 200, json.createObjectNode().put("id", recordingId));
    }

    /** A picture saved to the cloud: its usecase must be known and its content a base64 image. */
    private void picture(HttpExchange exchange, String auth, JsonNode body) throws IOException {
        final String[] token = auth == null ? new String[0] : auth.split(";login=");
        final JsonNode picture = body.path("uploadPicture");
        if (token.length != 2 || !token[1].equals(loginOf(token[0]))) {
            send(exchange, 401, null);
            return;
        }
        byte[] content;
        try {
            content = java.util.Base64.getMimeDecoder().decode(picture.path("content").asText());
        } catch (IllegalArgumentException e) {
            content = new byte[0];
        }
        if (find(data.path("usecases"), "id", picture.path("usecase").asInt()) == null || content.length < 4) {
            send(exchange, 422, null);
            return;
        }
        pictures.add(picture);
        send(exchange, 201, json.createObjectNode().put("id", pictures.size()));
    }

    /** A capture for text recognition: the JSON "data" part and the picture part it names. */
    private void ocr(HttpExchange exchange, String auth, String type, byte[] raw) throws IOException {
        final JsonNode reference = auth != null && auth.startsWith("Bearer ") ? find(data.path("references"), "id", auth.substring(7)) : null;
        if (reference == null || type == null || !type.contains("boundary=")) {
            send(exchange, reference == null ? 401 : 400, null);
            return;
        }
        final Map<String, byte[]> parts = multipart(raw, type.substring(type.indexOf("boundary=") + 9));
        final JsonNode part = parts.containsKey("data") ? json.readTree(parts.get("data")) : json.createObjectNode();
        final byte[] picture = parts.get(part.path("attributes").path("picture").asText());
        if (!"ocr".equals(part.path("type").asText()) || picture == null || picture.length == 0) {
            send(exchange, 400, null);
            return;
        }
        final ObjectNode upload = json.createObjectNode().put("size", picture.length);
        upload.set("data", part);
        ocrUploads.add(upload);
        send(exchange, 201, null);
    }

    /** Takes the pushes queued for an agent's device. */
    public List<ObjectNode> takePushes(String login) {
        final List<ObjectNode> list = pushes.remove(login);
        return list == null ? Collections.<ObjectNode>emptyList() : list;
    }

    /**
     * Pushes are queued here by agent login until takePushes is called. The FCM token kept by
     * register and fcmToken is never used to route them. FCM itself delivers a message to the
     * device whose registration token it is addressed to.
     */
    private void push(String login, String type, String url) {
        final ObjectNode push = json.createObjectNode().put("type", type).put("payload", json.createObjectNode().put("url", url).toString());
        pushes.computeIfAbsent(login, key -> Collections.synchronizedList(new ArrayList<ObjectNode>())).add(push);
    }

    private JsonNode account(String login, String password) {
        final JsonNode account = find(data.path("accounts"), "login", login);
        return account != null && account.path("password").asText().equals(password) ? account : null;
    }

    /** The agent an Authorization header "Token &lt;session token&gt;" names. */
    private String loginOf(String auth) {
        return auth != null && auth.startsWith("Token ") ? sessions.get(auth.substring(6)) : null;
    }

    private static Map<String, String> form(String body) throws IOException {
        final Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0) form.put(java.net.URLDecoder.decode(pair.substring(0, equals), "UTF-8"), java.net.URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return form;
    }

    /** The parts of a multipart body by their name. */
    private static Map<String, byte[]> multipart(byte[] raw, String boundary) {
        final Map<String, byte[]> parts = new LinkedHashMap<>();
        final String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            final int head = part.indexOf("\r\n\r\n");
            final java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            final String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ------------------------------------------------------------------ helpers

    /** The reference an Authorization header "Reference &lt;id&gt;" names, if it is known. */
    private JsonNode referenceOf(String auth) {
        return auth != null && auth.startsWith("Reference ") ? find(data.path("references"), "id", auth.substring(10)) : null;
    }

    private static JsonNode find(JsonNode array, String key, Object value) {
        if (value == null) return null;
        for (JsonNode item : array) {
            if (item.path(key).asText().equals(String.valueOf(value))) return item;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }


    private void send(HttpExchange exchange, int code, JsonNode body) throws IOException {
        final byte[] bytes = body == null ? new byte[0] : json.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, code == 204 || bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
