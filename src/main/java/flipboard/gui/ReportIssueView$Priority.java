package flipboard.gui;

/**
 * The declaration order sets spinner positions, and that order differs from the numeric value
 * order, for example Normal is "6" but sits before Minor "4".
 */
public enum ReportIssueView$Priority
{
  Blocker("1"),  
  Critical("2"),  
  Major("3"),  
  Normal("6"), 
  Minor("4"), 
  Trivial("5");
  
  public String value;
  
  ReportIssueView$Priority(String value) {
    this.value = value;
  }  

  public static ReportIssueView$Priority fromValue(String value) {
    ReportIssueView$Priority[] priorities = values();
    int i = priorities.length;
    for (int j = 0; j < i; j++)
    {
      ReportIssueView$Priority priority = priorities[j];
      if (priority.value.equals(value)) {
        return priority;
      }
    }
    // Throws when no constant carries the value, including for null input.
    throw new IllegalArgumentException("Invalid value");
  }
}
