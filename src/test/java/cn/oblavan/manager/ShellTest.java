/*
 * Robolectric tests of signing in and of the main screen's three tabs, built on TestSupport
 * helpers that drive the login screen, start activities and click views. The login test first
 * tries a wrong password. It checks that no user is stored and that emoji input is rejected, then
 * signs in with the right password so a user is stored and MainActivity is the next activity
 * started. The tab test logs in, starts MainActivity, clicks through the tabs, then rebuilds the
 * activity from a saved bundle to check which tab is restored.
 */
package cn.oblavan.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.oblavan.manager.act.LoginActivity;
import cn.oblavan.manager.adapters.FragmentAdapter;
import cn.oblavan.manager.fragments.BoardFragment;
import cn.oblavan.manager.fragments.DataFragment;
import cn.oblavan.manager.fragments.MenuFragment;
import cn.oblavan.manager.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /** Job 1: a wrong password shows the server's message and stays; the right one opens MainActivity. */
    @Test
    public void loginChecksPasswordThenOpensMain() {
        // The server rejects the password. Its message shows as a toast, and the activity keeps
        // running.
        LoginActivity wrong = TestSupport.login("manager", "wrong1");
        assertFalse(wrong.isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(UserUtil.getUser(wrong));
        ((EditText) wrong.findViewById(R.id.etUserName)).append("😀");
        // Appending an emoji leaves the field at its previous text.
        assertEquals("the emoji is rolled back", "manager", TestSupport.text(wrong, R.id.etUserName));
        assertEquals("wrong1", TestSupport.text(wrong, R.id.etPassword));
        ((EditText) wrong.findViewById(R.id.etPassword)).append("!😀");
        assertEquals("wrong1", TestSupport.text(wrong, R.id.etPassword));

        // Called with no arguments, login uses the correct credentials.
        LoginActivity login = TestSupport.login();
        assertNotNull(UserUtil.getUser(login));
        // nextStarted returns the intent the login screen launched.
        Intent next = TestSupport.nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Job 8: the launcher opens on the board tab and switches to data and menu; restored on the menu tab, that is the current one. */
    @Test
    public void mainSwitchesBetweenItsThreeTabs() {
        TestSupport.login();
        MainActivity main = TestSupport.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The board tab is the one visible at start.
        assertTrue(visible(main) instanceof BoardFragment);
        TestSupport.click(main.findViewById(R.id.rb_data));
        assertTrue(visible(main) instanceof DataFragment);
        TestSupport.click(main.findViewById(R.id.rb_menu));
        assertTrue(visible(main) instanceof MenuFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_menu)).isChecked());

        Bundle saved = new Bundle();
        // Key current with value 2 marks the third tab, menu, as the saved position.
        saved.putInt("current", 2);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(saved).get();
        // fragmentAdapter is a private field, so it is read by reflection.
        FragmentAdapter tabs = ReflectionHelpers.getField(restored, "fragmentAdapter");
        assertTrue("the tab a pick pauses", tabs.getCurrentFragment() instanceof MenuFragment);
    }

    /**
     * Returns the first visible fragment in the manager's list, or null when none is visible.
     */
    private static Fragment visible(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
