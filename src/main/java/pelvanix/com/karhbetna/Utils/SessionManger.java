/*
 * Keeps the login flag and the member id in one SharedPreferences file, and acts on them.
 * createLoginSession writes both values, and isLoggedIn and getUserDetails read them back.
 * checkLogin sends a logged-out user to the tutorial screen. logoutUser deletes every local record
 * for the stored id, requests device deletion, wipes the preferences and opens the login screen.
 * The id must still be in the preferences while logoutUser runs, because it is read before they
 * are cleared.
 */
package pelvanix.com.karhbetna.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pelvanix.com.karhbetna.LoginActivity;
import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Model.Car;
import pelvanix.com.karhbetna.Model.Comment;
import pelvanix.com.karhbetna.Model.History;
import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Model.Member_car_preferences;
import pelvanix.com.karhbetna.Model.alerte_ride;
import pelvanix.com.karhbetna.Model.message;
import pelvanix.com.karhbetna.Model.ride_new;
import pelvanix.com.karhbetna.Model.ride_points_new;
import pelvanix.com.karhbetna.Parser.Delete_device;
import pelvanix.com.karhbetna.TutoActivity;
import pelvanix.com.karhbetna.TutoMainActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SessionManger {


    SharedPreferences pref;

    /**
     * Taken once in the constructor and reused by every write, so each write ends with its own
     * commit.
     */
    SharedPreferences.Editor editor;

    Context _context;

    int PRIVATE_MODE = 0;
    private Car c;
    private List<Car> cars ;
    private Member member;
    private List<Comment> comments;

    private List<History> history;
    private List<Member_car_preferences> prefs;
    private List<message> msg;
    private List<alerte_ride> alerte;
    private List<Booking> bookings;
    private List<ride_new> rides;

    private static final String PREF_NAME = "AndroidHivePref";

    private static final String IS_LOGIN = "IsLoggedIn";

    public static final String KEY_ID = "id";


    public SessionManger(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

  /**
   * commit writes both values synchronously, so a following isLoggedIn call already returns true.
   */
  public void createLoginSession(String id){

        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_ID, id);
        editor.commit();
    }



  /**
   * Returns true only when the user is logged out and the tutorial was started with the splash
   * tag. NEW_TASK is needed because _context may not be an Activity.
   */
  public boolean checkLogin() {
        boolean b=false;
        if(!this.isLoggedIn()){

            Intent i = new Intent(_context, TutoMainActivity.class);
            i.putExtra(TutoActivity.tag,"splash");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
            b=true;
        }
        return b;
    }



   /**
    * The id is null when it was never stored or after logoutUser has cleared the preferences.
    */
   public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        return user;
    }



   /**
    * Each record type is fetched by the stored id and deleted one by one. A ride's stopover points
    * are deleted before the ride itself, and all of this runs before the preferences are cleared,
    * because the id is read from them.
    */
   public void logoutUser(){
       String id= getUserDetails().get(KEY_ID);

       cars = Car.getAll(getUserDetails().get(SessionManger.KEY_ID));
       for(Car c : cars){
           c.delete();
       }

       comments=Comment.getAllComment(id);
       for(Comment c : comments){
           c.delete();
       }
       history=History.getAllHistory(id);
       for(History h : history){
           h.delete();
       }


       member=Member.getMember(id);
     member.delete();

       prefs=Member_car_preferences.getPrefById(id);
       for(Member_car_preferences p : prefs){
           p.delete();
       }

       msg=message.getAll(id);
       for(message m : msg){
           m.delete();
       }

       alerte = alerte_ride.getAll(getUserDetails().get(SessionManger.KEY_ID));
       for(alerte_ride c : alerte){
           c.delete();
       }

       bookings = Booking.getAllBooking(getUserDetails().get(SessionManger.KEY_ID));
       for(Booking c : bookings){
           c.delete();
       }

       rides=ride_new.getAll(id);
       for(ride_new r:rides){
           List<ride_points_new> escales=ride_points_new.get_point_Ride_ByRideID(r.iRideId);
           for(ride_points_new escale:escales){
               escale.delete();
           }

           r.delete();

       }
       AlarmManger.j=0;
       // The id is copied into the parameters before editor.clear removes it from the preferences.
       ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
       postParameters.add(new BasicNameValuePair("tag", AppConfig.DeleteDevice));
       postParameters.add(new BasicNameValuePair("Id", id));
       Delete_device delete_device_task= new Delete_device(postParameters);
       delete_device_task.execute();

        // Clearing removes both IsLoggedIn and id, so isLoggedIn returns false from here on.
        editor.clear();
        editor.commit();
        
        
        Intent i = new Intent(_context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the existing activities, so Back cannot return
        // to the logged-in screens.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);

        _context.startActivity(i);
    }



    /**
     * Defaults to false when no login has ever been stored.
     */
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }
}
