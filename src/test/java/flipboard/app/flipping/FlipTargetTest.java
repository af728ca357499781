package flipboard.app.flipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.app.FlipboardApplication;

@RunWith(RobolectricTestRunner.class)
public class FlipTargetTest {
    @Test
    public void onlyTheCurrentPageIsShown() {
        Context context = RuntimeEnvironment.getApplication();
        FlipTarget target = new FlipTarget(context, FlipboardApplication.instance.createPullRefreshConfig());
        View first = new View(context);
        View second = new View(context);
        target.appendFlippableView(first);
        target.appendFlippableView(second);

        target.setCurrentViewIndex(1);

        assertEquals(1, target.getCurrentViewIndex());
        assertFalse(FlipTarget.isFlippableViewVisible(first));
        assertTrue(FlipTarget.isFlippableViewVisible(second));
    }
}
