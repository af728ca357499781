/*
 * Files bug reports from inside the app on an issue tracker and looks up the tracker's users, over
 * its version 2 REST API. findUser and createIssue wrap the blocking calls searchUsers and create
 * in deferred RxJava observables, so no request starts until a subscriber arrives, and an
 * IOException reaches the subscriber as an error. Every request is built by request on the
 * preference's base URL and sent through execute, which turns any non-success status into an
 * IOException. create needs the reporter's email set on the fields first, because it finds the
 * tracker user by that address before filing.
 */
package flipboard.service;

import android.net.Uri;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.json.TypeToken;
import flipboard.model.FLObject;
import flipboard.toolbox.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import okio.Okio;
import rx.Observable;
import rx.functions.Func0;

/**
 * The in-app issue reporter's client of the issue tracker, through the tracker's REST API (version
 * 2) on the app's OkHttp client. Requests go to the tracker of the "issue_tracker_baseurl"
 * preference.
 */
public final class JiraClient {
    static final String DEFAULT_BASE_URL = "https://issues.tracker.example";
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private static JiraClient jira;

    /**
     * The method is synchronized, so two threads calling it for the first time still share one
     * client.
     */
    public static synchronized JiraClient getJira() {
        if (jira == null) {
            jira = new JiraClient();
        }
        return jira;
    }

