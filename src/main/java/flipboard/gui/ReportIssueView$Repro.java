package flipboard.gui;

public enum ReportIssueView$Repro
{
  /**
   * Each constant holds a display label plus a separate string value.
   */
  DidNotTry("I didn't try", "10920"),  
  Always("Always", "10921"),  
  Sometimes("Sometimes", "10922"),  
  Rarely("Rarely", "10923");

  String displayName;
  public String value;

  ReportIssueView$Repro(String displayName, String value) {
    this.displayName = displayName;
    this.value = value;
  }
  
  @Override
  public final String toString()
  {
    return displayName;
  }

  /**
   * Despite the name, this compares against value, not displayName, and throws when nothing
   * matches.
   */
  public static ReportIssueView$Repro fromDisplayName(String value) {
    ReportIssueView$Repro[] repros = values();
    int i = repros.length;
    for (int j = 0; j < i; j++) {
      ReportIssueView$Repro repro = repros[j];
      if (repro.value.equals(value)) {
        return repro;
      }
    }
    throw new IllegalArgumentException("Invalid value");
  }
}
