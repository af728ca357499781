/*
 * Assigns US phone users who will see the topic picker to one of four first-launch groups for
 * experiment 210. A group is chosen by bucketing the udid into 100 slots and matching fixed slot
 * ranges, and the choice is recorded as a client experiment. Debug builds may override the result
 * with a group id from preferences. shouldUseLargeNextButton combines both, and the override wins
 * when present.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Bucket;
import flipboard.abtest.Experiments;
import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;

import java.util.Locale;

public final class FirstLaunchTest {
  /**
   * Ranges 1-10, 11-20, 81-90 and 91-100 cover 40 of the 100 buckets; users in 21-80 get no group.
   */
  public enum TestGroup {
    SIMPLE_TEXT_ON_COVER(1, 10, 1, true, false),
    LARGE_NEXT_BUTTON_IN_TOPIC_PICKER(11, 20, 2, false, true),
    CONTROL_1(81, 90, 3, false, false),
    CONTROL_2(91, 100, 4, false, false);

    int lowerBound;
    int upperBound;
    int groupId;
    public boolean useSimpleTextOnCover;
    boolean useLargeNextButtonInTopicPicker;

    TestGroup(int lowerBound, int upperBound, int groupId, boolean useSimpleTextOnCover, boolean useLargeNextButtonInTopicPicker) {
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
      this.groupId = groupId;
      this.useSimpleTextOnCover = useSimpleTextOnCover;
      this.useLargeNextButtonInTopicPicker = useLargeNextButtonInTopicPicker;
    }

    /**
     * Returns null when no constant has the given groupId.
     */
    static TestGroup fromGroupId(int groupId) {
      for (TestGroup testGroup : TestGroup.values()) {
        if (testGroup.groupId == groupId) {
          return testGroup;
        }
      }
      return null;
    }
  }

  public static TestGroup pickTestGroup() {
    boolean isPhone = FlipboardApplication.instance.isPhone();
    boolean isUnitedStates = Locale.getDefault().getCountry().equals(Locale.US.getCountry());
    // Users failing any of these checks get null and no experiment is recorded.
    if (isPhone && isUnitedStates && FlipboardManager.instance.shouldShowTopicPicker()) {
        String userId = FlipboardManager.instance.udid;
        for (TestGroup testGroup : TestGroup.values()) {
          // For example, a udid hashing into bucket 15 falls in 11-20 and gets
          // LARGE_NEXT_BUTTON_IN_TOPIC_PICKER.
          if (Bucket.isInBucket(210, userId, 100, testGroup.lowerBound, testGroup.upperBound)) {
            Experiments.addClientExperiment("210", String.valueOf(testGroup.groupId));
            return testGroup;
          }
        }
    }
    return null;
  }

  public static TestGroup getOverrideGroup() {
    if (FlipboardManager.instance.isDebug) {
      // The default "0" means no override; a non-numeric stored value makes parseInt throw
      // NumberFormatException.
      int groupId = Integer.parseInt(FlipboardManager.instance.preferences.getString("pref_key_first_launch_experiment_override", "0"));
      if (groupId != 0) {
        return TestGroup.fromGroupId(groupId);
      }
    }
    return null;
  }

  public static boolean shouldUseLargeNextButton() {
    // pickTestGroup runs even when an override exists, so the real group is still recorded as a
    // client experiment.
    TestGroup group = pickTestGroup();
    boolean result = (group != null)? group.useLargeNextButtonInTopicPicker : false;
    TestGroup override = getOverrideGroup();
    result = (override != null)? override.useLargeNextButtonInTopicPicker : result;
    return result;
  }
}
