/*
 * Gives each screen test its back end and the helpers that act on screens. @Before starts a
 * BackEnd and @After stops it, so no server state carries between tests. open and follow build
 * activities through Robolectric, and follow takes the intent that the previous screen started.
 * type, select and text reach views by id, and clickForToast clicks and reads the toast that
 * results.
 */
package com.drarevel.smartisp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarevel.smartisp.Utils.UserData;
import com.drarevel.smartisp.stub.BackEnd;
import com.drarevel.smartisp.stub.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the screens as a person would, against a fresh back-end stand-in for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    /**
     * Holds the current test's back end; a new one replaces it before every test.
     */
    protected BackEnd backEnd;

    @Before
    public void startBackEnd() throws Exception {
        backEnd = BackEnd.start();
    }

    @After
    public void stopBackEnd() {
        backEnd.stop();
    }

    // the seeded reseller "reseller" (id 17, credit 1000.00), as Login stores it
    protected static void signIn() {
        // Stores the token, reseller id and user name in that order; StartTest checks that a real
        // sign-in stores the same three values.
        new UserData(RuntimeEnvironment.getApplication()).CreateSharedPreference("k-7f3a91", "17", "reseller");
    }

    protected static <T extends Activity> T open(Class<T> screen, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("activityName", title);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and ready to click.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits for the screen that the activity starts, checks which it is, and opens it.
     */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        StartApp.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so another follow on the same
        // activity waits for a new start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void select(Activity screen, int id, int position) throws InterruptedException {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        StartApp.until(() -> true);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks and returns the first toast that follows.
     */
    protected static String clickForToast(Activity screen, int id) throws InterruptedException {
        // Clears earlier toasts, so the wait below only ends on a toast raised by this click.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        StartApp.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
