// Stand-in for the LanmeZo video-assistance platform server (references, invitations, case reports, notifications, agent requests, quality of service): an HTTP server on this machine that answers from its data file and what it was sent.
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
            final JsonNode body = "GET".equals(method) || "DELETE".equals(method) ? null : read(exchange.getRequestBody());
            final String route = method + " " + path[0] + (path.length > 1 && "external".equals(path[0]) ? "/" + path[1] : "");
            switch (route) {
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
                case "GET agent-requests":
                    final ObjectNode request = agentRequests.get(path[1]);
                    if (request == null) send(exchange, 404, null);
                    else send(exchange, 200, json.createObjectNode().set("agent_request", request));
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
            final boolean known = find(data.path("members"), "login", message.path("to").asText()) != null;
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
        final JsonNode reference = referenceOf(auth);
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

    private JsonNode read(InputStream in) throws IOException {
        final byte[] bytes = readAll(in);
        return bytes.length == 0 ? json.createObjectNode() : json.readTree(bytes);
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
