package flipboard.gui;

/**
 * Issue types, each with a string value.
 */
public enum ReportIssueView$Types {
  Bug("1"), Improvement("4");
  public String value;

  ReportIssueView$Types(String value) {
    this.value = value;
  }
  
  /**
   * Despite the name, this matches on value, not the constant name; unknown values throw.
   */
  public static ReportIssueView$Types fromName(String value) {
    ReportIssueView$Types[] types = values();
    int i = types.length;
    for (int j = 0; j < i; j++) {
      ReportIssueView$Types type = types[j];
      if (type.value.equals(value)) {
        return type;
      }
    }
    throw new IllegalArgumentException("Invalid value");
  }
}
