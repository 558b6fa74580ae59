/*
 * Screen for registering a new customer line. onCreate binds the views, then starts three POST
 * lookups (governorates, IP packages, service providers) that fill spinners. Each list is kept
 * beside a same-ordered name list, so a spinner position maps straight to a model with getValue().
 * Picking a governorate starts a fourth lookup for centrals, and picking a provider rebuilds the
 * package and offer spinners from that provider's nested lists. Each selection stores its ID in a
 * field. The add button checks the form, then addNewAgent sends those IDs with the form text.
 */
package com.drarevel.smartisp.Activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.smartisp.Model.Gov;
import com.drarevel.smartisp.Model.SereviceProviders;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.AppStatus;
import com.drarevel.smartisp.Utils.CustomSpinnerAdapter;
import com.drarevel.smartisp.Utils.Progress;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAgent extends AppCompatActivity {

    Toolbar toolbar;
    TextView activityName;
    String txt_activityName;
    /**
     * Created at field-initialisation time, before onCreate runs, so loadLanguage can be called
     * before any view is inflated.
     */
    SharedLang sharedLang = new SharedLang(this);
    UserData userData;
    RequestQueue requestQueue;
    ProgressBar progressBarBtn, progressScreen;
    Progress progress;

    Spinner spinnerCentral, spinnerIPPackage, spinnerGov, spinnerServiceProviderID, spinnerPackage;
    EditText edit_name, edit_address, edit_num, edit_date, edit_UCID, edit_email, edit_num1, edit_owner, edit_national, edit_notes;
    Button btn_add;
    LinearLayout linScreen;

    /**
     * Name lists handed to CustomSpinnerAdapter; each is built in the same loop and order as its
     * model list below, which is what lets a spinner position index the model list directly.
     */
    ArrayList<String> arrayStringGov;
    ArrayList<String> arrayStringCentral;
    ArrayList<String> arrayStringIPPackage;
    ArrayList<String> arrayStringServiceproviderID;
    ArrayList<String> arrayStringPackage;
    ArrayList<String> arrayStringOffers;

    /**
     * Model lists looked up by spinner position in the selection listeners; each is replaced whole
     * when its response arrives, never appended to.
     */
    ArrayList<Gov> arrayListGov;
    ArrayList<Gov> arrayListCenrtralID;
    ArrayList<Gov> arrayListIPPackage;
    ArrayList<SereviceProviders> arrayListServiceProviderID;

    /**
     * Point at the currently selected provider's package and offer lists once a provider is
     * picked; while the provider response is parsed they are reused as scratch lists per provider.
     */
    ArrayList<Gov> arrayListPackage;
    ArrayList<Gov> arrayListOffers;

    Spinner spinnerOffer;

    /**
     * offerID starts as "" so the equals check in addNewAgent works before any provider is chosen.
     * The other IDs stay null until their spinner reports a selection.
     */
    String ServiceProviderID,GovID, centralID, IPPackageID, date, offerID = "", packageID;
    DatePickerDialog datePickerDialog;

    String vName, vAddress, vDate, vEmail, vNational, vNotes, vNum, vNum1, vOwner, vUCID;

    /**
     * Counts successful list loads; the loading overlay linScreen is hidden only when it equals 4,
     * i.e. after the governorate, central, IP package and provider responses have each succeeded
     * once.
     */
    int countShow = 0;

    TextView textViewOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and init so the language set up here is in place before views
        // are inflated and before assign reads the language code.
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_add_new_agent);
        init();
        onClick();
    }

    /**
     * Binds every view before assign runs, because assign and the listeners in onClick use these
     * fields right away.
     */
    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        spinnerGov    = findViewById(R.id.spinner_gov_client);
        spinnerCentral = findViewById(R.id.spinner_central);
        spinnerIPPackage = findViewById(R.id.bakaIP);
        spinnerServiceProviderID = findViewById(R.id.spinner_serviceProvider);
        edit_name = findViewById(R.id.clientName);
        edit_address = findViewById(R.id.clientAddress);
        edit_num = findViewById(R.id.clientNum);
        edit_date = findViewById(R.id.date);
        edit_UCID = findViewById(R.id.UCID);
        edit_email = findViewById(R.id.clientemail);
        edit_national = findViewById(R.id.nationalClient);
        edit_notes = findViewById(R.id.notesClient);
        edit_num1 = findViewById(R.id.numClient1);
        edit_owner = findViewById(R.id.nameownerclient);
        btn_add = findViewById(R.id.add_new_agent);
        progressBarBtn = findViewById(R.id.progress_add_new_agent);
        linScreen = findViewById(R.id.linScreen);
        progressScreen = findViewById(R.id.progresScreen);
        spinnerPackage = findViewById(R.id.spinner_baka);
        spinnerOffer = findViewById(R.id.spinner_offer);



        textViewOffer = findViewById(R.id.textOffer);

        // Called last so the network callbacks, which touch the spinners and linScreen, never find
        // an unbound view.
        assign();
    }

    /**
     * Builds the helpers the fetches need (Progress, UserData, the Volley queue) before starting
     * them; getCentralID is not started here because it needs a governorate ID.
     */
    private void assign() {
        progress = new Progress(this);
        txt_activityName = getResources().getString(R.string.addNewAgent);
        activityName.setText(txt_activityName);
        userData = new UserData(this);
        requestQueue = Volley.newRequestQueue(this);

        //change direction of icon toolbar
        if (sharedLang.getLangaugeCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        else
            toolbar.setNavigationIcon(R.drawable.left_arrow);

        // The three lookups run in parallel and may finish in any order; only the counter, not
        // call order, decides when the overlay hides.
        getGov();
        getIPPackage();


        getServiceProviderID();

    }

    /**
     * Wires all listeners. The spinner listeners assume their model lists are already filled,
     * which holds because a spinner has no items until its adapter is set in a response handler.
     */
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to Home with CLEAR_TOP and CLEAR_TASK flags, so this screen is not kept
                // behind it.
                Intent intent = new Intent(AddNewAgent.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Also fires for the first item once the governorate adapter is set, which is how the
        // first central lookup, and so the fourth counter step, gets started without user action.
        spinnerGov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is valid here because arrayListGov and arrayStringGov were filled in
                // the same loop.
                GovID = arrayListGov.get(i).getValue();
                getCentralID(GovID, true);
                Log.d("** govID", GovID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // centralID follows the latest central list; a new governorate replaces that list and
        // adapter, and the selection then reported sets centralID again.
        spinnerCentral.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                centralID = arrayListCenrtralID.get(i).getValue();
                Log.d("** centralId", centralID);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerIPPackage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                IPPackageID = arrayListIPPackage.get(i).getValue();
                Log.d("** IP Package", IPPackageID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Each provider carries its own package and offer lists, so this listener swaps both
        // dependent spinners whenever the provider changes.
        spinnerServiceProviderID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ServiceProviderID = arrayListServiceProviderID.get(i).getValue();
                Log.d("** service provide", ServiceProviderID);
                // The shared fields are pointed at this provider's lists so the package and offer
                // listeners index the same lists their spinners show.
                ArrayList<Gov> arrayPackage = arrayListServiceProviderID.get(i).getListPackages();
                ArrayList<Gov> arrayOffers = arrayListServiceProviderID.get(i).getListOffers();
                arrayListOffers = arrayOffers;
                arrayListPackage = arrayPackage;

                arrayStringOffers = new ArrayList<>();
                // A provider with no offers hides the offer label and spinner and clears offerID,
                // so addNewAgent leaves OfferId out; the old offer adapter is left in place but
                // hidden.
                if (arrayOffers.size() == 0){
                    textViewOffer.setVisibility(View.GONE);
                    spinnerOffer.setVisibility(View.GONE);
                    // Reset here because a previous provider's offer may have set offerID.
                    offerID = "";
                }else {
                    textViewOffer.setVisibility(View.VISIBLE);
                    spinnerOffer.setVisibility(View.VISIBLE);
                    for (int j = 0; j < arrayOffers.size(); j++){
                        arrayStringOffers.add(arrayOffers.get(j).getName());
                    }
                    CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(AddNewAgent.this, arrayStringOffers);
                    spinnerOffer.setAdapter(customSpinnerAdapter);
                }

                // Packages are always rebuilt, even when empty, so the package spinner never shows
                // another provider's entries.
                arrayStringPackage = new ArrayList<>();
                for (int j = 0; j < arrayPackage.size(); j++) {
                    arrayStringPackage.add(arrayPackage.get(j).getName());

                }
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(AddNewAgent.this, arrayStringPackage);
                spinnerPackage.setAdapter(customSpinnerAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerOffer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes arrayListOffers, which the provider listener set to the same list the
                // offer adapter was built from.
                offerID = arrayListOffers.get(i).getValue();
                Log.d("** offer id", offerID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerPackage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // packageID stays null if the chosen provider has no packages, since no selection
                // is then reported.
                packageID = arrayListPackage.get(i).getValue();
                Log.d("** package id", packageID);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        edit_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, taken from a fresh Calendar on every tap.
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(AddNewAgent.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        // DatePicker months are zero-based, hence +1; no zero padding is added, so
                        // day 5 with selectedMonth 2 shows "5/3/" then the year. addNewAgent later
                        // sends this EditText text, not the date field.
                        edit_date.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                        date = selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear;
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        // Checks run in this order: connectivity first, so offline users get only the internet
        // message even with empty fields; then that no field is empty; then the national number
        // length.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field, notes included, must be non-empty; validate only tests length, so a
                // field holding just spaces passes.
                boolean validate = validate(new EditText[]{edit_num, edit_address, edit_email, edit_name, edit_date
                        , edit_national, edit_UCID, edit_num1, edit_owner, edit_notes});
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!validate) {
                        Toast.makeText(AddNewAgent.this, getResources().getString(R.string.fill_all_data), Toast.LENGTH_LONG).show();
                    } else if (edit_national.getText().toString().length() != 14) {
                        Toast.makeText(AddNewAgent.this, getResources().getString(R.string.confirmID), Toast.LENGTH_SHORT).show();
                    } else {
                        // Disables the button and shows both progress indicators before the
                        // request, so a second tap cannot send the form twice; the response and
                        // error handlers in addNewAgent undo this.
                        btn_add.setClickable(false);
                        btn_add.setText("");
                        progressBarBtn.setVisibility(View.VISIBLE);
                        progress.ShowProgressDialog(false);
                        addNewAgent();
                    }
                } else {
                    Toast.makeText(AddNewAgent.this, getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Loads the governorate list. The body has the same three keys as the other lookups: the
     * string "true" for the mobile flag, the stored token and the reseller ID.
     */
    private void getGov() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException while building the body is only printed; the request is still sent
            // with whatever keys were added.
            jsonObject.put("IsRequestFromMobile", "true");
            jsonObject.put("Secretkey", userData.GetToken());
            jsonObject.put("ResellerId", userData.GetResellerID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same JSON object serves as request body and expected reply type; the reply's "State"
        // is a string code, not the HTTP status.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://isp-portal.example/api/Inquery.svc/Governorates", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** repsponse gov", response.toString());
                try {
                    String state = response.getString("State");
                    // Any State other than "200" leaves the spinner empty and the counter
                    // unchanged, so the overlay stays up.
                    if (state.equals("200")) {
                        JSONArray jsonArray = response.getJSONArray("Governorates");
                        // Both lists are made new here rather than cleared, so a listener never
                        // sees a half-filled list.
                        arrayListGov = new ArrayList<>(jsonArray.length());
                        arrayStringGov = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gov gov = new Gov();
                            JSONObject object = jsonArray.getJSONObject(i);
                            gov.setName(object.getString("Name"));
                            gov.setValue(object.getString("Value"));
                            arrayListGov.add(gov);
                            arrayStringGov.add(object.getString("Name"));
                        }

                        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(AddNewAgent.this, arrayStringGov);
                        spinnerGov.setAdapter(customSpinnerAdapter);

                        // Reached only after the adapter is set, so the overlay never hides over
                        // an empty governorate spinner.
                        countShow++;
                        if (countShow == 4) {
                            linScreen.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Log.e("** err json", ex.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err gov", error.toString());
                // getClass().equals matches the exact class only; a subclass of TimeoutError or
                // ServerError falls through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(AddNewAgent.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(AddNewAgent.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(AddNewAgent.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }

        });
        requestQueue.add(request);
    }

    /**
     * showDialog controls the blocking dialog. When it was true the dialog is hidden after any
     * reply or failure.
     */
    private void getCentralID(final String govID, boolean showDialog) {
        // send true if show dialog and send fasle if not show dialog
        if (showDialog)
            progress.ShowProgressDialog(true);

        // Same credential keys as getGov plus GovernorateId, which picks the centrals to return.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("IsRequestFromMobile", "true");
            jsonObject.put("Secretkey", userData.GetToken());
            jsonObject.put("ResellerId", userData.GetResellerID());
            // govID comes from the governorate model at the selected position, so the centrals
            // match what the user sees.
            jsonObject.put("GovernorateId", govID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs again on every governorate selection; each success replaces the central list and
        // adapter.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://isp-portal.example/api/Inquery.svc/Centrals", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** repsponse centralID", response.toString());
                try {
                    String state = response.getString("State");
                    if (state.equals("200")) {
                        JSONArray jsonArray = response.getJSONArray("Centrals");
                        // Replacing the list keeps positions aligned with the new adapter, since
                        // spinnerCentral is re-adapted in the same step.
                        arrayListCenrtralID = new ArrayList<>(jsonArray.length());
                        arrayStringCentral = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gov gov = new Gov();
                            JSONObject object = jsonArray.getJSONObject(i);
                            gov.setName(object.getString("Name"));
                            gov.setValue(object.getString("Value"));
                            arrayListCenrtralID.add(gov);
                            arrayStringCentral.add(object.getString("Name"));
                        }
                        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(AddNewAgent.this, arrayStringCentral);
                        spinnerCentral.setAdapter(customSpinnerAdapter);
                        // This handler runs on every governorate change, so the counter can pass
                        // 4; the overlay check compares for equality, so only the step that lands
                        // on exactly 4 hides it.
                        countShow++;
                        if (countShow == 4) {
                            linScreen.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Log.e("** err json", ex.toString());
                }
                // Placed after the try so the dialog is closed both on a parsed reply and after a
                // JSON parse failure.
                if (showDialog)
                    progress.HideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; with no central list, centralID keeps its previous
                // value or stays null.
                if (showDialog)
                    progress.HideProgressDialog();
                Log.e("** err centralID", error.toString());
            }
        });
        requestQueue.add(request);
    }

    /**
     * Loads the IP package list in the same way as getGov, using the "Packages" array of the
     * reply.
     */
    private void getIPPackage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("IsRequestFromMobile", "true");
            jsonObject.put("Secretkey", userData.GetToken());
            jsonObject.put("ResellerId", userData.GetResellerID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each name and value becomes a Gov entry; the IP package spinner uses the same model type
        // as governorates.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://isp-portal.example/api/Inquery.svc/IP_Packages", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** repsponse IP package", response.toString());
                try {
                    String state = response.getString("State");
                    if (state.equals("200")) {
                        JSONArray jsonArray = response.getJSONArray("Packages");
                        arrayListIPPackage = new ArrayList<>(jsonArray.length());
                        arrayStringIPPackage = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gov gov = new Gov();
                            JSONObject object = jsonArray.getJSONObject(i);
                            gov.setName(object.getString("Name"));
                            gov.setValue(object.getString("Value"));
                            arrayListIPPackage.add(gov);
                            arrayStringIPPackage.add(object.getString("Name"));
                        }

                        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(AddNewAgent.this, arrayStringIPPackage);
                        spinnerIPPackage.setAdapter(customSpinnerAdapter);
                        // The IP package list is loaded once, so this handler adds one to the
                        // counter per screen load.
                        countShow++;
                        if (countShow == 4) {
                            linScreen.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Log.e("** err json", ex.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // No toast and no counter step on failure, so linScreen stays visible if this
                // lookup fails.
                Log.e("** err IP package", error.toString());
            }
        });
        requestQueue.add(request);
    }

    /**
     * Loads providers, each with nested "Packages" and "Offers" arrays that become that provider's
     * own lists.
     */
    private void getServiceProviderID() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("IsRequestFromMobile", "true");
            jsonObject.put("Secretkey", userData.GetToken());
            jsonObject.put("ResellerId", userData.GetResellerID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("** url ser", "https://isp-portal.example/api/Inquery.svc/ServiceProviders");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://isp-portal.example/api/Inquery.svc/ServiceProviders", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** res service provider", response.toString());
                try {
                    String state = response.getString("State");
                    if (state.equals("200")) {
                        JSONArray jsonArray = response.getJSONArray("ServiceProviders");
                        // Each list is sized to the reply; the model and name lists fill in step
                        // so positions match.
                        arrayListServiceProviderID = new ArrayList<>(jsonArray.length());
                        arrayStringServiceproviderID = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SereviceProviders sereviceProviders = new SereviceProviders();
                            JSONObject object = jsonArray.getJSONObject(i);
                            // getJSONArray throws if either key is missing, which stops the whole
                            // parse: no adapter is set and the counter does not advance.
                            JSONArray jsonArrayPackage = object.getJSONArray("Packages");
                            JSONArray jsonArrayOffers = object.getJSONArray("Offers");

                            Log.e("** json arr package", jsonArrayPackage.toString());



                            // New lists per provider are needed because each SereviceProviders
                            // keeps the list it is given; reusing one list would merge every
                            // provider's items.
                            arrayListPackage = new ArrayList<Gov>();
                            arrayListOffers = new ArrayList<Gov>();

                            for (int j = 0; j < jsonArrayOffers.length(); j++){
                                Gov gov = new Gov();
                                JSONObject jsonitemPackage = (JSONObject) jsonArrayOffers.get(j);
                                gov.setName(jsonitemPackage.getString("Name"));
                                gov.setValue(jsonitemPackage.getString("Value"));
                                arrayListOffers.add(gov);
                            }

                            for (int j = 0; j < jsonArrayPackage.length(); j++) {
                                Gov gov = new Gov();
                                JSONObject jsonitemPackage = (JSONObject) jsonArrayPackage.get(j);
                                gov.setName(jsonitemPackage.getString("Name"));
                                gov.setValue(jsonitemPackage.getString("Value"));
                                arrayListPackage.add(gov);

                            }
                            // After the loop the shared fields point at the last provider's lists
                            // until the provider listener reassigns them.
                            sereviceProviders.setListOffers(arrayListOffers);
                            sereviceProviders.setListPackages(arrayListPackage);


                            sereviceProviders.setName(object.getString("Name"));
                            sereviceProviders.setValue(object.getString("Value"));
                            arrayListServiceProviderID.add(sereviceProviders);
                            arrayStringServiceproviderID.add(object.getString("Name"));
                        }

                        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(AddNewAgent.this, arrayStringServiceproviderID);
                        spinnerServiceProviderID.setAdapter(customSpinnerAdapter);
                        // Counts once per response, however many providers the list holds.
                        countShow++;
                        if (countShow == 4) {
                            linScreen.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Log.e("** err json", ex.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err service provider", error.toString());
            }
        });
        requestQueue.add(request);
        // Sets a 20-second socket timeout (20000 ms) with a zero backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));

    }

    /**
     * Copies the current text of every form field into the v* fields that addNewAgent places in
     * the request.
     */
    private void getData() {
        vName = edit_name.getText().toString();
        vAddress = edit_address.getText().toString();
        vDate = edit_date.getText().toString();
        vEmail = edit_email.getText().toString();
        vNational = edit_national.getText().toString();
        vNotes = edit_notes.getText().toString();
        vNum = edit_num.getText().toString();
        vNum1 = edit_num1.getText().toString();
        vUCID = edit_UCID.getText().toString();
        vOwner = edit_owner.getText().toString();
    }

    /**
     * Sends the form. The nested LineInformation object holds the customer fields and selected
     * IDs; the outer object adds the same credential keys as the lookups.
     */
    private void addNewAgent() {
        // Must run first, because the v* fields are read right below and hold only what getData
        // last copied.
        getData();
        JSONObject jsonObjectLine = new JSONObject();
        try {
            jsonObjectLine.put("CentralId", centralID);
            jsonObjectLine.put("ContractDate", vDate);
            jsonObjectLine.put("CustomerAddress", vAddress);
            jsonObjectLine.put("CustomerName", vName);
            jsonObjectLine.put("CustomerPhone", vNum);
            jsonObjectLine.put("EmailAddress", vEmail);
            jsonObjectLine.put("GovernorateId", GovID);
            jsonObjectLine.put("Ip_PackageId", IPPackageID);
            jsonObjectLine.put("Mobile", vNum1);
            jsonObjectLine.put("NameOflineOwner", vOwner);
            jsonObjectLine.put("NationalNumber", vNational);
            jsonObjectLine.put("Notes", vNotes);
            // OfferId is sent only when a provider with offers was selected; otherwise the key is
            // left out.
            if (!offerID.equals(""))
                jsonObjectLine.put("OfferId", offerID);
            // Android's JSONObject.put removes the key for a null value, so an ID whose spinner
            // never reported a selection is left out of the request.
            jsonObjectLine.put("PackageId", packageID);
            jsonObjectLine.put("ServiceProviderId", ServiceProviderID);
            jsonObjectLine.put("UCID", vUCID);
            // Both attachment keys are always sent as empty strings.
            jsonObjectLine.put("FirstAttachment", "");
            jsonObjectLine.put("SecondAttachment", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The line object is nested whole under LineInformation, beside the mobile flag, token and
        // reseller ID.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("LineInformation", jsonObjectLine);
            jsonObject.put("IsRequestFromMobile", "true");
            jsonObject.put("Secretkey", userData.GetToken());
            jsonObject.put("ResellerId", userData.GetResellerID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // only the line information is logged, the request also carries the secret key
        Log.e("** json object", jsonObjectLine.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://isp-portal.example/api/NewCustomer.svc/Add", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response add", response.toString());

                try {
                    // Only three State codes are handled; any other value only restores the button
                    // and progress views below.
                    String state = response.getString("State");
                    if (state.equals("200")) {
                        Toast.makeText(AddNewAgent.this, getResources().getString(R.string.donesuccess), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(AddNewAgent.this, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (state.equals("503")) {
                        // State "503" clears the stored user data and opens Login in a new,
                        // cleared task.
                        userData.LogOut();
                        Intent intent = new Intent(AddNewAgent.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (state.equals("500")) {
                        // For "500" the reply's own Message text is shown; if Message is missing,
                        // getString throws and the catch branch runs.
                        Toast.makeText(AddNewAgent.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btn_add.setClickable(true);
                    btn_add.setText(getResources().getString(R.string.add));
                    progressBarBtn.setVisibility(View.GONE);
                    progress.HideProgressDialog();
                    Log.e("** err json add", e.toString());
                }
                // Runs after every parsed reply, including success, so the button and progress
                // views are restored even when another screen has just been started.
                btn_add.setClickable(true);
                btn_add.setText(getResources().getString(R.string.add));
                progressBarBtn.setVisibility(View.GONE);
                progress.HideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The UI is restored before the toast so the user can retry at once after a
                // failure.
                btn_add.setClickable(true);
                btn_add.setText(getResources().getString(R.string.add));
                progressBarBtn.setVisibility(View.GONE);
                progress.HideProgressDialog();
                Log.e("** err add", error.toString());
                // Same exact-class check as in getGov: only TimeoutError and ServerError get their
                // own messages.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(AddNewAgent.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(AddNewAgent.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(AddNewAgent.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(request);
        // Sets a 30-second socket timeout (30000 ms) with a zero backoff multiplier for the add
        // request.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
    }

    /**
     * Returns false at the first field with empty text and true when all have text; an empty array
     * returns true.
     */
    private boolean validate(EditText[] fields) {
        for (int i = 0; i < fields.length; i++) {
            EditText currentField = fields[i];
            // Only zero-length text counts as empty, so whitespace-only input is treated as
            // filled.
            if (currentField.getText().toString().length() <= 0) {
                return false;
            }
        }
        return true;
    }

}
