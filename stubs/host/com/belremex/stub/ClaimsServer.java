// Stand-in for the claims server (claims, estimates, uploads, consent): an HTTP server on this machine that answers from its own data file.
package com.belremex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The claims REST API under /mcep/v1, /consent/v1 and /quickval (paths: src/main/res/values/claims_services.xml).
 * Claims, estimates, retake requests, heatmaps, app config values and consent documents come from
 * the data file (stubs/host/claims.json by default). A logon with a claim's reference and last name
 * opens a session (bearer token). What the app sends (claim details, photos, videos, consents) is
 * written under the storage directory, per claim, and moves the claim's status on.
 * Start: ClaimsServer [port] [data file] [storage dir].
 */
public class ClaimsServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA = "stubs/host/claims.json";

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final File storage;
    private final Map<String, JsonNode> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> statuses = new ConcurrentHashMap<>();
    private final Map<String, ArrayNode> salvageAssignments = new ConcurrentHashMap<>();
    private HttpServer http;

    public ClaimsServer(File dataFile, File storage) throws IOException {
        this.data = mapper.readTree(dataFile);
        this.storage = storage;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataFile = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        File storage = new File(args.length > 2 ? args[2] : "target/claims-server");
        new ClaimsServer(dataFile, storage).start(port);
        System.out.println("claims server on 127.0.0.1:" + port + ", data " + dataFile + ", storage " + storage);
    }

    /**
     * Waits up to a minute for the port, which another run on this machine may still hold.
     */
    public ClaimsServer start(int port) throws IOException {
        long end = System.currentTimeMillis() + 60_000;
        while (http == null) {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The directory holding what was sent for a claim. */
    public File claimDir(String claimId) {
        return new File(storage, claimId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/consent/v1/")) {
                consent(exchange, path.substring("/consent/v1".length()), body);
            } else if (path.equals("/mcep/v1/logon") && method.equals("POST")) {
                logon(exchange, body);
            } else if (path.startsWith("/mcep/v1/")) {
                JsonNode claim = sessionClaim(exchange);
                if (claim != null) {
                    claimCall(exchange, method, path.substring("/mcep/v1".length()), claim, body);
                }
            } else if (path.startsWith("/quickval/")) {
                JsonNode claim = sessionClaim(exchange);
                if (claim != null) {
                    quickValuation(exchange, method, path.substring("/quickval".length()), claim, body);
                }
            } else {
                error(exchange, 404, "NOT-FOUND", "No such resource: " + path);
            }
        } catch (Exception e) {
            error(exchange, 500, "SERVER-ERROR", e.toString());
        } finally {
            exchange.close();
        }
    }

    private void logon(HttpExchange exchange, byte[] body) throws IOException {
        JsonNode request = mapper.readTree(body);
        String id = request.path("claimReferenceId").asText("");
        String lastName = request.path("lastName").asText("");
        if (id.isEmpty() || lastName.isEmpty()) {
            error(exchange, 400, "QE-100", "Claim reference and last name are required");
            return;
        }
        JsonNode claim = findClaim(id);
        if (claim == null || !claim.path("lastName").asText().equalsIgnoreCase(lastName.trim())) {
            error(exchange, 401, "QE-101", "The claim reference or the last name does not match our records");
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, claim);
        ObjectNode info = mapper.createObjectNode();
        info.put("claimReferenceId", claim.path("claimReferenceId").asText());
        info.put("lastName", claim.path("lastName").asText());
        JsonNode vehicle = claim.path("vehicle");
        info.put("vehicleYear", vehicle.path("year").asText());
        info.put("vehicleMake", vehicle.path("make").asText());
        info.put("vehicleModel", vehicle.path("model").asText());
        info.put("vin", vehicle.path("vin").asText());
        JsonNode adjuster = claim.path("adjuster");
        info.put("adjusterName", adjuster.path("name").asText());
        info.put("adjusterPhone", adjuster.path("phone").asText());
        info.put("adjusterEmail", adjuster.path("email").asText());
        ObjectNode answer = mapper.createObjectNode();
        answer.put("token", token);
        answer.set("claimInfo", info);
        json(exchange, 200, answer);
    }

    private JsonNode sessionClaim(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        JsonNode claim = header != null && header.startsWith("Bearer ") ? sessions.get(header.substring(7)) : null;
        if (claim == null) {
            error(exchange, 401, "QE-102", "Your session has expired, please log on again");
        }
        return claim;
    }

    private void claimCall(HttpExchange exchange, String method, String path, JsonNode claim, byte[] body) throws IOException {
        String id = claim.path("claimReferenceId").asText();
        JsonNode estimate = claim.path("estimate");
        if (method.equals("GET") && path.equals("/estimate/tcor")) {
            if (estimate.isMissingNode() || estimate.isNull()) {
                error(exchange, 404, "QE-120", "The estimate is not ready yet");
                return;
            }
            ObjectNode tcor = mapper.createObjectNode();
            tcor.put("estimateDate", estimate.path("estimateDate").asLong());
            tcor.put("totalCostOfRepair", total(estimate));
            json(exchange, 200, tcor);
        } else if (method.equals("GET") && path.equals("/estimate/pdf")) {
            if (estimate.isMissingNode() || estimate.isNull()) {
                error(exchange, 404, "QE-120", "The estimate is not ready yet");
                return;
            }
            send(exchange, 200, "application/pdf", estimatePdf(claim));
        } else if (method.equals("GET") && path.equals("/status")) {
            ObjectNode status = mapper.createObjectNode();
            status.put("statusCode", status(claim));
            status.put("tvrCode", claim.path("tvrCode").isNull() ? null : claim.path("tvrCode").asText(null));
            json(exchange, 200, status);
        } else if (method.equals("GET") && path.equals("/retake")) {
            ObjectNode retake = mapper.createObjectNode();
            retake.set("retake", claim.path("retake").isArray() ? claim.path("retake") : mapper.createArrayNode());
            retake.set("requestVideo", claim.path("requestVideo").isMissingNode() ? null : claim.path("requestVideo"));
            json(exchange, 200, retake);
        } else if (method.equals("GET") && path.equals("/heatmaps")) {
            ArrayNode maps = mapper.createArrayNode();
            for (JsonNode heatmap : claim.path("heatmaps")) {
                ObjectNode map = maps.addObject();
                map.put("title", heatmap.path("title").asText());
                map.put("description", heatmap.path("description").asText());
                map.put("image", heatmapPng(heatmap.path("zones")));
            }
            ObjectNode answer = mapper.createObjectNode();
            answer.set("heatMaps", maps);
            json(exchange, 200, answer);
        } else if (method.equals("POST") && path.equals("/appconfig")) {
            String type = mapper.readTree(body).path("configType").asText();
            Map<String, String> values = new HashMap<>();
            putAll(values, data.path("appConfig").path(type));
            putAll(values, claim.path("appConfig").path(type));
            ObjectNode answer = mapper.createObjectNode();
            answer.put("configType", type);
            ArrayNode list = answer.putArray("configValues");
            for (Map.Entry<String, String> value : values.entrySet()) {
                list.addObject().put("code", value.getKey()).put("value", value.getValue());
            }
            json(exchange, 200, answer);
        } else if (method.equals("POST") && path.equals("/claimdetails")) {
            JsonNode details = mapper.readTree(body);
            record(id, "claimdetails", details);
            json(exchange, 200, mapper.createObjectNode().put("status", "OK").put("message", "Claim details saved"));
        } else if (method.equals("POST") && (path.equals("/photos") || path.equals("/videos"))) {
            upload(exchange, id, claim, path.substring(1), exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else {
            error(exchange, 404, "NOT-FOUND", "No such resource: " + path);
        }
    }

    /**
     * Photos move a claim waiting for them (or for retakes) to review, or to quick-valuation
     * photos for a quick-valuation claim, whose condition photos (angle CONDITION_...) then move it
     * to review inspection; in review with an estimate, the estimate is available.
     */
    private String status(JsonNode claim) {
        String status = statuses.getOrDefault(claim.path("claimReferenceId").asText(), claim.path("status").asText("QE_WAIT_IMG"));
        JsonNode estimate = claim.path("estimate");
        if (status.equals("QE_IN_REVIEW") && !estimate.isMissingNode() && !estimate.isNull()) {
            return "QE_EST_AVAIL";
        }
        return status;
    }

    private void upload(HttpExchange exchange, String id, JsonNode claim, String kind, String contentType, byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseMultipart(contentType, body, fields, files);
        if (files.isEmpty()) {
            error(exchange, 400, "QE-110", "No file in the upload");
            return;
        }
        File dir = new File(claimDir(id), kind);
        dir.mkdirs();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Files.write(new File(dir, new File(file.getKey()).getName()).toPath(), file.getValue());
        }
        record(id, kind, mapper.valueToTree(fields));
        if (kind.equals("photos")) {
            String status = status(claim);
            if (String.valueOf(fields.get("angle")).startsWith("CONDITION_")) {
                // condition photos: quick valuation
                if (status.equals("QV_WAIT_IMG")) {
                    statuses.put(id, "QV_REVIEW_INSPECTION");
                }
            } else if (status.equals("QE_WAIT_IMG") || status.equals("QE_RETAKE_REQ")) {
                statuses.put(id, claim.path("quickValuation").asBoolean() ? "QV_WAIT_IMG" : "QE_IN_REVIEW");
            }
        }
        json(exchange, 200, mapper.createObjectNode().put("status", "OK").put("message", kind + " received"));
    }

    /**
     * Quick valuation: states and the shops of a state, as the data file's quickValuation section
     * holds them. Assigning the claim to shops of a state (only shops of that state) adds to the
     * claim's salvage assignments, which an empty request lists. The DRP assignment offers the
     * data file's DRP locations; an option naming one of them (DRP_LOCATION) is confirmed.
     * Assignments and options are recorded.
     */
    private void quickValuation(HttpExchange exchange, String method, String path, JsonNode claim, byte[] body) throws IOException {
        JsonNode quickValuation = data.path("quickValuation");
        String id = claim.path("claimReferenceId").asText();
        if (method.equals("GET") && path.equals("/states")) {
            json(exchange, 200, quickValuation.path("states"));
        } else if (method.equals("GET") && path.startsWith("/shops/")) {
            JsonNode shops = quickValuation.path("shops").path(path.substring("/shops/".length()));
            json(exchange, 200, shops.isMissingNode() ? mapper.createArrayNode() : shops);
        } else if (method.equals("POST") && path.equals("/assignments")) {
            ArrayNode assignments = salvageAssignments.computeIfAbsent(id, k -> (ArrayNode) quickValuation.path("salvageAssignments").deepCopy());
            if (body.length > 0) {
                JsonNode request = mapper.readTree(body);
                JsonNode shops = quickValuation.path("shops").path(request.path("state").asText());
                List<String> known = new ArrayList<>();
                shops.forEach(shop -> known.add(shop.path("name").asText()));
                if (request.path("shops").size() == 0) {
                    error(exchange, 400, "QV-130", "No shop chosen");
                    return;
                }
                for (JsonNode shop : request.path("shops")) {
                    if (!known.contains(shop.asText())) {
                        error(exchange, 400, "QV-131", "No shop " + shop.asText() + " in " + request.path("state").asText());
                        return;
                    }
                }
                record(id, "assignments", request);
                for (JsonNode shop : request.path("shops")) {
                    String number = "SA-" + id + "-" + (assignments.size() + 1);
                    assignments.addObject().put("assignmentId", number).put("shopName", shop.asText()).put("status", "ASSIGNED");
                }
            }
            json(exchange, 200, assignments);
        } else if (method.equals("POST") && path.equals("/v2/drp/assignments")) {
            ObjectNode assignment = mapper.createObjectNode();
            assignment.put("assignmentId", "DRP-" + id);
            assignment.set("locations", quickValuation.path("drpLocations"));
            json(exchange, 200, assignment);
        } else if (method.equals("POST") && path.equals("/v2/drp/saveoptions")) {
            JsonNode option = mapper.readTree(body);
            JsonNode location = null;
            for (JsonNode candidate : quickValuation.path("drpLocations")) {
                if (candidate.path("id").asText().equals(option.path("optionValue").asText())) {
                    location = candidate;
                }
            }
            if (!option.path("assignmentId").asText().equals("DRP-" + id)
                    || !option.path("optionCode").asText().equals("DRP_LOCATION") || location == null) {
                error(exchange, 400, "QV-140", "Unknown assignment or option");
                return;
            }
            record(id, "saveoptions", option);
            json(exchange, 200, mapper.createObjectNode().put("status", "OK")
                    .put("message", "Your vehicle will be repaired at " + location.path("name").asText() + ", " + location.path("address").asText() + ".")
                    .put("confirmationNumber", "C-" + id + "-" + location.path("id").asText()));
        } else {
            error(exchange, 404, "NOT-FOUND", "No such resource: /quickval" + path);
        }
    }

    private void consent(HttpExchange exchange, String path, byte[] body) throws IOException {
        JsonNode request = mapper.readTree(body);
        if (path.equals("/documents/latest")) {
            String category = request.path("consentCategoryType").asText();
            String language = request.path("consentDocumentLanguage").asText();
            JsonNode latest = null;
            for (JsonNode document : data.path("consentDocuments")) {
                if (document.path("consentCategoryType").asText().equals(category)
                        && document.path("consentDocumentLanguage").asText().equals(language)
                        && (latest == null || document.path("consentDocumentVersion").asInt() > latest.path("consentDocumentVersion").asInt())) {
                    latest = document;
                }
            }
            if (latest == null) {
                error(exchange, 404, "CNS-404", "No " + category + " document in " + language);
                return;
            }
            ObjectNode answer = mapper.createObjectNode();
            answer.put("consentCategoryType", category);
            answer.put("consentDocumentLanguage", language);
            answer.put("consentDocumentVersion", latest.path("consentDocumentVersion").asText());
            if ("Y".equals(request.path("retrieveDocument").asText())) {
                answer.put("consentDocumentData", latest.path("text").asText());
            }
            json(exchange, 200, answer);
        } else if (path.equals("/consents")) {
            String claimId = request.path("custRefId").asText();
            JsonNode claim = findClaim(claimId);
            if (claim == null || !claim.path("lastName").asText().equalsIgnoreCase(request.path("consentUserLastName").asText())
                    || request.path("userConsentDocument").size() == 0) {
                error(exchange, 400, "CNS-400", "Consent of an unknown claim or without documents");
                return;
            }
            record(claimId, "consents", request);
            send(exchange, 204, null, null);
        } else {
            error(exchange, 404, "NOT-FOUND", "No such resource: " + path);
        }
    }

    private JsonNode findClaim(String id) {
        for (JsonNode claim : data.path("claims")) {
            if (claim.path("claimReferenceId").asText().equalsIgnoreCase(id.trim())) {
                return claim;
            }
        }
        return null;
    }

    private static double total(JsonNode estimate) {
        double total = 0;
        for (JsonNode line : estimate.path("lines")) {
            total += line.path("amount").asDouble();
        }
        return Math.round(total * 100) / 100.0;
    }

    private static void putAll(Map<String, String> values, JsonNode config) {
        for (Iterator<Map.Entry<String, JsonNode>> it = config.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            values.put(entry.getKey(), entry.getValue().isTextual() ? entry.getValue().asText() : entry.getValue().toString());
        }
    }

    /** Appends what was sent to the claim's record of received calls. */
    private synchronized void record(String claimId, String kind, JsonNode what) throws IOException {
        File dir = claimDir(claimId);
        dir.mkdirs();
        ObjectNode line = mapper.createObjectNode();
        line.put("kind", kind);
        line.put("time", System.currentTimeMillis());
        line.set("body", what);
        Files.write(new File(dir, "received.jsonl").toPath(), (mapper.writeValueAsString(line) + "\n").getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    /** A grid of damage intensities (0..1) drawn as cells from green to red. */
    private static byte[] heatmapPng(JsonNode zones) throws IOException {
        int rows = Math.max(1, zones.size()), cols = Math.max(1, zones.path(0).size()), cell = 24;
        BufferedImage image = new BufferedImage(cols * cell, rows * cell, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                float level = (float) Math.max(0, Math.min(1, zones.path(r).path(c).asDouble()));
                g.setColor(new Color(level, 1 - level, 0f));
                g.fillRect(c * cell, r * cell, cell, cell);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** A one-page PDF listing the estimate's lines and total. */
    private static byte[] estimatePdf(JsonNode claim) {
        NumberFormat money = NumberFormat.getCurrencyInstance(Locale.US);
        JsonNode estimate = claim.path("estimate");
        JsonNode vehicle = claim.path("vehicle");
        List<String> lines = new ArrayList<>();
        lines.add("Estimate for claim " + claim.path("claimReferenceId").asText());
        lines.add(vehicle.path("year").asText() + " " + vehicle.path("make").asText() + " " + vehicle.path("model").asText()
                + "  VIN " + vehicle.path("vin").asText());
        for (JsonNode line : estimate.path("lines")) {
            lines.add(line.path("description").asText() + "  " + money.format(line.path("amount").asDouble()));
        }
        lines.add("Total cost of repair  " + money.format(total(estimate)));
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Splits a multipart/form-data body into its text fields and its files (by file name). */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private void error(HttpExchange exchange, int status, String code, String detail) throws IOException {
        ObjectNode answer = mapper.createObjectNode();
        answer.putArray("errors").addObject().put("code", code).put("detail", detail);
        json(exchange, status, answer);
    }

    private void json(HttpExchange exchange, int status, JsonNode answer) throws IOException {
        send(exchange, status, "application/json", mapper.writeValueAsBytes(answer));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
