/*
 * Shows one booking request and lets the user accept or refuse it. onCreate reads the booking and
 * notification ids from the intent and posts a notification update. When the device is online it
 * then fetches the booking with findBooking, and updateUI fills the views from the booking's
 * fields. Accepting or refusing posts the booking id to AppConfig.URL through an inner AsyncTask
 * and closes the screen at once, so those tasks finish after the activity is gone.
 */
package pelvanix.com.karhbetna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Parser.findBooking;
import pelvanix.com.karhbetna.Parser.updateNotif;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Booking_Activity extends ActionBarActivity {
    private TextView name;
    private ImageView image;
    private String id;
    private ImageView action;
    private TextView time;
    private TextView place;
    private TextView date;
    /**
     * Intent extra key for the booking id; like KEY_Notif below, it is matched exactly, so callers
     * should pass these constants rather than retyping the strings.
     */
    public static String KEY_BOOKING = "booking";
    private ConnectionDetector connectionDetector;
    private String idNotif;
    public static String KEY_Notif = " notif";
    private TextView nbr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with them; a missing key only yields a null id.
        id = getIntent().getExtras().getString(KEY_BOOKING);
        idNotif = getIntent().getExtras().getString(KEY_Notif);


        action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The notification update is sent on every open, without the connectivity check the
        // booking fetch gets below.
        ArrayList<NameValuePair> postParametersNotif = new ArrayList<NameValuePair>();
        postParametersNotif.add(new BasicNameValuePair("tag", AppConfig.updateNotif));
        postParametersNotif.add(new BasicNameValuePair("id", idNotif));
        new updateNotif(postParametersNotif).execute();
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("tag", AppConfig.getBooking));
        postParameters.add(new BasicNameValuePair("iBookingId", id));

        connectionDetector = new ConnectionDetector(this);
        Boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
        // The fetch starts before the views are looked up further down, but AsyncTask delivers its
        // main-thread callbacks only after onCreate returns, so the fields are set by then.
        // Offline, nothing fills the views and they keep their layout defaults.
        if (is_connectingToInternet)
            new findBooking(this, postParameters, id).execute();
        else
            Toast.makeText(getApplicationContext(), "Verifiez votre connexion!", Toast.LENGTH_LONG).show();


        name = (TextView) findViewById(R.id.name);
        image = (ImageView) findViewById(R.id.profile_image);
        time = (TextView) findViewById(R.id.time);
        place = (TextView) findViewById(R.id.place);
        date = (TextView) findViewById(R.id.date);
        nbr = (TextView) findViewById(R.id.nbr);

        findViewById(R.id.accepter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("tag", AppConfig.accepterBooking));
                postParameters.add(new BasicNameValuePair("idbooking", id));
                // The task outlives this screen. Its onPostExecute still opens Activity_mesTrajet
                // (or shows why the acceptance failed) after finish() has run.
                new AccepterBooking( postParameters).execute();
                finish();
            }
        });
        // Refusal is fire and forget: AnnulerBooking only logs the reply, so the user gets neither
        // confirmation nor error.
        findViewById(R.id.refuser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("tag", AppConfig.annulerBooking));
                postParameters.add(new BasicNameValuePair("idbooking", id));
                new AnnulerBooking(postParameters).execute();
                finish();
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish(); // finish activity
    }

    /**
     * seats must parse as an integer, or parseInt throws. With "3" the text reads "3 places", and
     * with "1" it reads "une place". timeTxt "08:30:00" is shown as "08:30", and datetime parts a-b-c
     * are shown as c-b-a.
     */
    public void updateUI(String nameTxt, String placeTxt, String url, String seats, String datetime,
            String timeTxt) {
        if (Integer.parseInt(seats) > 1)
            nbr.setText("souhaite réserver " + seats + " places dans votre trajet");
        else
            nbr.setText("souhaite réserver une place dans votre trajet");
        name.setText(nameTxt);
        place.setText(placeTxt);
        // Picasso loads the image off the main thread and sets it on the view when it arrives, so
        // the picture can appear after the texts.
        Picasso.with(this).load(url).into(image);
        String[] stime = timeTxt.split(":");
        time.setText(stime[0] + ":" + stime[1]);
        String[] dateS = datetime.split("-");
        date.setText(dateS[2] + "-" + dateS[1] + "-" + dateS[0]);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Posts the acceptance. errorMsg is the only signal from doInBackground to onPostExecute, and
     * AsyncTask makes the background write visible on the main thread.
     */
    class AccepterBooking extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        ArrayList<NameValuePair> postParameters;
        /**
         * Starts as the connection-failure text; doInBackground replaces it with the server's
         * message, or with null once a booking parses.
         */
        private String errorMsg = "problème de connexion au serveur";

        public AccepterBooking(ArrayList<NameValuePair> postParameters) {
            this.postParameters = postParameters;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);


            Log.d("Response accepter: ", "> " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // optString keeps the current text when the reply has no "message" field. A
                    // reply with no "booking" array then throws in getJSONArray and skips to the
                    // catch, so errorMsg keeps whichever text it holds.
                    errorMsg = jsonObj.optString("message", errorMsg);

                    // Getting JSON Array node
                    JSONArray bokArr = jsonObj.getJSONArray("booking");
                    Booking b = new Booking();
                    // getJSONObject(0) throws JSONException on an empty array (a refusal). The
                    // catch below handles it and errorMsg stays set.
                    b.parseBooking(bokArr.getJSONObject(0));
                    errorMsg = null;


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // With no reply at all, errorMsg keeps its initial connection text and the user
                // sees that toast.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            // errorMsg is null only if the booking came back, so onPostExecute navigates only
            // then. Otherwise it shows the server's message, or the connection problem.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (errorMsg == null) {
                Intent i = new Intent(Booking_Activity.this, Activity_mesTrajet.class);
                startActivity(i);
            } else {
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Posts the refusal; the server reply is only written to the log, and onPostExecute does
     * nothing with it.
     */
    class AnnulerBooking extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        ArrayList<NameValuePair> postParameters;

        public AnnulerBooking(ArrayList<NameValuePair> postParameters) {
            this.postParameters = postParameters;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);


            Log.d("Response: ", "> " + jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
