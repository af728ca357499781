package flipboard.gui;

/**
 * Issue areas; the declaration order sets the spinner order and ordinals.
 */
public enum ReportIssueView$Area {
  AND("Android"),  
  HF("Home Feed Content"),  
  AML("Article Markup (AML)"),  
  FLM("Flipmag Templates (FLM)"), LOC("Localization (LOC)"), PLAT("Platform (PLAT)");
  
  String displayName;
  
  ReportIssueView$Area(String displayName) {
    this.displayName = displayName;
  }
  
  @Override
  public final String toString() {
    // The spinner shows the readable name, not the constant name.
    return displayName;
  }
}
