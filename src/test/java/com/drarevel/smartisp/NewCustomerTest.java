/*
 * Tests of the new-line form AddNewAgent. Before each test the reseller signs in, the form opens,
 * and the test waits until the linScreen loading overlay is GONE (its pick lists have loaded),
 * then fills every text field. fillTheForm is static, so BranchesTest reuses it. The tests read
 * backEnd.newLines to check which ids the form sends for the chosen governorate, central,
 * provider, package and offer. They also cover the national ID length check and the form's
 * behaviour with no providers or a failed central list.
 */
package com.drarevel.smartisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import com.drarevel.smartisp.Activity.AddNewAgent;
import com.drarevel.smartisp.Activity.Home;
import com.drarevel.smartisp.stub.StartApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NewCustomerTest extends Screens {
    private AddNewAgent screen;

    @Before
    public void openWithPickLists() throws Exception {
        signIn();
        screen = Robolectric.buildActivity(AddNewAgent.class).setup().get();
        // Typing before the pick lists load could race the form's own setup, so the overlay is
        // awaited first.
        StartApp.until(() -> screen.findViewById(R.id.linScreen).getVisibility() == View.GONE);
        fillTheForm(screen);
    }

    static void fillTheForm(AddNewAgent screen) {
        // Pairs of view id and the text typed into it; the date uses day/month/year order.
        Object[][] fields = {{R.id.clientName, "Omar Said"}, {R.id.clientAddress, "12 Nile St, Fayoum"}, {R.id.clientNum, "084-5556677"},
                {R.id.numClient1, "01098765432"}, {R.id.clientemail, "omar@mail.example"}, {R.id.nationalClient, "29001011234567"},
                {R.id.nameownerclient, "Omar Said"}, {R.id.UCID, "U-5566"}, {R.id.date, "17/12/2026"}, {R.id.notesClient, "ground floor"}};
        for (Object[] field : fields)
            type(screen, (Integer) field[0], (String) field[1]);
    }

    @Test
    public void addsTheLineWithItsPicks() throws Exception {
        // Choosing the second governorate triggers a central list request, and the wait ends once
        // the central spinner shows "Nasr City".
        select(screen, R.id.spinner_gov_client, 1);
        StartApp.until(() -> ((Spinner) screen.findViewById(R.id.spinner_central)).getSelectedItem().equals("Nasr City"));
        assertEquals("Added successfully", clickForToast(screen, R.id.add_new_agent));
        follow(screen, Home.class);
        // The first line recorded by the stub carries the ids of every pick as strings.
        JSONObject line = backEnd.newLines.getJSONObject(0);
        assertEquals("084-5556677", line.getString("CustomerPhone"));
        assertEquals("2", line.getString("GovernorateId"));
        assertEquals("21", line.getString("CentralId"));
        assertEquals("1", line.getString("Ip_PackageId"));
        assertEquals("11", line.getString("PackageId"));
        assertEquals("101", line.getString("OfferId"));
        assertEquals("29001011234567", line.getString("NationalNumber"));
        assertEquals("17/12/2026", line.getString("ContractDate"));
    }

    @Test
    public void theFormOpensWithNoProvidersAndAFailedCentralListLetsItGo() throws Exception {
        // An empty provider list must still let the loading overlay go away.
        backEnd.replies.put("/api/Inquery.svc/ServiceProviders", new JSONObject("{\"State\": \"200\", \"ServiceProviders\": []}"));
        AddNewAgent form = Robolectric.buildActivity(AddNewAgent.class).setup().get();
        StartApp.until(() -> form.findViewById(R.id.linScreen).getVisibility() == View.GONE);
        assertEquals(View.GONE, form.findViewById(R.id.linScreen).getVisibility());
        // With the central list answering State "500", the form must still close its loading
        // dialog.
        backEnd.replies.put("/api/Inquery.svc/Centrals", new JSONObject().put("State", "500"));
        // The current dialog is remembered so the wait detects a newer one that has been
        // dismissed.
        Dialog before = ShadowDialog.getLatestDialog();
        select(form, R.id.spinner_gov_client, 1);
        StartApp.until(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aProviderWithoutOffersSendsNoOffer() throws Exception {
        select(screen, R.id.spinner_serviceProvider, 1);
        // A provider with no offers hides the offer spinner.
        assertEquals(View.GONE, screen.findViewById(R.id.spinner_offer).getVisibility());
        assertEquals("Added successfully", clickForToast(screen, R.id.add_new_agent));
        JSONObject line = backEnd.newLines.getJSONObject(0);
        assertEquals("2", line.getString("ServiceProviderId"));
        assertEquals("21", line.getString("PackageId"));
        // No OfferId key is sent at all, rather than an empty one.
        assertFalse(line.has("OfferId"));
    }

    @Test
    public void aNationalIdOtherThan14DigitsIsRefused() throws Exception {
        // Thirteen digits, one short of the required fourteen.
        type(screen, R.id.nationalClient, "2900101123456");
        assertEquals("The national ID must have 14 digits", clickForToast(screen, R.id.add_new_agent));
        // The refused form recorded no line on the stub.
        assertEquals(0, backEnd.newLines.length());
    }
}
