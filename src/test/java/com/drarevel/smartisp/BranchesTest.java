/*
 * Robolectric tests for the failure branches of the service screens. They cover too little credit,
 * empty or wrong-length input, replies the screens cannot read, no connectivity, a bill already
 * paid and a rejected session. They rely on the Screens helpers open, type, follow, clickForToast
 * and signIn, and on the backEnd stub, whose replies map keyed by request path overrides its
 * normal answers. Most cases check that nothing was charged or opened and that the pressed button
 * is clickable again. Some reuse the PaymentsTest and NewCustomerTest helpers to reach the right
 * screen.
 */
package com.drarevel.smartisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.drarevel.smartisp.Activity.AddNewAgent;
import com.drarevel.smartisp.Activity.Add_Gigat.AddGigat;
import com.drarevel.smartisp.Activity.Login;
import com.drarevel.smartisp.Activity.Mobile_Etislat.MobileEtislat;
import com.drarevel.smartisp.Activity.Mobile_Etislat.MobileEtislatPay;
import com.drarevel.smartisp.Activity.Performa.Performa;
import com.drarevel.smartisp.Activity.Renew.Renew;
import com.drarevel.smartisp.Activity.TelephoneBill.TelephoneBill;
import com.drarevel.smartisp.Activity.TelephoneBill.TelephoneBillPay;
import com.drarevel.smartisp.Activity.UpgradDowngrad.UpgradeStep2;
import com.drarevel.smartisp.Utils.UserData;
import com.drarevel.smartisp.stub.StartApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BranchesTest extends Screens {

    @Test
    public void notEnoughCreditChargesNothing() throws Exception {
        // A session for reseller "18" is written straight into UserData instead of through signIn,
        // so the credit checks below run against that reseller's balance.
        new UserData(RuntimeEnvironment.getApplication()).CreateSharedPreference("k-2c55e0", "18", "newcomer");
        MobileEtislat enquiry = open(MobileEtislat.class, "Etisalat mobile bill");
        type(enquiry, R.id.phone_etislat_mobile, "01012345678");
        enquiry.findViewById(R.id.enquiry_etislatMobileBill).performClick();
        MobileEtislatPay pay = follow(enquiry, MobileEtislatPay.class);
        // A refused payment must hand the pay button back, so the user can retry.
        assertEquals("Not enough credit", clickForToast(pay, R.id.pay_MobileEtislatBill));
        assertTrue(pay.findViewById(R.id.pay_MobileEtislatBill).isClickable());
        // The same reseller then tries to buy extra gigabytes through the shared helper.
        AddGigat gigat = PaymentsTest.choosePackages();
        assertEquals("Not enough credit", clickForToast(gigat, R.id.btn_gigat));
        // the packages were fetched for this number, which stays as it is
        assertFalse(gigat.findViewById(R.id.tel_gigat).isEnabled());
        // The balance is still 20.00 after both refusals, so neither attempt charged anything.
        assertEquals("20.00", backEnd.credit("18"));
    }

    @Test
    public void emptyFieldsAndWrongNumberLengthsSendNothing() throws Exception {
        signIn();
        TelephoneBill landline = open(TelephoneBill.class, "Landline bill");
        // Only the number is typed and the governorate code is empty, so the screen reports
        // missing fields.
        type(landline, R.id.phone_teleBill, "1234567");
        assertEquals("Please fill in all the fields", clickForToast(landline, R.id.enquiry_teleBill));
        type(landline, R.id.gov_telBill, "084");
        // With a code present, a nine-digit number is refused as the wrong length, while the
        // seven-digit "1234567" used elsewhere is accepted.
        type(landline, R.id.phone_teleBill, "123456789");
        assertEquals("Check the phone number", clickForToast(landline, R.id.enquiry_teleBill));
        MobileEtislat mobile = open(MobileEtislat.class, "Etisalat mobile bill");
        // Ten digits are refused; PaymentsTest shows an eleven-digit number going through.
        type(mobile, R.id.phone_etislat_mobile, "0101234567");
        assertEquals("Check the mobile number", clickForToast(mobile, R.id.enquiry_etislatMobileBill));
        // Neither screen started another activity, so no validation failure reached a result
        // screen.
        assertNull(shadowOf(landline).getNextStartedActivity());
        assertNull(shadowOf(mobile).getNextStartedActivity());
        // An empty Packages array leaves nothing to choose, so pressing buy reports missing fields
        // instead of sending a purchase.
        backEnd.replies.put("/api/Inquery.svc/GetExtaGigaPackages/84/1234567", new JSONObject().put("State", "200").put("Packages", new JSONArray()));
        assertEquals("Please fill in all the fields", clickForToast(PaymentsTest.choosePackages(), R.id.btn_gigat));
    }

    @Test
    public void anUnreadableReplyLeavesTheScreenUsable() throws Exception {
        signIn();
        // A reply holding only a Response/Message object, which the test expects the screens to
        // reject as unreadable.
        JSONObject success = new JSONObject().put("Response", new JSONObject().put("Message", "Success"));
        backEnd.replies.put("/Service/PendingDistrbutorInvoicesSvc.svc/GetInvoice", new JSONObject().put("Response", new JSONObject().put("Message", "success")));
        Performa performa = open(Performa.class, "Pro-forma invoices");
        type(performa, R.id.tel_performa, "1234567");
        // Performa gets a reply of the same shape and must show the generic error with its button
        // usable again.
        assertEquals("Something went wrong, try again", clickForToast(performa, R.id.btn_performa));
        assertTrue(performa.findViewById(R.id.btn_performa).isClickable());

        backEnd.replies.put("/Service/UpgradDowngradSvc.svc/GetStep2", success);
        Intent promotion = new Intent(RuntimeEnvironment.getApplication(), UpgradeStep2.class).putExtra("phoneStep1", "084-1234567")
                .putExtra("keyStep1", "5").putExtra("valueStep1", "Winter offer").putExtra("customerName", "Ahmed Ali");
        // Reset so the wait below sees only the toast raised by this screen's own load.
        ShadowToast.reset();
        UpgradeStep2 step2 = Robolectric.buildActivity(UpgradeStep2.class, promotion).setup().get();
        // UpgradeStep2 requests GetStep2 during setup, so the error arrives without any click.
        StartApp.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong, try again", ShadowToast.getTextOfLatestToast());
        // The progress bar must be hidden again after the failed load.
        assertEquals(View.GONE, step2.findViewById(R.id.progress_step2).getVisibility());

        // Removing the override lets GetStep2 load normally, so the options layout appears and
        // only the later GetStep3 call meets the bad reply.
        backEnd.replies.remove("/Service/UpgradDowngradSvc.svc/GetStep2");
        backEnd.replies.put("/Service/UpgradDowngradSvc.svc/GetStep3", success);
        UpgradeStep2 options = Robolectric.buildActivity(UpgradeStep2.class, promotion).setup().get();
        StartApp.until(() -> options.findViewById(R.id.layout_step2).getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong, try again", clickForToast(options, R.id.details_step2));
        assertTrue(options.findViewById(R.id.details_step2).isClickable());
    }

    @Test
    public void offlineSaysSoAndSendsNothing() throws Exception {
        // Built before signIn, so its onCreate finds no session and inflates the form. Built
        // afterwards, it would forward to Home and finish.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        signIn();
        TelephoneBillPay pay = PaymentsTest.enquireLandlineBill();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes AppStatus.isOnline return false.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("No internet connection", clickForToast(pay, R.id.pay_teleBill));
        // Reseller 17 still holds its starting 1000.00, so the offline pay sent nothing.
        assertEquals("1000.00", backEnd.credit("17"));
        type(login, R.id.userName_login, "reseller");
        type(login, R.id.password_login, "secret");
        assertEquals("No internet connection", clickForToast(login, R.id.btn_login));
        // The offline login started no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSettledBillIsNoLongerDue() throws Exception {
        signIn();
        Renew enquiry = open(Renew.class, "Internet renewal");
        // The renewal is paid first (its toast is ignored), so the second enquiry finds nothing
        // due.
        clickForToast(PaymentsTest.enquireRenewal(enquiry), R.id.pay_renew);
        // The back end's "No Invoice Due" message is shown and the enquiry button is handed back.
        assertEquals("No Invoice Due", clickForToast(enquiry, R.id.enquiry_renewtBill));
        assertTrue(enquiry.findViewById(R.id.enquiry_renewtBill).isClickable());
    }

    @Test
    public void anExpiredSessionSignsOutToLogin() throws Exception {
        // The test expects the back end to reject this stored key as an expired session.
        new UserData(RuntimeEnvironment.getApplication()).CreateSharedPreference("expired", "17", "reseller");
        TelephoneBill enquiry = PaymentsTest.sendLandlineEnquiry();
        follow(enquiry, Login.class);
        // Following the redirect to Login must also clear the stored session.
        assertFalse(new UserData(enquiry).isLogIn());

        new UserData(RuntimeEnvironment.getApplication()).CreateSharedPreference("expired", "17", "reseller");
        // The same rejection must sign the user out from the new-customer form.
        AddNewAgent agent = Robolectric.buildActivity(AddNewAgent.class).setup().get();
        NewCustomerTest.fillTheForm(agent);
        agent.findViewById(R.id.add_new_agent).performClick();
        follow(agent, Login.class);
        assertFalse(new UserData(agent).isLogIn());
    }
}
