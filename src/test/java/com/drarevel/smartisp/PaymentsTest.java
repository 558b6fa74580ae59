/*
 * Success paths for each paid service against the backEnd stub, always signed in as reseller 17,
 * whose balance starts at 1000.00. Each test walks from the enquiry screen to the pay screen and
 * checks the values shown. It then expects a "Payment done" toast and checks the balance left. The
 * static helpers stop at specific points so BranchesTest can reuse them for its failure cases.
 * These points are after sending the landline enquiry, after reaching a pay screen, and after the
 * gigabyte packages have loaded.
 */
package com.drarevel.smartisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.drarevel.smartisp.Activity.Add_Gigat.AddGigat;
import com.drarevel.smartisp.Activity.Mobile_Etislat.MobileEtislat;
import com.drarevel.smartisp.Activity.Mobile_Etislat.MobileEtislatPay;
import com.drarevel.smartisp.Activity.Option.Reports;
import com.drarevel.smartisp.Activity.Option.ResultReports;
import com.drarevel.smartisp.Activity.Performa.Performa;
import com.drarevel.smartisp.Activity.Performa.PerformaPay;
import com.drarevel.smartisp.Activity.Renew.Renew;
import com.drarevel.smartisp.Activity.Renew.RenewPay;
import com.drarevel.smartisp.Activity.TelephoneBill.TelephoneBill;
import com.drarevel.smartisp.Activity.TelephoneBill.TelephoneBillPay;
import com.drarevel.smartisp.Activity.UpgradDowngrad.UpgradeDowngrade;
import com.drarevel.smartisp.Activity.UpgradDowngrad.UpgradeStep1;
import com.drarevel.smartisp.Activity.UpgradDowngrad.UpgradeStep2;
import com.drarevel.smartisp.Activity.UpgradDowngrad.UpgradeStep3;
import com.drarevel.smartisp.stub.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class PaymentsTest extends Screens {

    @Before
    public void signedIn() {
        signIn();
    }

    /**
     * Does not wait for the reply, so a caller can follow the enquiry either to the pay screen or,
     * on a rejected session, to Login.
     */
    static TelephoneBill sendLandlineEnquiry() {
        TelephoneBill enquiry = open(TelephoneBill.class, "Landline bill");
        type(enquiry, R.id.gov_telBill, "084");
        type(enquiry, R.id.phone_teleBill, "1234567");
        enquiry.findViewById(R.id.enquiry_teleBill).performClick();
        return enquiry;
    }

    static TelephoneBillPay enquireLandlineBill() throws InterruptedException {
        return follow(sendLandlineEnquiry(), TelephoneBillPay.class);
    }

    /**
     * Takes the already-open Renew screen, so a caller can use that screen again after paying.
     */
    static RenewPay enquireRenewal(Renew enquiry) throws InterruptedException {
        type(enquiry, R.id.gov_renewBill, "084");
        type(enquiry, R.id.phone_renew, "1234567");
        enquiry.findViewById(R.id.enquiry_renewtBill).performClick();
        return follow(enquiry, RenewPay.class);
    }

    static AddGigat choosePackages() throws InterruptedException {
        AddGigat gigat = open(AddGigat.class, "Extra gigabytes");
        type(gigat, R.id.tel_gigat, "1234567");
        gigat.findViewById(R.id.btn_choose).performClick();
        // The package frame becomes visible only after the package list has loaded.
        StartApp.until(() -> gigat.findViewById(R.id.framAddGigat).getVisibility() == View.VISIBLE);
        return gigat;
    }

    @Test
    public void landlineBill() throws Exception {
        TelephoneBillPay pay = enquireLandlineBill();
        assertEquals("Ahmed Ali", text(pay, R.id.customerName_telephone));
        assertEquals("123.00", text(pay, R.id.totalAmount_tele));
        assertEquals("Payment done", clickForToast(pay, R.id.pay_teleBill));
        // 1000.00 − 123.00 = 877.00.
        assertEquals("877.00", backEnd.credit("17"));
    }

    @Test
    public void internetRenewal() throws Exception {
        Renew enquiry = open(Renew.class, "Internet renewal");
        RenewPay pay = enquireRenewal(enquiry);
        // the enquiry stays usable on the way back
        assertTrue(enquiry.findViewById(R.id.enquiry_renewtBill).isClickable() && enquiry.findViewById(R.id.phone_renew).isEnabled());
        assertEquals("2027-01-31", text(pay, R.id.endBill_renew));
        assertEquals("Payment done", clickForToast(pay, R.id.pay_renew));
        // 1000.00 − 850.00 leaves a renewal charge of 150.00.
        assertEquals("850.00", backEnd.credit("17"));
    }

    @Test
    public void etisalatMobileBill() throws Exception {
        MobileEtislat enquiry = open(MobileEtislat.class, "Etisalat mobile bill");
        type(enquiry, R.id.phone_etislat_mobile, "01012345678");
        enquiry.findViewById(R.id.enquiry_etislatMobileBill).performClick();
        MobileEtislatPay pay = follow(enquiry, MobileEtislatPay.class);
        assertEquals("85.00", text(pay, R.id.amount_MobileEtislat));
        assertEquals("Payment done", clickForToast(pay, R.id.pay_MobileEtislatBill));
        // 1000.00 − 85.00 = 915.00.
        assertEquals("915.00", backEnd.credit("17"));
    }

    @Test
    public void proformaInvoices() throws Exception {
        Performa enquiry = open(Performa.class, "Pro-forma invoices");
        type(enquiry, R.id.tel_performa, "1234567");
        enquiry.findViewById(R.id.btn_performa).performClick();
        PerformaPay pay = follow(enquiry, PerformaPay.class);
        RecyclerView list = pay.findViewById(R.id.recycle_performa);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("PF-1002", ((TextView) list.getChildAt(1).findViewById(R.id.number_performa)).getText().toString());
        assertEquals("Payment done", clickForToast(pay, R.id.pay_performa));
        // Both invoices are paid together: 1000.00 − 749.20 = 250.80 charged.
        assertEquals("749.20", backEnd.credit("17"));
    }

    @Test
    public void extraGigabytes() throws Exception {
        AddGigat gigat = choosePackages();
        assertEquals(View.VISIBLE, gigat.findViewById(R.id.spinner_type).getVisibility());
        select(gigat, R.id.spinner_type, 1);
        assertEquals("Payment done", clickForToast(gigat, R.id.btn_gigat));
        // Picking the second package type charges 55.00, leaving 945.00.
        assertEquals("945.00", backEnd.credit("17"));
    }

    @Test
    public void speedUpgrade() throws Exception {
        UpgradeDowngrade upgrade = open(UpgradeDowngrade.class, "Speed upgrade / downgrade");
        type(upgrade, R.id.tel_upgrade, "1234567");
        upgrade.findViewById(R.id.btn_step1_upgrade).performClick();
        UpgradeStep1 step1 = follow(upgrade, UpgradeStep1.class);
        RecyclerView promotions = step1.findViewById(R.id.recycle_step1);
        assertEquals(2, promotions.getAdapter().getItemCount());
        // Tapping the first promotion's arrow passes its key and value on to step 2.
        promotions.getChildAt(0).findViewById(R.id.img_next_step).performClick();
        UpgradeStep2 step2 = follow(step1, UpgradeStep2.class);
        assertEquals("Winter offer", text(step2, R.id.premotion_step2));
        StartApp.until(() -> step2.findViewById(R.id.layout_step2).getVisibility() == View.VISIBLE);
        select(step2, R.id.spiner_dur, 1);
        select(step2, R.id.spiner_limit, 1);
        step2.findViewById(R.id.details_step2).performClick();
        UpgradeStep3 step3 = follow(step2, UpgradeStep3.class);
        // Step 2's button must be clickable again once step 3 has opened.
        assertTrue(step2.findViewById(R.id.details_step2).isClickable());
        // 3 months x (30 Mbps at 200.00 + 250 GB at 25.00)
        assertEquals("675.00", text(step3, R.id.amount_upgrade));
        assertEquals("Payment done", clickForToast(step3, R.id.pay_upgrade));
        // 1000.00 − 675.00 = 325.00.
        assertEquals("325.00", backEnd.credit("17"));
    }

    @Test
    public void creditReportListsThePaymentsInItsRange() throws Exception {
        // One landline payment is made first, so today's report has exactly one row.
        clickForToast(enquireLandlineBill(), R.id.pay_teleBill);
        Reports reports = Robolectric.buildActivity(Reports.class).setup().get();
        LocalDate today = LocalDate.now();
        ResultReports result = report(reports, today, today);
        assertEquals("877.00", text(result, R.id.credit));
        RecyclerView rows = result.findViewById(R.id.recycleReports);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("Ahmed Ali", ((TextView) row.findViewById(R.id.notes_report)).getText().toString());
        // Tapping a row's notes expands its details.
        row.findViewById(R.id.notes_report).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.lin_data).getVisibility());

        // A range ending yesterday excludes today's payment, so the list is empty, and the report
        // button must be usable again.
        result = report(reports, today.minusYears(1), today.minusDays(1));
        assertEquals(0, ((RecyclerView) result.findViewById(R.id.recycleReports)).getAdapter().getItemCount());
        assertTrue(reports.findViewById(R.id.getReports).isClickable());
    }

    /**
     * DatePicker months are zero-based, hence getMonthValue() − 1; for example, March (3) is set
     * as 2.
     */
    private static ResultReports report(Reports reports, LocalDate from, LocalDate to) throws InterruptedException {
        ((DatePicker) reports.findViewById(R.id.datePicker_from)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        ((DatePicker) reports.findViewById(R.id.datePicker_to)).updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        reports.findViewById(R.id.getReports).performClick();
        return follow(reports, ResultReports.class);
    }
}
