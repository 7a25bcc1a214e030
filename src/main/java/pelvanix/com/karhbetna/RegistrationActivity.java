/*
 * Collects a sign-up form, checks every field and that the password equals its repeat, then posts
 * the values to the server on a worker thread. A reply with a "profil" array saves each entry of
 * "pref", creates a login session with the member id and opens the home screen. A reply without
 * one shows the server's message instead. When the worker reports no exception through the
 * callback, the device registers for push messages and RegisterInBackgroud sends that registration
 * id with the user id read from the session. onClick must copy the form values into the fields
 * before the worker reads them.
 */
package pelvanix.com.karhbetna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Model.Member_car_preferences;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.CallBack;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.GCMClientManager;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegistrationActivity extends AppCompatActivity {
    private static final String TAG = RegistrationActivity.class.getSimpleName();
    ConnectionDetector connectionDetector;
    boolean is_connectingToInternet;
    private GCMClientManager pushClientManager;
    private String regisID;
    /**
     * Passed with this activity to GCMClientManager when push registration starts after a
     * successful sign-up.
     */
    String PROJECT_NUMBER = "564396052406";
    private FormEditText inputNom ;
    private FormEditText inputPrenom ;
    private FormEditText inputEmail ;
    private FormEditText inputPassword ;
    private FormEditText inputPseudo ;
    private ProgressDialog pDialog;
    SessionManger session;
    /**
     * nom, email, password, prenom and pseudo are filled in onClick just before ParseInBackground
     * starts, and the worker thread reads them from there.
     */
    String nom ;
    String email;
    String password ;
    String prenom ;
    String pseudo ;
    JSONObject member ;
    HttpResponse httpResponse = null;
    HttpEntity httpEntity = null;
    private List<NameValuePair> params;
    String jsonStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        inputPseudo= (FormEditText) findViewById(R.id.pseudo);
        inputEmail= (FormEditText) findViewById(R.id.email);
        inputPassword= (FormEditText) findViewById(R.id.mdp);
        inputNom= (FormEditText) findViewById(R.id.nom);
        inputPrenom= (FormEditText) findViewById(R.id.prenom);
        // Built on the application context. The worker stores the new login here, and
        // RegisterInBackgroud later reads the user id back from it.
        session = new SessionManger(getApplicationContext());

    }

    /**
     * Posts the sign-up on a new thread and passes callBack null when a profile came back, or else
     * the exception that stopped it. callBack runs on that worker thread, not the UI thread.
     */
    public void ParseInBackground(final CallBack callBack){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this thread a message queue, which the toasts below and the Handler at the
                // end both need.
                Looper.prepare();
                DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
                HttpPost httppost = new HttpPost(AppConfig.URL);
                List<NameValuePair> postParameters = new ArrayList<>();
                // The "tag" value from AppConfig.registration tells the shared server endpoint
                // which action to run. The remaining pairs are the form values and the platform.
                postParameters.add(new BasicNameValuePair("tag", AppConfig.registration));
                postParameters.add(new BasicNameValuePair("email", email));
                postParameters.add(new BasicNameValuePair("mdp", password));
                postParameters.add(new BasicNameValuePair("nom", nom));
                postParameters.add(new BasicNameValuePair("prenom", prenom));
                postParameters.add(new BasicNameValuePair("pseudo", pseudo));
                postParameters.add(new BasicNameValuePair("from", "android"));

                try {
                    // If the entity can't be built, the request is still sent, only without a
                    // body.
                    httppost.setEntity(new UrlEncodedFormEntity(postParameters));
                    Log.d("2", " " + httppost);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                InputStream inputStream = null;
                String result = null;
                Exception exception = null;

                try {
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    Log.d("4", " " + response);
                    inputStream = entity.getContent();
                    // json is UTF-8 by default
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Each line is re-joined with "\n", so the text always ends with a newline,
                    // and JSONObject accepts that.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                    Log.d("res",result);
                    // A reply that isn't a JSON object throws here, which lands in the catch below
                    // with the connection-problem toast.
                    JSONObject jObj = new JSONObject(result);
                    Log.d("ibeaconparse", jObj.toString());
                    Log.d("ibeaconparse", jObj.length() + "jjjjj");

                    // A response without a "profil" array is a refusal: its message is shown and
                    // passed to callBack as the exception.
                    JSONArray jArr = jObj.optJSONArray("profil");
                    if (jArr != null) {
                        // Only the first profile in the array is used.
                        JSONObject prof = jArr.getJSONObject(0);
                        Log.d("111","1111111111");
                        Member member = new Member();
                        member.parseMember(prof);
                        Log.d("tag", member.iMemberId);
                        Log.d("sahittiiiiiiii", member.vFirstName);
                        // A profile reply without a "pref" array throws here, before the session
                        // is created, so the sign-up is then reported as failed.
                        JSONArray jArrPref = jObj.getJSONArray("pref");
                        for (int i = 0; i < jArrPref.length(); i++) {
                            JSONObject jsonObject = jArrPref.getJSONObject(i);
                            Member_car_preferences pref = new Member_car_preferences();
                            pref.vType = jsonObject.getString("vType");
                            pref.iMemberId = jsonObject.getString("iMemberId");
                            pref.iPreferencesId = jsonObject.getString("iPreferencesId");
                            pref.iMemberPreferencesId = jsonObject.getString("iMemberPreferencesId");
                            pref.save();
                            Log.d("pref", i + " " + pref.iMemberPreferencesId);
                        }
                        // The session gets the member id only after every preference has been
                        // saved.
                        session.createLoginSession(member.iMemberId);
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                        // Finishing doesn't stop this thread. The callback still runs afterwards
                        // and starts push registration with this activity.
                        finish();
                    } else {
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(),errorMsg,Toast.LENGTH_LONG).show();
                        exception = new Exception(errorMsg);
                    }

                } catch (Exception e) {
                    exception = e;
                    // Any failure in the request, the parsing or the saving ends up here. Its
                    // exception replaces the refusal recorded above.
                    Toast.makeText(getApplicationContext(), "problème de connexion au serveur", Toast.LENGTH_LONG).show();
                } finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();

                    } catch (Exception squish) {
                        // A failure to close the stream replaces any exception recorded so far,
                        // even after a successful reply.
                        exception = squish;
                    }
                }
                // Runs before the looper starts, so a push registration it triggers begins while
                // the toast is still queued.
                callBack.onRequestComplete(exception);
                // A toast shown from this thread is drawn and hidden through its queue, so the
                // Looper quits once a long toast has had its time, and the thread then ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 4000);
                // Blocks here until the delayed quit above runs after 4000 ms.
                Looper.loop();


            }

        });
        thread.start();
    }

    /**
     * Only the R.id.login view is handled. Any other id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                FormEditText[] allFields = {inputNom,inputPrenom, inputEmail, inputPseudo, inputPassword};
                boolean allValid = true;
                // testValidity is called before the && so every field is checked and shows its own
                // error, not just the first invalid one.
                for (FormEditText field: allFields) {
                    allValid = field.testValidity() && allValid;
                }
                FormEditText Rmdp =(FormEditText) findViewById(R.id.Rmdp);
                // The repeat field must match the password exactly, for example "abc" against "abc
                // ", fails and shows the check-your-details toast.
                if (allValid &&  (inputPassword.getText().toString().equals(Rmdp.getText().toString()))) {
                    nom = inputNom.getText().toString();
                    email = inputEmail.getText().toString();
                    password = inputPassword.getText().toString();
                    prenom = inputPrenom.getText().toString();
                    pseudo = inputPseudo.getText().toString();
                    // Without a connection nothing is posted and only a toast is shown.
                    connectionDetector = new ConnectionDetector(this);
                    is_connectingToInternet = connectionDetector.isConnectingToInternet();
                    if (is_connectingToInternet) {
                        ParseInBackground(new CallBack() {
                            @Override
                            public void onRequestComplete(Exception exception) {
                                // Push registration starts only when the sign-up reported no
                                // exception. On a refusal or an error nothing further happens.
                                if (exception == null) {
                                    pushClientManager = new GCMClientManager(RegistrationActivity.this, PROJECT_NUMBER);
                                    pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
                                        @Override
                                        public void onSuccess(String registrationId, boolean isNewRegistration) {
                                            regisID = registrationId;
                                            // The registration id is stored before the task
                                            // starts, because doInBackground reads it from
                                            // regisID.
                                            new RegisterInBackgroud().execute();
                                        }
                                        @Override
                                        public void onFailure(String ex) {
                                            // On failure nothing is sent and regisID keeps its
                                            // previous value.
                                            super.onFailure(ex);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "Pas de connexion internet", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Veuillez verfier vos informations", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Sends the push registration id and the session's user id to the server. Its pre and post
     * steps add nothing to the AsyncTask defaults.
     */
    class RegisterInBackgroud extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        private FindRideV2 activity;
        private ArrayList<HashMap<String, String>> globalRecherche;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            ArrayList<NameValuePair> postParameters = new ArrayList<>();

            // The result of the call is not read, so a failed post goes unnoticed here.
            postParameters.add(new BasicNameValuePair("tag", "registerAndroid"));
            postParameters.add(new BasicNameValuePair("regid", regisID));
            // Reads the id stored by createLoginSession during the successful sign-up.
            String id = session.getUserDetails().get("id");
            postParameters.add(new BasicNameValuePair("userId", id));
            sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
