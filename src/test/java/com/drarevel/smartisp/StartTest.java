/*
 * Covers what the app does at launch and on its home screen. launch() checks that the manifest's
 * launcher intent names Login, then builds Login from that intent. The sign-in tests enter
 * credentials that the back end seeds and check what Login stores, or that it refuses them;
 * signIn() from Screens skips straight to Home. The button test walks every Home button in turn.
 * The printer test stores a choice and reopens the setting screen to read it back.
 */
package com.drarevel.smartisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import com.drarevel.smartisp.Activity.AddNewAgent;
import com.drarevel.smartisp.Activity.Add_Gigat.AddGigat;
import com.drarevel.smartisp.Activity.Home;
import com.drarevel.smartisp.Activity.Login;
import com.drarevel.smartisp.Activity.Mobile_Etislat.MobileEtislat;
import com.drarevel.smartisp.Activity.Option.PrinterSetting;
import com.drarevel.smartisp.Activity.Option.Reports;
import com.drarevel.smartisp.Activity.Performa.Performa;
import com.drarevel.smartisp.Activity.Renew.Renew;
import com.drarevel.smartisp.Activity.TelephoneBill.TelephoneBill;
import com.drarevel.smartisp.Activity.UpgradDowngrad.UpgradeDowngrade;
import com.drarevel.smartisp.Utils.UserData;
import com.drarevel.smartisp.Utils.UserPrinter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends Screens {

    private static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails the test if the launcher activity is anything other than Login.
        assertEquals(Login.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Login.class, launcher).setup().get();
    }

    @Test
    public void signedOutStartsOnLoginAndSignsIn() throws Exception {
        Activity login = launch();
        // Signed out, Login stays open rather than passing straight on to Home.
        assertFalse(login.isFinishing());
        type(login, R.id.userName_login, "reseller");
        type(login, R.id.password_login, "secret");
        login.findViewById(R.id.btn_login).performClick();
        follow(login, Home.class);
        UserData user = new UserData(login);
        // The back end's sign-in reply carries these values, the same ones that Screens.signIn
        // stores.
        assertEquals("k-7f3a91", user.GetToken());
        assertEquals("17", user.GetResellerID());
        assertEquals("reseller", user.GetUserName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity login = launch();
        type(login, R.id.userName_login, "reseller");
        type(login, R.id.password_login, "guess");
        // The back end answers a bad password with State 500 and this message, which the app shows
        // as a toast.
        assertEquals("Wrong user name or password", clickForToast(login, R.id.btn_login));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new UserData(login).isLogIn());
    }

    @Test
    public void signedInGoesStraightHome() throws Exception {
        signIn();
        Activity login = launch();
        // Already signed in, Login finishes itself and goes on to Home.
        assertTrue(login.isFinishing());
        follow(login, Home.class);
    }

    @Test
    public void eachHomeButtonOpensItsScreenWithItsTitle() throws Exception {
        signIn();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Each row holds a button id, the screen it must open and the title that screen's toolbar
        // must show.
        Object[][] buttons = {
                {R.id.home_telephoneBill, TelephoneBill.class, "Landline bill"},
                {R.id.home_renew, Renew.class, "Internet renewal"},
                {R.id.home_mobileEtislat, MobileEtislat.class, "Etisalat mobile bill"},
                {R.id.home_performa, Performa.class, "Pro-forma invoices"},
                {R.id.home_addGigat, AddGigat.class, "Extra gigabytes"},
                {R.id.home_upgradeDowngrade, UpgradeDowngrade.class, "Speed upgrade / downgrade"},
                {R.id.home_addNewAgent, AddNewAgent.class, "Add a new customer"},
                {R.id.home_reports, Reports.class, "Credit report"},
                {R.id.home_printerSetting, PrinterSetting.class, "Printer settings"}};
        for (Object[] button : buttons) {
            // Home is reused for every row; follow consumes each started intent, so every click is
            // matched to its own screen.
            home.findViewById((Integer) button[0]).performClick();
            Activity screen = follow(home, ((Class<?>) button[1]).asSubclass(Activity.class));
            assertEquals(button[2], text(screen, R.id.textToolbar));
        }
    }

    @Test
    public void printerChoiceIsKept() {
        PrinterSetting setting = Robolectric.buildActivity(PrinterSetting.class).setup().get();
        // Bluetooth is the preselected printer when no choice has been stored.
        assertTrue(((RadioButton) setting.findViewById(R.id.bluetooth_printer)).isChecked());
        ((RadioButton) setting.findViewById(R.id.wirless_printer)).setChecked(true);
        setting.findViewById(R.id.done_choosePrinter).performClick();
        // The wireless radio is stored as "mobiWire", the built-in printer type that ReceiptTest
        // also uses.
        assertEquals("mobiWire", new UserPrinter(setting).getTypePrinter());
        // A freshly built screen must show the stored choice, not the Bluetooth default.
        setting = Robolectric.buildActivity(PrinterSetting.class).setup().get();
        assertTrue(((RadioButton) setting.findViewById(R.id.wirless_printer)).isChecked());
    }
}
