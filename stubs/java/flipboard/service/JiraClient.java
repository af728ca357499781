/*
 * Stand-in for the in-app issue reporter's issue tracker (an outside server that cannot be had
 * here). Issues are kept on this device: each created issue gets the next key of its project, and
 * the reporters of created issues are the users that findUser knows.
 */
package flipboard.service;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import rx.Observable;
import rx.functions.Func0;

public final class JiraClient {
    private static JiraClient jira;

    /** The issues created so far, by key. */
    final Map<String, Issue> issues = new LinkedHashMap<>();
    final Map<String, Integer> lastNumbers = new HashMap<>();
    final Map<String, User> reporters = new LinkedHashMap<>();

    public static synchronized JiraClient getJira() {
        if (jira == null) {
            jira = new JiraClient();
        }
        return jira;
    }

    /**
     * The known users whose email address starts with the query (case is ignored).
     */
    public Observable<List<User>> findUser(final String query) {
        return Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                List<User> found = new ArrayList<>();
                synchronized (JiraClient.this) {
                    for (User user : reporters.values()) {
                        if (user.emailAddress.toLowerCase().startsWith(query.toLowerCase())) {
                            found.add(user);
                        }
                    }
                }
                return Observable.just(found);
            }
        });
    }

    /**
     * Files the issue under the next key of its project; the screenshot is kept with it.
     */
    public Observable<IssueCreationResult> createIssue(final Issue issue, final Uri screenshot) {
        return Observable.defer(new Func0<Observable<IssueCreationResult>>() {
            @Override
            public Observable<IssueCreationResult> call() {
                synchronized (JiraClient.this) {
                    String project = issue.fields.project != null ? issue.fields.project.key : "ISSUE";
                    Integer last = lastNumbers.get(project);
                    int number = last == null ? 1 : last + 1;
                    lastNumbers.put(project, number);
                    IssueCreationResult result = new IssueCreationResult();
                    result.issueKey = project + "-" + number;
                    result.user = issue.fields.reporterEmail;
                    issue.screenshot = screenshot;
                    issues.put(result.issueKey, issue);
                    if (issue.fields.reporterEmail != null && !reporters.containsKey(issue.fields.reporterEmail)) {
                        User reporter = new User();
                        reporter.emailAddress = issue.fields.reporterEmail;
                        reporters.put(reporter.emailAddress, reporter);
                    }
                    result.screenshotUploaded = screenshot != null;
                    if (screenshot == null) {
                        result.failureReason = "there is no screenshot";
                    }
                    return Observable.just(result);
                }
            }
        });
    }

    public static final class User {
        public String emailAddress;
    }

    public static final class Issue {
        public Fields fields = new Fields();
        /** Where the reporter's own text of the description ends; the screen's context follows. */
        public int descriptionEnd;
        Uri screenshot;

        public static Issue create() {
            return new Issue();
        }

        public static final class Fields {
            public String summary;
            public String description;
            public Project project;
            public FieldId issuetype;
            public FieldId priority;
            FieldId reproducibility;
            String locale;
            String reporterEmail;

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

                public static FieldId of(String id) {
                    FieldId fieldId = new FieldId();
                    fieldId.id = id;
                    return fieldId;
                }
            }

            public static final class Project {
                public String key;

                public static Project of(String key) {
                    Project project = new Project();
                    project.key = key;
                    return project;
                }
            }
        }
    }
}
