/*
 * Lists the user's notifications in pages and opens the screen that matches a tapped one. onStart
 * resets the paging state and starts a getNotification task at offset 0. The scroll listener
 * starts another task, 5 rows further on, each time the last row comes into view, unless
 * flag_loading is set. updateList installs a new adapter over a list, and AddItemToNotifList
 * appends to that same list, so updateList must run before any append. The item click listener
 * reads "type", "type_id" and "id" from the tapped row and builds the intent for that type.
 */
package pelvanix.com.karhbetna;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Adapter.NotifAdapter;
import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Model.message;
import pelvanix.com.karhbetna.Parser.getNotification;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * activity de notification
 * */
public class NotifActivity extends ActionBarActivity {


    private ListView list;
    private String type,type_id,idNotif;
    private  NotifAdapter notifAdapter;
    private Booking booking ;
    /**
     * List backing the adapter; it stays null until updateList runs, and AddItemToNotifList
     * appends into it in place.
     */
    private ArrayList<HashMap<String, String>> globalRecherche;
    private String userId ;
    /**
     * Gate for page requests: set true when a request starts, so repeated scroll events at the
     * bottom send only one. It goes back to false in onStart or when a non-empty page arrives.
     */
    private boolean flag_loading = false;
    /**
     * Offset sent with the next page request; it runs 0, 5, 10 and so on, and onStart sets it back
     * to 0.
     */
    private int scrollNumber = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif);

        list = (ListView) findViewById(R.id.notifList);

        ImageView action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SessionManger session = new SessionManger(this);
        // The user id is read once here; onStart, which runs after onCreate, and every later page
        // request send it as "id".
        userId =session.getUserDetails().get("id");
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True only while the last row is on screen; for example first 3 + visible 7 ==
                // total 10. The totalItemCount check keeps an empty list from triggering a request
                // before anything has loaded.
                if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount!=0)
                {
                    if(flag_loading == false)
                    {
                        flag_loading = true;
                        // The offset grows before the request is built, so the first extra page
                        // asks for offset 5 after the initial load at 0.
                        scrollNumber = scrollNumber + 5;


                        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

                        postParameters.add(new BasicNameValuePair("tag", AppConfig.getNotif));
                        postParameters.add(new BasicNameValuePair("id", userId));
                        postParameters.add(new BasicNameValuePair("offset", scrollNumber + ""));
                        // The same offset is handed to the task as well as sent as the "offset"
                        // parameter.
                        getNotification getListData = new getNotification(NotifActivity.this, postParameters, scrollNumber);
                        getListData.execute();
                    }
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Each row is a string map: "type" picks the target screen, "type_id" names the
                // record to show, and "id" is the notification itself, passed on under each
                // screen's KEY_Notif extra.
                HashMap<String,String> item = (HashMap<String,String>) parent.getAdapter().getItem(position);

                type = item.get("type");
                type_id = item.get("type_id");
                idNotif =item.get("id");
                Log.d("type notif" ,type);
                // A type not listed below falls to default, and the tap does nothing.
                switch (type)
                {
                    case "booking" :
                        //detail booking
                        Intent myIntent = new Intent(NotifActivity.this,Booking_Activity.class);
                        myIntent.putExtra(Booking_Activity.KEY_BOOKING, type_id);
                        myIntent.putExtra(Booking_Activity.KEY_Notif,idNotif);
                        startActivity(myIntent);
                        break;

                    case "annonce":
                        Intent inte = new Intent(NotifActivity.this, DetailRide.class);
                        inte.putExtra(DetailRide.Key_type, "annonce");
                        inte.putExtra(DetailRide.KEY_Notif,idNotif);
                        inte.putExtra(DetailRide.KEY_id, type_id);
                        startActivity(inte);
                        break;
                    case "accepter":
                        try{
                        // If getDemande yields null, the first field read below throws
                        // NullPointerException. The catch then shows the expiry toast instead of
                        // opening the detail screen.
                        booking = Booking.getDemande(type_id);
                        Intent myIntent2 = new Intent(NotifActivity.this, Activity_detail_booking.class);
                        HashMap<String, String> iten = new HashMap<>();
                        iten.put("id", booking.iBookingId);
                        iten.put("vStartPoint", booking.vFromPlace);
                        iten.put("vEndPoint", booking.vToPlace);
                        iten.put("place", booking.iNoOfSeats);
                        iten.put("vImageProfil", booking.vDriverImage);
                        iten.put("type", "conduit par");
                        iten.put("vImageProfil", booking.vDriverImage);
                        iten.put("iMemberId", booking.iDriverId);
                        iten.put("nom", booking.vDriverFirstName + " " + booking.vDriverLastName);
                        iten.put("vPhone", booking.vDriverPhone);
                        iten.put("iRideId", booking.iRideId);
                        iten.put("fPrice", booking.fRidePrice);
                        iten.put("date", booking.dBookingDate);
                        iten.put("tRideTime", booking.dBookingTime);
                        myIntent2.putExtra(Activity_detail_booking.Key_item, iten);
                        myIntent2.putExtra(Activity_detail_booking.Key_type, "reservation");
                        myIntent2.putExtra(Activity_detail_booking.KEY_Notif, idNotif);
                        startActivity(myIntent2);
                    }
                    catch (NullPointerException e)
                    {
                        Toast.makeText(getApplicationContext(),"Ce trajet est expiré" ,Toast.LENGTH_LONG).show();
                    }
                        break;
                    case "refuser" :
                        Intent myIntent1 = new Intent(NotifActivity.this, Booking_refuse_Activity.class);
                        myIntent1.putExtra(Booking_refuse_Activity.Key_type, "refuser");
                        myIntent1.putExtra(Booking_refuse_Activity.KEY_Notif, idNotif);
                        myIntent1.putExtra(Booking_refuse_Activity.KEY_id, type_id);
                        startActivity(myIntent1);

                        break;
                    case "note" :

                        Intent myIntent4 = new Intent(NotifActivity.this,ProfilActivity.class);
                        myIntent4.putExtra(ProfilActivity.KEY_Notif,idNotif);
                        startActivity(myIntent4);
                        break;
                    case "message" :

                        // type_id must be a decimal integer here. The stored message gives the
                        // sender and thread ids that the conversation screen needs.
                        message mess = message.getMess(Integer.parseInt(type_id));

                        Intent myIntent5 = new Intent(NotifActivity.this,ConversationActivity.class);
                        myIntent5.putExtra(ConversationActivity.KEY_Notif,idNotif);
                        myIntent5.putExtra(ConversationActivity.ID,mess.iFromMemberId+"");
                        myIntent5.putExtra(ConversationActivity.thread,mess.iThreadId+"");
                        startActivity(myIntent5);

                        break;
                    case "Noter_condu" :
                        Intent myIntent3 = new Intent(NotifActivity.this, activity_evalu_condu.class);
                        myIntent3.putExtra(activity_evalu_condu.Key_id, type_id);
                        myIntent3.putExtra(activity_evalu_condu.key_notif,idNotif);
                        startActivity(myIntent3);
                        break;
                    // The refusal screen serves three types, told apart by its Key_type extra. The
                    // tag "resrvation_annuler" is sent on as "reservation_annuler".
                    case "trajet_annuler" :
                        Intent myIntent6 = new Intent(NotifActivity.this, Booking_refuse_Activity.class);
                        myIntent6.putExtra(Booking_refuse_Activity.Key_type, "trajet_annuler");
                        myIntent6.putExtra(Booking_refuse_Activity.KEY_Notif, idNotif);
                        myIntent6.putExtra(Booking_refuse_Activity.KEY_id, type_id);
                        startActivity(myIntent6);
                        break;
                    case "resrvation_annuler" :
                        Intent myIntent7 = new Intent(NotifActivity.this, Booking_refuse_Activity.class);
                        myIntent7.putExtra(Booking_refuse_Activity.Key_type, "reservation_annuler");
                        myIntent7.putExtra(Booking_refuse_Activity.KEY_Notif, idNotif);
                        myIntent7.putExtra(Booking_refuse_Activity.KEY_id, type_id);
                        startActivity(myIntent7);
                        break;
                    case "event" :
                        Intent myIntent8 = new Intent(NotifActivity.this, activity_EventDetail.class);
                        myIntent8.putExtra(activity_EventDetail.KEY_Notif, idNotif);
                        myIntent8.putExtra(activity_EventDetail.id, type_id);
                        startActivity(myIntent8);
                        break;
                    default:
                        break;

                }


            }
        });
    }

    /**
     * Runs each time the screen becomes visible, so the list is fetched again from offset 0.
     * Paging is reset here so that the next scroll to the bottom asks for offset 5 again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        scrollNumber = 0;
        flag_loading = false;
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        postParameters.add(new BasicNameValuePair("tag", AppConfig.getNotif));
        postParameters.add(new BasicNameValuePair("id", userId));
        postParameters.add(new BasicNameValuePair("offset", 0 + ""));
        getNotification getListData = new getNotification(NotifActivity.this,postParameters,0);
        getListData.execute();

    }



    /**
     * change the font of the whole application
     * */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * remplir la list des notifs
     * */

    public void updateList(ArrayList<HashMap<String, String>> globalRecherche) {
        // The reference is kept so that later pages are added to the exact list this adapter
        // shows.
        this.globalRecherche = globalRecherche;
        notifAdapter = new NotifAdapter(this,globalRecherche);
        list.setAdapter(notifAdapter);

        // The ListView shows this view only while the adapter has no rows, so making it visible
        // here does not hide a filled list.
        TextView emptyView = (TextView) findViewById(android.R.id.empty);
        emptyView.setVisibility(View.VISIBLE);
        list.setEmptyView(emptyView);

    }
    /**
     * remplir la liste des notifs au scroll ==> load more Infinte scrool
     * */
    public void AddItemToNotifList(ArrayList<HashMap<String, String>> globalRecherche) {
        // Rows are appended in server order after the existing ones; the adapter shows them once
        // notified.
        for (int i = 0; i < globalRecherche.size(); i++)
            this.globalRecherche.add(globalRecherche.get(i));

        notifAdapter.notifyDataSetChanged();

        // An empty page leaves the gate closed, so no more requests go out until onStart resets
        // it. A page with rows reopens loading for the next scroll.
        flag_loading = globalRecherche.isEmpty();
    }

}
