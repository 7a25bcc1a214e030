/*
 * Shows five member settings as switches, filled first from the Member stored locally under the
 * session's id and then refreshed by GetSettings from the server. The save button posts the
 * switches' current states, and EditSettings copies them into the local Member only when the
 * server answers success 1. Both inner tasks share the activity's member field and switches and
 * finish on the main thread, either by updating the switches or with a toast. Back closes the
 * drawer if it is open; otherwise it returns to HomeActivity.
 */
package pelvanix.com.karhbetna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mikepenz.materialdrawer.Drawer;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The member's settings as switches: shown from the local Member, refreshed from the server, and
 * saved to both. Values are "Yes"/"No".
 */
public class SettingsActivity extends ActionBarActivity {

    private Drawer result;
    private String id;
    /**
     * Null when no local record exists for id; updateUI, GetSettings and EditSettings each check
     * for that and then leave the local copy alone.
     */
    private Member member;
    private SwitchCompat notifMail, showPhone, offrerRide, receiveRatings, giveRatings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        SessionManger session = new SessionManger(this);
        // The logged-in member's id, sent with both the read and the edit requests and used to
        // look up the local Member.
        id = session.getUserDetails().get("id");
        result = new Darwer_karhebtna(this, session, toolbar).setDrawer();
        ImageView action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                result.openDrawer();
            }
        });

        notifMail = (SwitchCompat) findViewById(R.id.notifMail);
        showPhone = (SwitchCompat) findViewById(R.id.showPhone);
        offrerRide = (SwitchCompat) findViewById(R.id.offrerRide);
        receiveRatings = (SwitchCompat) findViewById(R.id.receiveRatings);
        giveRatings = (SwitchCompat) findViewById(R.id.giveRatings);
        member = Member.getMember(id);
        // Shows the stored values at once, so the screen is filled even offline; GetSettings may
        // overwrite them later.
        updateUI();

        if (new ConnectionDetector(this).isConnectingToInternet()) {
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("tag", AppConfig.getSettings));
            postParameters.add(new BasicNameValuePair("id", id));
            new GetSettings(postParameters).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();
        }

        // Sends one "Yes"/"No" parameter per switch through yesNo; nothing is sent when offline.
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(SettingsActivity.this).isConnectingToInternet()) {
                    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    postParameters.add(new BasicNameValuePair("tag", AppConfig.editSettings));
                    postParameters.add(new BasicNameValuePair("id", id));
                    postParameters.add(new BasicNameValuePair("eNotificationMail", yesNo(notifMail)));
                    postParameters.add(new BasicNameValuePair("eShowPhoneOnline", yesNo(showPhone)));
                    postParameters.add(new BasicNameValuePair("eOffrer_RidePost", yesNo(offrerRide)));
                    postParameters.add(new BasicNameValuePair("eReceiveRatingsPost", yesNo(receiveRatings)));
                    postParameters.add(new BasicNameValuePair("eGiveRatingsPost", yesNo(giveRatings)));
                    new EditSettings(postParameters).execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Example: a checked switch gives "Yes" and an unchecked one "No"; the same strings are stored
     * in Member.
     */
    private static String yesNo(SwitchCompat s) {
        return s.isChecked() ? "Yes" : "No";
    }

    private void updateUI() {
        if (member == null) return;
        // Any stored value other than exactly "Yes", including null or "yes", leaves the switch
        // off.
        notifMail.setChecked("Yes".equals(member.eNotificationMail));
        showPhone.setChecked("Yes".equals(member.eShowPhoneOnline));
        offrerRide.setChecked("Yes".equals(member.eOffrer_RidePost));
        receiveRatings.setChecked("Yes".equals(member.eReceiveRatingsPost));
        giveRatings.setChecked("Yes".equals(member.eGiveRatingsPost));
    }

    @Override
    public void onBackPressed() {
        if (result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            Intent i = new Intent(this, HomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing HomeActivity in the task and removes the
            // activities above it instead of stacking a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reads the settings from the server into the local Member, then shows them.
     */
    class GetSettings extends AsyncTask<Void, Void, Void> {
        ArrayList<NameValuePair> postParameters;

        public GetSettings(ArrayList<NameValuePair> postParameters) {
            this.postParameters = postParameters;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
            Log.d("Response settings: ", "> " + jsonStr);
            // With no local Member there is nothing to update, so the reply is not parsed and the
            // same message as for a missing reply is logged.
            if (jsonStr != null && member != null) {
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    // Only success 1 updates and saves the Member; any other value leaves the
                    // local settings unchanged.
                    if (jObj.getInt("success") == 1) {
                        member.eNotificationMail = jObj.getString("eNotificationMail");
                        member.eShowPhoneOnline = jObj.getString("eShowPhoneOnline");
                        member.eOffrer_RidePost = jObj.getString("eOffrer_RidePost");
                        member.eReceiveRatingsPost = jObj.getString("eReceiveRatingsPost");
                        member.eGiveRatingsPost = jObj.getString("eGiveRatingsPost");
                        member.save();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs whether or not the fetch worked, so after a failure the switches are reset to
            // the stored values, undoing any toggles made meanwhile.
            updateUI();
        }
    }

    /**
     * Saves the switches on the server and, once accepted, in the local Member.
     */
    class EditSettings extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        ArrayList<NameValuePair> postParameters;
        /**
         * Defaults to 0, so a missing or malformed reply is reported as a server problem.
         */
        private int success;

        public EditSettings(ArrayList<NameValuePair> postParameters) {
            this.postParameters = postParameters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SettingsActivity.this);
            pDialog.setTitle("chargement");
            pDialog.setMessage("Veuillez patienter...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
            Log.d("Response settings: ", "> " + jsonStr);
            if (jsonStr != null) {
                try {
                    success = new JSONObject(jsonStr).getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
            if (success == 1) {
                // The stored values are read from the switches as they are when the reply arrives,
                // not from the parameters that were sent.
                if (member != null) {
                    member.eNotificationMail = yesNo(notifMail);
                    member.eShowPhoneOnline = yesNo(showPhone);
                    member.eOffrer_RidePost = yesNo(offrerRide);
                    member.eReceiveRatingsPost = yesNo(receiveRatings);
                    member.eGiveRatingsPost = yesNo(giveRatings);
                    member.save();
                }
                Toast.makeText(getApplicationContext(), "Paramètres enregistrés", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "problème de connexion au serveur", Toast.LENGTH_LONG).show();
            }
        }
    }
}
