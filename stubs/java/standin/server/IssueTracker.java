/*
 * Stand-in for the issue tracker that the in-app issue reporter (flipboard.service.JiraClient) files
 * issues on, an outside server that cannot be had here: the parts of its REST API (version 2) that
 * the client calls, which FlapServer serves under /rest/api/2/. Its users are the seed's
 * "issueTracker" users; each issue filed gets the next key of its project and keeps the files
 * attached to it. The app reaches it through its issue_tracker_baseurl setting.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IssueTracker {
    /** An answer: its HTTP status and JSON body. */
    static final class Answer {
        final int code;
        final JsonNode body;

        Answer(int code, JsonNode body) {
            this.code = code;
            this.body = body;
        }
    }

    private final ObjectMapper json;
    private final String base;
    private final List<JsonNode> users = new ArrayList<>();
    /** The issues filed, by key, each with its fields and its attachments. */
    private final Map<String, ObjectNode> issues = new LinkedHashMap<>();
    private final Map<String, Integer> lastNumbers = new HashMap<>();

    IssueTracker(ObjectMapper json, String base) throws IOException {
        this.json = json;
        this.base = base;
        try (InputStream in = IssueTracker.class.getResourceAsStream("seed.json")) {
            for (JsonNode user : json.readTree(new String(FlapState.readAll(in), StandardCharsets.UTF_8)).path("issueTracker").path("users")) {
                users.add(user);
            }
        }
    }

    /** Answers a request to /rest/api/2/...; null when no such path. */
    Answer answer(FlapServer.Req r) throws IOException {
        List<String> s = r.segments;
        if (s.size() == 5 && "GET".equals(r.method) && "user".equals(s.get(3)) && "search".equals(s.get(4))) {
            return new Answer(200, findUsers(FlapServer.first(r.params, "username")));
        }
        if (s.size() == 4 && "POST".equals(r.method) && "issue".equals(s.get(3))) {
            return create(json.readTree(r.body).path("fields"));
        }
        if (s.size() == 6 && "POST".equals(r.method) && "issue".equals(s.get(3)) && "attachments".equals(s.get(5))) {
            return attach(s.get(4), r);
        }
        return null;
    }

    /** The users whose name or email address starts with the query, case ignored. */
    private ArrayNode findUsers(String query) {
        ArrayNode found = json.createArrayNode();
        String prefix = query == null ? "" : query.toLowerCase(Locale.US);
        for (JsonNode user : users) {
            if (user.path("name").asText().toLowerCase(Locale.US).startsWith(prefix)
                    || user.path("emailAddress").asText().toLowerCase(Locale.US).startsWith(prefix)) {
                found.add(user);
            }
        }
        return found;
    }

    private boolean isUser(String name) {
        for (JsonNode user : users) {
            if (user.path("name").asText().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private Answer create(JsonNode fields) {
        String project = fields.path("project").path("key").asText();
        if (project.isEmpty() || fields.path("summary").asText().isEmpty()) {
            return error("project and summary", "are required");
        }
        if (fields.has("reporter") && !isUser(fields.path("reporter").path("name").asText())) {
            return error("reporter", "The reporter specified is not a user.");
        }
        Integer last = lastNumbers.get(project);
        int number = last == null ? 1 : last + 1;
        lastNumbers.put(project, number);
        String key = project + "-" + number;
        ObjectNode issue = json.createObjectNode();
        issue.put("id", String.valueOf(10000 + issues.size() + 1));
        issue.put("key", key);
        issue.put("self", base + "/rest/api/2/issue/" + issue.get("id").asText());
        ObjectNode kept = issue.deepCopy();
        kept.set("fields", fields);
        kept.putArray("attachments");
        issues.put(key, kept);
        return new Answer(201, issue);
    }

    /** Keeps the multipart body's file with the issue; the request must carry the tracker's XSRF opt-out. */
    private Answer attach(String key, FlapServer.Req r) {
        ObjectNode issue = issues.get(key);
        if (issue == null) {
            return new Answer(404, json.createObjectNode().set("errorMessages", json.createArrayNode().add("Issue does not exist")));
        }
        if (!"no-check".equals(r.exchange.getRequestHeaders().getFirst("X-Atlassian-Token"))) {
            return new Answer(403, json.createObjectNode().set("errorMessages", json.createArrayNode().add("XSRF check failed")));
        }
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        Matcher file = Pattern.compile("filename=\"([^\"]*)\"[^\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n").matcher(body);
        Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(String.valueOf(r.exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!file.find() || !boundary.find() || body.indexOf("\r\n--" + boundary.group(1), file.end()) < 0) {
            return error("file", "no file was sent");
        }
        ObjectNode attachment = json.createObjectNode();
        attachment.put("filename", file.group(1));
        attachment.put("size", body.indexOf("\r\n--" + boundary.group(1), file.end()) - file.end());
        ((ArrayNode) issue.get("attachments")).add(attachment);
        return new Answer(200, json.createArrayNode().add(attachment));
    }

    private Answer error(String field, String message) {
        ObjectNode o = json.createObjectNode();
        o.putArray("errorMessages");
        o.putObject("errors").put(field, message);
        return new Answer(400, o);
    }
}
