/*
 * Stand-in: the answer of the in-app issue reporter's issue tracker (see JiraClient) to a created
 * issue.
 */
package flipboard.service;

public final class IssueCreationResult {
    public String issueKey;
    /** The reporter the issue was filed for. */
    public String user;
    public boolean screenshotUploaded;
    /** Why the screenshot was not uploaded. */
    public String failureReason;
}
