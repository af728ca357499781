package flipboard.app;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theManifestsApplicationStarts() {
        assertSame(RuntimeEnvironment.getApplication(), FlipboardApplication.instance);
    }
}
