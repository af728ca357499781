package flipboard.service;

/**
 * What {@link JiraClient#createIssue} reports of an issue filed on the issue tracker: the key the
 * tracker gave it, the tracker user it was filed as, and whether its screenshot was attached.
 */
public final class IssueCreationResult {
    public String issueKey;
    /** The tracker user the issue was filed as. */
    public String user;
    public boolean screenshotUploaded;
    /** Why the screenshot was not uploaded. */
    public String failureReason;
}
