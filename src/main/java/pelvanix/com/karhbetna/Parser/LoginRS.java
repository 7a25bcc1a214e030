/*
 * Performs a login request in the background and, if the server answers with success 1, passes
 * every returned section to the local model classes, schedules alarms for confirmed bookings and
 * opens HomeActivity. The progress dialog shown in onPreExecute stays up until the end of
 * onPostExecute. onPostExecute either shows an error toast or asks GCMClientManager for a push
 * registration id. The outcome travels from doInBackground to onPostExecute through the success
 * and errorMsg fields, and the registration id travels to RegisterInBackgroud through regisID.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import pelvanix.com.karhbetna.HomeActivity;
import pelvanix.com.karhbetna.LoginActivity;
import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Model.Car;
import pelvanix.com.karhbetna.Model.Comment;
import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Model.Member_car_preferences;
import pelvanix.com.karhbetna.Model.alerte_ride;
import pelvanix.com.karhbetna.Model.message;
import pelvanix.com.karhbetna.Model.ride_new;
import pelvanix.com.karhbetna.Model.ride_points_new;
import pelvanix.com.karhbetna.Utils.AlarmManger;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.GCMClientManager;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be run from the UI thread with a LoginActivity, which serves as the Context for the dialog,
 * toast, alarms and screen change.
 */
public class LoginRS extends AsyncTask<Void, Void, Void> {
    private ProgressDialog pDialog;
    private LoginActivity activity;
    private ArrayList<NameValuePair> postParameters;
    /**
     * Only the value 1 counts as a login. The field stays 0 when no reply arrives and is reset to
     * 0 on a parse error.
     */
    private int success;
    /**
     * Default failure text, overwritten only by a readable server message when success is not 1.
     */
    private String errorMsg = "problème de connexion au serveur";
    private SessionManger session ;
 /**
  * Project number handed to GCMClientManager for push registration.
  */
 String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
 /**
  * Written in the registration callback before RegisterInBackgroud is started, and read by that
  * task.
  */
 private String regisID;
    private GCMClientManager pushClientManager;