    static String getBaseUrl() {
        String url = FlipboardManager.instance.preferences.getString("issue_tracker_baseurl", DEFAULT_BASE_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * The tracker's users whose name or email address starts with the query.
     */
    public Observable<List<User>> findUser(final String query) {
        // defer runs the search again for each subscription, on whatever thread subscribes.
        return Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                try {
                    return Observable.just(searchUsers(query));
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Files the issue as the tracker user with the reporter's email address, then attaches the
     * screenshot to it.
     */
    public Observable<IssueCreationResult> createIssue(final Issue issue, final Uri screenshot) {
        return Observable.defer(new Func0<Observable<IssueCreationResult>>() {
            @Override
            public Observable<IssueCreationResult> call() {
                try {
                    return Observable.just(create(issue, screenshot));
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        });
    }

    List<User> searchUsers(String query) throws IOException {
        Response response = execute(request("/rest/api/2/user/search?username=" + Strings.urlEncode(query)));
        return JsonUtils.listFromJson(NetworkManager.instance.getResponseStream(response), new TypeToken<List<User>>() {
        });
    }

    IssueCreationResult create(Issue issue, Uri screenshot) throws IOException {
        String email = issue.fields.reporterEmail;
        // Cleared first so that a reporter left over from an earlier attempt with this Issue can't
        // pass the check below.
        issue.fields.reporter = null;
        for (User user : searchUsers(email)) {
            // The search matches prefixes, so only an exact, case-insensitive address match is
            // accepted; with no break, the last matching user wins.
            if (email.equalsIgnoreCase(user.emailAddress)) {
                issue.fields.reporter = new User();
                issue.fields.reporter.name = user.name;
            }
        }
        if (issue.fields.reporter == null) {
            throw new IOException("no user of the issue tracker has the email address " + email);
        }
        // The tracker takes the fields wrapped in an object under the single member "fields".
        byte[] body = JsonUtils.toJsonBytes(Collections.singletonMap("fields", issue.fields));
        Response response = execute(request("/rest/api/2/issue").post(RequestBody.create(JSON, body)));
        FLObject created = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(response), FLObject.class);
        IssueCreationResult result = new IssueCreationResult();
        result.issueKey = created.getString("key");
        result.user = issue.fields.reporter.name;
        // With no screenshot, the issue is still filed and the result carries its key, but
        // screenshotUploaded stays false.
        if (screenshot == null) {
            result.failureReason = "there is no screenshot";
            return result;
        }
        // A failed upload doesn't undo the filed issue: the IOException is caught, and only
        // failureReason records it.
        try {
            String type = FlipboardApplication.instance.getContentResolver().getType(screenshot);
            byte[] image;
            try (InputStream in = FlipboardApplication.instance.getContentResolver().openInputStream(screenshot)) {
                image = Okio.buffer(Okio.source(in)).readByteArray();
            }
            // When the content resolver knows no type for the URI, the image is sent as JPEG.
            RequestBody file = RequestBody.create(MediaType.parse(type != null ? type : "image/jpeg"), image);
            // The image goes as a form part named "file", named after the URI's last path segment.
            RequestBody attachment = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("file", screenshot.getLastPathSegment(), file).build();
            // The no-check token header is sent with the upload because the attachments endpoint
            // expects it; the body is closed unread, since only success counts here.
            execute(request("/rest/api/2/issue/" + result.issueKey + "/attachments").header("X-Atlassian-Token", "no-check").post(attachment)).body().close();
            result.screenshotUploaded = true;
        } catch (IOException e) {
            result.failureReason = e.getMessage();
        }
        return result;
    }

    private static Request.Builder request(String path) {
        // Returns the builder rather than a Request, so callers can still add a POST body or more
        // headers before execute builds it.
        return NetworkManager.instance.newRequestBuilder().url(getBaseUrl() + path).header("Accept", "application/json");
    }

    /** Runs the request; an answer other than a success is an error. */
    private static Response execute(Request.Builder request) throws IOException {
        Response response = NetworkManager.instance.execute2(request.build());
        // The body is closed before throwing so the connection is released; a 404 would give "the
        // issue tracker answered 404 Not Found".
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("the issue tracker answered " + response.code() + " " + response.message());
        }
        return response;
    }

    public static final class User {
        /**
         * The tracker username; create files the issue as this user.
         */
        public String name;
        public String emailAddress;
    }

    public static final class Issue {
        public Fields fields = new Fields();
        /** Where the reporter's own text of the description ends; the screen's context follows. */
        public int descriptionEnd;

        /**
         * A fresh Issue with an empty Fields, ready for the chained setters.
         */
        public static Issue create() {
            return new Issue();
        }

        /** The issue's fields, as the tracker takes them. */
        public static final class Fields {
            public Project project;
            public String summary;
            public String description;
            public FieldId issuetype;
            public FieldId priority;
            public FieldId reproducibility;
            public String locale;
            /** The tracker user the issue is filed as, found by the reporter's email address. */
            public User reporter;
            /**
             * Package-private, unlike the tracker's fields; create reads it to look up the
             * reporter.
             */
            String reporterEmail;

            /**
             * Each setter returns this, so a whole issue can be built in one chained expression.
             */
            public Fields setReporterEmail(String reporterEmail) {
                this.reporterEmail = reporterEmail;
                return this;
            }

            public String getReporterEmail() {
                return reporterEmail;
            }

            public Fields setSummary(String summary) {
                this.summary = summary;
                return this;
            }

            public Fields setDescription(String description) {
                this.description = description;
                return this;
            }

            public Fields setProject(Project project) {
                this.project = project;
                return this;
            }

            public Fields setIssuetype(FieldId issuetype) {
                this.issuetype = issuetype;
                return this;
            }

            public Fields setReproducibility(FieldId reproducibility) {
                this.reproducibility = reproducibility;
                return this;
            }

            public FieldId getReproducibility() {
                return reproducibility;
            }

            public Fields setLocale(String locale) {
                this.locale = locale;
                return this;
            }

            public String getLocale() {
                return locale;
            }

            public Fields setPriority(FieldId priority) {
                this.priority = priority;
                return this;
            }

            public static final class FieldId {
                public String id;

                /**
                 * Wraps the id so that the field is sent as an object holding just id, not as a
                 * bare string.
                 */
                public static FieldId of(String id) {
                    FieldId fieldId = new FieldId();
                    fieldId.id = id;
                    return fieldId;
                }
            }

            public static final class Project {
                public String key;

                /**
                 * Like FieldId.of, but the project is named by its key.
                 */
                public static Project of(String key) {
                    Project project = new Project();
                    project.key = key;
                    return project;
                }
            }
        }
    }
}
