package valvanex.fortogocompany;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.ui.main.MainActivity;

/** Job 1: the launcher routes by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestApp.freshStart();
    }

    @Test
    public void noStoredSessionShowsLogin() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Login login = TestApp.follow(launcher);
        assertTrue(login.findViewById(R.id.BtnLogin).isShown());
    }
}