    public LoginRS(LoginActivity loginActivity, ArrayList<NameValuePair> postParameters) {
        this.activity = loginActivity;
        this.postParameters = postParameters;
        // The session is created here so that the parse can store the member id and later steps
        // can read it.
        session = new SessionManger(loginActivity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(activity);
        pDialog.setTitle("chargement");
        pDialog.setMessage("Récupération de données...");
        pDialog.setCancelable(false);
        // The dialog is not cancellable and is closed only at the end of onPostExecute.
        pDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ServiceHandler sh = new ServiceHandler();
        // This is a blocking POST of the caller's parameters. A null reply leaves success at 0.
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null)
        {
            try {
                JSONObject jObj  = new JSONObject(jsonStr);
                Log.d("ibeaconparse",jObj.toString());
                Log.d("ibeaconparse",jObj.length()+"jjjjj");
                // A missing or non-numeric success key throws into the catch and fails the login.
                success = jObj.getInt("success");
                if(success ==1)
                {
                    //profil
                    JSONArray jArr = jObj.getJSONArray("profil");
                    // Only the first profile is read, and an empty array makes the login fail.
                    JSONObject prof = jArr.getJSONObject(0);
                    Member m = new Member();
                    m = m.parseMember(prof);
                    // The member id is stored before the bookings are checked against it and
                    // before push registration reads it.
                    session.createLoginSession(m.iMemberId);
                    Log.d("session",session.getUserDetails().get("id"));
                    Log.d("sahittiiiiiiii",m.vFirstName);

                    //préférences
                    JSONArray jArrPref = jObj.getJSONArray("pref");
                    // Each later section is read with getJSONArray, so a missing section throws
                    // even after earlier sections have been handled.
                    for (int i = 0 ;i<jArrPref.length();i++)
                    {
                        JSONObject jsonObject = jArrPref.getJSONObject(i);
                        // A preference row is written only when getpref returns null for this
                        // iMemberPreferencesId, which keeps repeated logins from saving an id that
                        // getpref already returns.
                        Member_car_preferences test=Member_car_preferences.getpref(jsonObject.getString("iMemberPreferencesId"));
                        if (test==null)
                        {
                            Member_car_preferences pref = new Member_car_preferences();
                            pref.vType= (jsonObject.getString("vType"));
                            pref.iMemberId=(jsonObject.getString("iMemberId"));
                            pref.iPreferencesId=(jsonObject.getString("iPreferencesId"));
                            pref.iMemberPreferencesId=(jsonObject.getString("iMemberPreferencesId"));
                            pref.save();
                            Log.d("pref", i + " " + pref.iMemberPreferencesId);
                          }
                    }
                    //cars
                    JSONArray carArr = jObj.getJSONArray("car");
                    for (int i = 0 ;i<carArr.length();i++)
                    {
                        Car car = new Car();
                        // The parsed car is not kept by the loop, and the ride, stop, message,
                        // alert and comment loops follow the same pattern.
                        car.parseCar(carArr.getJSONObject(i));
                        Log.d("car",i+" "+car.iMemberCarId);
                    }
                    //rides
                    JSONArray rideArr = jObj.getJSONArray("ride");
                    for (int i = 0 ;i<rideArr.length();i++)
                    {
                        ride_new ride = new ride_new();
                        ride.parsRide_new(rideArr.getJSONObject(i));
                        Log.d("ride",i+" "+ride.iRideId);
                    }
                    //escale
                    JSONArray escaleArr = jObj.getJSONArray("escale");
                    for (int i = 0 ;i<escaleArr.length();i++)
                    {
                        ride_points_new escale = new ride_points_new();

                        escale.parseRide_points_new(escaleArr.getJSONObject(i));
                        Log.d("escale",i+" "+escale.RidePointId);
                    }
                    //message
                    JSONArray messArr = jObj.getJSONArray("mes");
                    for (int i = 0 ;i<messArr.length();i++)
                    {
                        message mess = new message();
                        mess.parseMessage(messArr.getJSONObject(i));
                        Log.d("mess",i+" "+mess.iMessageId);
                    }
                    //booking
                    JSONArray bokArr = jObj.getJSONArray("booking");
                    for (int i = 0 ;i<bokArr.length();i++)
                    {
                        Booking b = new Booking();
                        b.parseBooking(bokArr.getJSONObject(i));
                        // The confirmation and booker fields tested next are read from b after
                        // both parseBooking and getBooking have run.
                        b.getBooking(bokArr.getJSONObject(i).getString("iBookingId"));
                        // Only bookings that the logged-in member made and that are marked Yes get
                        // an alarm.
                        if(b.eBookerConfirmation.equals("Yes") && b.iBookerId.equals(session.getUserDetails().get("id"))) {
                            //set alarm
                            //***********************************************************************************
                            //creation d'intent
                            Intent ii = new Intent(activity, AlarmManger.class);
                            ii.putExtra(AlarmManger.Key_id, b.iBookingId);
                            // A fresh request code per booking keeps PendingIntents apart. Intents
                            // that differ only in extras would otherwise share one PendingIntent,
                            // and each new alarm would replace the last.
                            AlarmManger.j++;
                            //set date
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, AlarmManger.j, ii, 0);
                            Calendar calendar = Calendar.getInstance();

                            String date = b.dBookingDate;
                            // The date is read as year-month-day; the month is lowered by one
                            // because Calendar counts months from 0.
                            String[] splitDate = date.split("-");
                            calendar.set(Calendar.MONTH, (Integer.parseInt(splitDate[1]) - 1));
                            calendar.set(Calendar.YEAR, Integer.parseInt(splitDate[0]));
                            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(splitDate[2]));
                            //set temps
                            String time = b.dBookingTime;
                            String[] splitTime = time.split(":");
                            // The time is read as hour:minute:second and the hour is raised by
                            // one. For example, 09:05:00 gives an alarm at 10:05:00, and hour 23
                            // becomes 24, which rolls over to midnight of the next day.
                            calendar.set(Calendar.HOUR_OF_DAY, (Integer.parseInt(splitTime[0]) + 1));
                            calendar.set(Calendar.MINUTE, Integer.parseInt(splitTime[1]));
                            calendar.set(Calendar.SECOND, Integer.parseInt(splitTime[2]));

                            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                            // RTC fires at that wall-clock time without waking the device, and the
                            // broadcast reaches AlarmManger with the booking id.
                            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);

                            //***********************************************************************************
                        }
                    }
                    //alert
                    JSONArray aaArr = jObj.getJSONArray("alerte");
                    for (int i = 0 ;i<aaArr.length();i++)
                    {
                        alerte_ride aa = new alerte_ride();
                        aa.parseAlerte_ride(aaArr.getJSONObject(i));
                        Log.d("aa",i+" "+aa.iMemberAlertId);
                    }

                    //comments
                    JSONArray CommArr = jObj.getJSONArray("comment");
                    for (int i = 0 ;i<CommArr.length();i++)
                    {
                        Comment comment =new Comment() ;
                        comment.parseComment(CommArr.getJSONObject(i));
                        Log.d("yy",i+" "+comment.iRateId);
                    }

                    // The home screen starts and this screen finishes from the background step,
                    // only after every section has been read.
                    Intent intent = new Intent(activity, HomeActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
                else
                {
                    // Any success value other than 1 uses the server's message. errorMsg keeps its
                    // connection message when there was no reply or it could not be parsed.
                    errorMsg = jObj.getString("message");
                }

            } catch (JSONException e)
            {
                // Any rows handled before the failing section remain, but the login is reported as
                // failed.
                e.printStackTrace();
                // A reply that could not be read to the end is a failed login.
                success = 0;
            }
        } else
        {
            // Nothing is parsed, so onPostExecute shows the default connection message.
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return null;
    }
        
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // success is 0 when no reply arrived or it could not be read to the end.
        if (success == 1) {
            
            pushClientManager = new GCMClientManager(activity, PROJECT_NUMBER);
            // Registration is asynchronous, and the server is contacted only from onSuccess.
            pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
                @Override
                public void onSuccess(String registrationId, boolean isNewRegistration) {
                    // regisID has to be set before the task starts, because doInBackground reads
                    // it.
                    regisID = registrationId;
                    new RegisterInBackgroud().execute();
                }

                @Override
                public void onFailure(String ex) {
                    // Failure is only passed to the superclass handler, with no retry or message
                    // here.
                    super.onFailure(ex);
                }
            });
            
        } else {
            // Shows the server's message or the default connection text.
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        }
        // Closed last, after the toast or the registration request has been started.
        if (pDialog.isShowing())pDialog.dismiss();
    }

        /**
         * This is an inner task so that it can use regisID and session from the enclosing LoginRS.
         */
        private class RegisterInBackgroud extends AsyncTask<Void, Void, Void > {

        private ArrayList<HashMap<String, String>> globalRecherche;
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            ServiceHandler sh = new ServiceHandler();

            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            // Posts the registration id and member id under the registerAndroid tag and ignores
            // the response.
            postParameters.add(new BasicNameValuePair("tag", "registerAndroid"));
            postParameters.add(new BasicNameValuePair("regid", regisID));
            // This is the member id that createLoginSession stored during the login parse.
            final String id = session.getUserDetails().get("id");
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
