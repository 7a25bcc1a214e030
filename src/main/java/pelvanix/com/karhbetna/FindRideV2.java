/*
 * Searches for car rides between a departure and a destination, shows the matches in a list, and
 * lets the user narrow them or create an alert for a date. Both route ends, their addresses, the
 * start mode and the current result list live in static fields of ProposerTrajetGlobal, which the
 * map picker, the swap button, the search and the alert all read and write. The start mode in
 * typeName chooses the flow: the device location fills the departure and then searches, a history
 * entry searches at once, and an event locks the destination and loads that event's rides.
 * DoLastRide stores a result list after applying the date and time filters. The filter dialog then
 * narrows the shared list by price and ride options.
 */
package pelvanix.com.karhbetna;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.mikepenz.materialdrawer.Drawer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import pelvanix.com.karhbetna.Adapter.rechercheAdapter;
import pelvanix.com.karhbetna.Model.History;
import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Parser.AddAlert;
import pelvanix.com.karhbetna.Parser.findRide;
import pelvanix.com.karhbetna.Parser.getRideByEvent;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.MapsActivity;
import pelvanix.com.karhbetna.Utils.ProposerTrajetGlobal;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own listener for the date and time pickers and for the location client's
 * connect and fail callbacks, so those results come back through the methods below.
 */
public class FindRideV2 extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    /**
     * Request code passed to the Play services error dialog when the device can resolve the
     * problem.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private EditText editFrom;
    private  EditText editTo;
    /**
     * Records which control opened the date picker: 1 for the date field, which sets a search
     * filter, and 2 for the alert link, which creates an alert. onDateSet does nothing for any
     * other value, including the starting 0.
     */
    private int flag;
    /**
     * Time filter in "HH:mm" form, set by onTimeSet. While null, DoLastRide keeps rides at any
     * time.
     */
    private String filterTime;
    private EditText date;
    private EditText heure;
    private TextView addAlert;
    private String filterPets;
    private String filterSmoke;
    private String filterChat;
    private String filterMusic;
    ImageView pets;
    ImageView music;
    ImageView chat;
    ImageView smoke;
    private SeekBar seekBar;
    private TextView prix;
    private rechercheAdapter adapter;
    private LatLng toPosition;
    private  ImageView inverse;
    /**
     * Toggle states for the four option buttons in the filter dialog. A click flips a state to
     * "vYes" whenever it is not already "vYes", so the starting "vNo" and a later "vNO" both lead
     * to "vYes".
     */
    String typeSmoke="vNo";
    String typechat="vNo";
    String typePets="vNo";
    String typeMusic="vNo";
    private ConnectionDetector connectionDetector ;
    private boolean is_connectingToInternet ;
    private SessionManger session;
    private ListView list;
    private  Darwer_karhebtna drawer;
    private  Drawer result;
    private ImageView action;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LatLng latlngMyPosition;
    /**
     * Intent extra keys. type is read to choose the start mode and event carries the event map.
     */
    public static String type = "type";
    public static String Key_de = "de";
    public static String Key_a = "a";
    public static String Key_aLat = "aLat";
    public static final String element = "item" ;
    public static String Key_event = "event";

    /**
     * Maximum price from the dialog's slider. 0 means no price limit in filter().
     */
    private int filterPrix;
    /**
     * Date filter as year-month-day with two-digit month and day. DoLastRide keeps a ride when its
     * "date" value contains this text.
     */
    private String filterDate;
    private static final String TAG = "géolocalisation";

    /**
     * Builds the screen, picks the start flow from typeName, and wires the route fields, pickers,
     * drawer and alert link.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_ride_v2);
        editFrom = (EditText) findViewById(R.id.from);
        editTo = (EditText) findViewById(R.id.to);
        inverse = (ImageView) findViewById(R.id.inverse);
        inverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tmp = editFrom.getText().toString();
                editFrom.setText(editTo.getText().toString());
                editTo.setText(tmp);
                // The search reads the shared fields, so they are swapped too.
                tmp = ProposerTrajetGlobal.adresse_departR;
                ProposerTrajetGlobal.adresse_departR = ProposerTrajetGlobal.adresse_arriveeR;
                ProposerTrajetGlobal.adresse_arriveeR = tmp;
                LatLng p = ProposerTrajetGlobal.lat_departR;
                ProposerTrajetGlobal.lat_departR = ProposerTrajetGlobal.lat_arriveR;
                ProposerTrajetGlobal.lat_arriveR = p;
            }
        });

        session = new SessionManger(this);
        addAlert = (TextView)findViewById(R.id.addAlert) ;

        // typeName is only replaced when the intent carries it, so a launch without the extra
        // reuses the mode left in the shared state.
        if (getIntent().getStringExtra(type) != null){
            ProposerTrajetGlobal.typeName= getIntent().getStringExtra(type);
        }

        // Location mode: only the destination is known. getLocation reverse-geocodes the device
        // position into the departure and then runs the search.
        if (ProposerTrajetGlobal.typeName.equals("actionBar")){
            editTo.setText(ProposerTrajetGlobal.adresse_arriveeR);
            getLocation();
        }else if (ProposerTrajetGlobal.typeName.equals("history")){
            editTo.setText(ProposerTrajetGlobal.adresse_arriveeR);
            editFrom.setText(ProposerTrajetGlobal.adresse_departR);
           recherche();
        }else if (ProposerTrajetGlobal.typeName.equals("event"))
        {
            // Event mode stores the event map from the intent. The swap button is hidden and the
            // destination is locked, so only the departure can change.
            ProposerTrajetGlobal.rEvent= (HashMap<String, String>) getIntent().getSerializableExtra(FindRideV2.Key_event);
            inverse.setVisibility(View.GONE);
            editTo.setEnabled(false);

            // The lookup posts the event's "nom" value and runs only when connected. The rides it
            // loads are later narrowed by distance in recherche().
            if (getIntent().getSerializableExtra(FindRideV2.Key_event) != null){
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("tag", AppConfig.findRideByEvent));
                postParameters.add(new BasicNameValuePair("name", ProposerTrajetGlobal.rEvent.get("nom")));
                ConnectionDetector connectionDetector = new ConnectionDetector(this);
                is_connectingToInternet = connectionDetector.isConnectingToInternet();
                if (is_connectingToInternet) {
                    getRideByEvent task = new getRideByEvent(this, postParameters
                    );
                    task.execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();
                }
            }

        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawer = new Darwer_karhebtna(this,session,toolbar);
        result = drawer.setDrawer();

        action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.openDrawer();
            }
        });

        // A press on either route field opens the map screen, with direction telling it which end
        // to fill. Returning false leaves the touch unconsumed.
        editFrom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    Intent i =new Intent(getApplicationContext(),MapsActivity.class);
                    ProposerTrajetGlobal.direction= ProposerTrajetGlobal.RechercheDe;
                    startActivity(i);


                }return false;}

        });
        editTo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                // Picking a new destination also resets the shared trip price to 0.
                ProposerTrajetGlobal.prixTrajet=0;
                Intent i =new Intent(getApplicationContext(),MapsActivity.class);
                ProposerTrajetGlobal.direction= ProposerTrajetGlobal.RechercheA;
                startActivity(i);

            }return false;}

        });


        date = (EditText)findViewById(R.id.date);
        date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    // Marks the picker as the search-date picker, so onDateSet treats the chosen
                    // day as a filter.
                    flag =1;
                    Calendar now = Calendar.getInstance();
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            FindRideV2.this,
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                    );
                    // For an event, the picker is limited to the event's days. "dateBegin" and
                    // "dateEnd" are split on "-" as year, month, day, and one is taken from the
                    // month because Calendar months start at 0. For example, parts y, "07", "14"
                    // set month index 6, day 14.
                    if (ProposerTrajetGlobal.typeName.equals("event"))
                    {
                        Calendar dayFrom= Calendar.getInstance();
                        String[] dFrom = ProposerTrajetGlobal.rEvent.get("dateBegin").split("-");
                        dayFrom.set(Integer.parseInt(dFrom[0]),Integer.parseInt(dFrom[1])-1, Integer.parseInt(dFrom[2]));
                        dpd.setMinDate(dayFrom);


                        Calendar dayTo= Calendar.getInstance();
                        String[] dTo = ProposerTrajetGlobal.rEvent.get("dateEnd").split("-");
                        dayTo.set(Integer.parseInt(dTo[0]),Integer.parseInt(dTo[1])-1,Integer.parseInt(dTo[2]));
                        dpd.setMaxDate(dayTo);
                    }else {
                        // Outside event mode, days before today cannot be chosen.
                        dpd.setMinDate(now);
                    }

                    dpd.show(getFragmentManager(), "DatePicker");

                }
               return false; }
        });

        heure = (EditText)findViewById(R.id.time);
        // Opens a time picker starting at the current hour and minute. The result arrives in
        // onTimeSet.
        heure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    Calendar now = Calendar.getInstance();
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            FindRideV2.this,
                            now.get(Calendar.HOUR_OF_DAY),
                            now.get(Calendar.MINUTE),
                            now.isLenient()
                    );
                    tpd.show(getFragmentManager(), "Timepickerdialog");
                }
                return false;
            }
        });



        // When a route end is already stored in the shared state, its address is put back into the
        // matching field.
        if (ProposerTrajetGlobal.lat_arriveR !=null){
            editTo.setText(ProposerTrajetGlobal.adresse_arriveeR);
        }
        if (ProposerTrajetGlobal.lat_departR !=null){
            editFrom.setText(ProposerTrajetGlobal.adresse_departR);
        }


        list = (ListView)findViewById(R.id.listRide);


        // The alert date picker sets flag to 2 and allows today onward. The alert itself is sent
        // from onDateSet.
        addAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              flag=2;
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        FindRideV2.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setMinDate(now);
                dpd.show(getFragmentManager(), "DatePicker");
            }
        });


    }

    /**
     * Click handler for the search button and the filter button, dispatched by view id.
     */
    @Override
    public void onClick(View view) {

         if (view.getId() == R.id.find){
           recherche();

        }
        // Builds a new full-screen, untitled filter dialog on each open. The seekBar, prix and
        // option image fields are rebound to the new dialog's views every time.
        if (view.getId() == R.id.affiner){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_affiner_trajet);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawableResource(R.color.affiner_dialog_black);
            Button dialogButton = (Button) dialog.findViewById(R.id.save);

            // Save applies the chosen filters to the current shared result list and closes the
            // dialog.
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter();
                    dialog.dismiss();
                }
            });

            seekBar= (SeekBar) dialog.findViewById(R.id.seekBar);
            prix = (TextView)dialog.findViewById(R.id.prix);
            // The slider value is held in the listener while the user drags it. It is copied to
            // filterPrix and the label only when the drag ends, so intermediate values are never
            // applied.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int progress=0;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                   progress=progresValue;

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                prix.setText(progress+"DT");
                filterPrix=progress;


                }
            });
            smoke=(ImageView)dialog.findViewById(R.id.smokeyes);
            chat=(ImageView)dialog.findViewById(R.id.chatyes);
            pets =(ImageView)dialog.findViewById(R.id.petsyes);
            music=(ImageView)dialog.findViewById(R.id.musicyes);
            // Each toggle swaps its icon and copies its new state into the matching filter field.
            // Once a toggle has been touched its filter is set whether it is on or off, so
            // filter() then keeps only rides whose value equals that exact string. An untouched
            // toggle leaves its filter null, which matches any ride.
            smoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(typeSmoke.equals("vYes")) {
                        smoke.setBackgroundResource(R.mipmap.smoke_off_recherche);
                        typeSmoke = "vNO";
                    }else{
                        smoke.setBackgroundResource(R.mipmap.smoke_on_recherche);
                        typeSmoke = "vYes";

                    }
                    filterSmoke=typeSmoke;

                }
            });

            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(typechat.equals("vYes")) {
                        chat.setImageResource(R.mipmap.chat_off_recherche);
                        typechat = "vNO";
                    }else{
                        chat.setImageResource(R.mipmap.chat_on_recherche);
                        typechat = "vYes";
                    }
                    filterChat= typechat;

                }
            });

            music.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(typeMusic.equals("vYes")) {
                        music.setBackgroundResource(R.mipmap.music_off_recherche);
                        typeMusic = "vNO";
                    }else {
                        music.setBackgroundResource(R.mipmap.music_on_recherche);
                        typeMusic = "vYes";
                    }
                    filterMusic=typeMusic;

                }
            });

            pets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(typePets.equals("vYes")) {
                        pets.setBackgroundResource(R.mipmap.pets_off_recherche);
                        typePets = "vNO";
                    }else{
                        pets.setBackgroundResource(R.mipmap.pets_on_recherche);
                        typePets ="vYes";
                    }
                    filterPets= typePets;

                }
            });




            dialog.show();
        }

    }
   /**
    * Runs the search for the current shared route. Event mode filters the already loaded event
    * rides on the device, while the other modes post both positions to the server. Every position
    * dereference sits inside the try, so a missing route end goes to the catch instead of a
    * request.
    */
   private void recherche(){
       // The alert link is shown on every search attempt. One that ends in the catch below (a
       // route position missing) hides it again, as an alert needs both.
       addAlert.setVisibility(View.VISIBLE);
       try {
           // Event search keeps the rides whose start lies under 5 miles from the departure. For
           // example, a central angle of 0.001 radians times 3959 gives about 3.96 miles, which is
           // kept. Each ride's "vStartLatitude" and "vStartLongitude" must parse as doubles.
           if (ProposerTrajetGlobal.typeName.equals("event")){
               findViewById(R.id.affiner).setVisibility(View.VISIBLE);
               ArrayList<HashMap<String, String>> globalNewRecherche= new ArrayList<>();
               for (int i = 0; i<ProposerTrajetGlobal.globalRecherche.size();i++){
                   // great-circle distance in miles from the departure point to the ride start
                   double calcul = 3959 * Math.acos(Math.cos(Math.toRadians(ProposerTrajetGlobal.lat_departR.latitude))
                           * Math.cos(Math.toRadians(Double.parseDouble(ProposerTrajetGlobal.globalRecherche.get(i).get("vStartLatitude"))))
                           * Math.cos(Math.toRadians(Double.parseDouble(ProposerTrajetGlobal.globalRecherche.get(i).get("vStartLongitude"))) - Math.toRadians(ProposerTrajetGlobal.lat_departR.longitude))
                           + Math.sin(Math.toRadians(ProposerTrajetGlobal.lat_departR.latitude))
                           * Math.sin(Math.toRadians(Double.parseDouble(ProposerTrajetGlobal.globalRecherche.get(i).get("vStartLatitude")))));
                  Log.d("test find event", calcul+" "+ProposerTrajetGlobal.lat_arriveR+" "+ProposerTrajetGlobal.globalRecherche.get(i).get("vStartLongitude"));
                   if (calcul<5){
                       globalNewRecherche.add(ProposerTrajetGlobal.globalRecherche.get(i));
                   }
               }

               // The list gets a new adapter over the filtered copy. The shared list keeps every
               // event ride, so a new departure can be checked against all of them again.
               adapter=new rechercheAdapter(this ,globalNewRecherche );
               list.setAdapter(adapter);
               TextView textView = (TextView) findViewById(android.R.id.empty);
               textView.setVisibility(View.VISIBLE);
               list.setEmptyView(textView);

           }else {
               // Outside event mode, the route is saved to history under the session member id
               // before the connection check, so the save happens even when no request follows.
               History his = new History();
               his.addHistory(session.getUserDetails().get("id"),ProposerTrajetGlobal.adresse_departR,ProposerTrajetGlobal.adresse_arriveeR,
                       ProposerTrajetGlobal.lat_departR, ProposerTrajetGlobal.lat_arriveR);
               ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
               postParameters.add(new BasicNameValuePair("tag", AppConfig.findRide));
               postParameters.add(new BasicNameValuePair("idMember", session.getUserDetails().get("id")));
               postParameters.add(new BasicNameValuePair("fromLat", Double.toString(ProposerTrajetGlobal.lat_departR.latitude)));
               postParameters.add(new BasicNameValuePair("fromLong", Double.toString(ProposerTrajetGlobal.lat_departR.longitude)));
               postParameters.add(new BasicNameValuePair("toLat", Double.toString(ProposerTrajetGlobal.lat_arriveR.latitude)));
               postParameters.add(new BasicNameValuePair("toLong", Double.toString(ProposerTrajetGlobal.lat_arriveR.longitude)));


               // Execute search task
               connectionDetector = new ConnectionDetector(this);
               is_connectingToInternet = connectionDetector.isConnectingToInternet();
               if (is_connectingToInternet) {
                   findRide task = new findRide(this, postParameters
                   );
                   task.execute();
               } else {
                   Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();
               }
           }

       }
        catch (NullPointerException p){
            addAlert.setVisibility(View.GONE);
            if (!ProposerTrajetGlobal.typeName.equals("history")){
                Toast.makeText(this,"Veuillez saisir l'adresse de départ et d'arrivée ",Toast.LENGTH_LONG).show();
            }

        }
   }

    /**
     * Stores a result list in the shared state and shows it. A ride passes when each of the date
     * and time filters is null or matches: the date by substring, the time by equality with
     * "tRideTime".
     */
    public void DoLastRide(ArrayList<HashMap<String, String>> globalReche){
        ProposerTrajetGlobal.globalRecherche = globalReche;
        ArrayList<HashMap<String, String>> globalRechercheN= new ArrayList<>();
        for (int i = 0; i<ProposerTrajetGlobal.globalRecherche.size();i++){
            if ((filterDate!=null && ProposerTrajetGlobal.globalRecherche.get(i).get("date").contains(filterDate) || filterDate==null) &&
                    (filterTime!= null && ProposerTrajetGlobal.globalRecherche.get(i).get("tRideTime").equals(filterTime)|| filterTime==null )){
                globalRechercheN.add(ProposerTrajetGlobal.globalRecherche.get(i));
            }
        }

       // The shared list is replaced by the filtered one, so the filter dialog and later event
       // filtering only see rides that passed the date and time filters.
       ProposerTrajetGlobal.globalRecherche= globalRechercheN;
        adapter=new rechercheAdapter(this ,ProposerTrajetGlobal.globalRecherche );
        list.setAdapter(adapter);
        TextView textView = (TextView) findViewById(android.R.id.empty);
        textView.setVisibility(View.VISIBLE);
        list.setEmptyView(findViewById(android.R.id.empty));
        findViewById(R.id.affiner).setVisibility(View.VISIBLE);


    }

    //Appellé après la saisie de la date
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Formats the picked day and acts on flag. The month arrives 0-based and is raised by one,
        // and day and month are padded to two digits. For example, day 5 and month index 2 show
        // "05-03-" plus the year in the field, and give the year plus "-03-05" as the filter and
        // alert date.
        String dateAlerteS;
        monthOfYear+=1;
        String dayOfMonthS;
        if ( dayOfMonth < 10)
            dayOfMonthS = "0" + dayOfMonth;
        else dayOfMonthS = "" + dayOfMonth;

        String monthOfYearS;
        if ( monthOfYear < 10)
            monthOfYearS = "0" + monthOfYear;
        else monthOfYearS = "" + monthOfYear;

        String dateS = "" + (dayOfMonthS) + "-" + (monthOfYearS) + "-" + year;
        // Date-field pick: the day is shown in the field and stored as the date filter, which
        // DoLastRide applies to the next results.
        if (flag ==1){
            date.setText(dateS);
            filterDate= year + "-" + (monthOfYearS) + "-" + (dayOfMonthS);
        }else if (flag==2){
            dateAlerteS= "" + (year) + "-" + (monthOfYearS) + "-" + (dayOfMonthS);
            connectionDetector = new ConnectionDetector(this);
            is_connectingToInternet = connectionDetector.isConnectingToInternet();

            if (is_connectingToInternet) {
                // Preparing post params
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("tag", AppConfig.createAlert));
                String id = session.getUserDetails().get("id");
                postParameters.add(new BasicNameValuePair("iMemberId",id));
                // Needs a stored Member for the session id and both route positions; the alert
                // link stays shown only after a search that had both.
                String email= Member.getMember(id).vEmail;
                postParameters.add(new BasicNameValuePair("vAlertEmail",email));
                postParameters.add(new BasicNameValuePair("vStartPoint",ProposerTrajetGlobal.adresse_departR));
                postParameters.add(new BasicNameValuePair("vStartLatitude",ProposerTrajetGlobal.lat_departR.latitude+""));
                postParameters.add(new BasicNameValuePair("vStartLongitude",ProposerTrajetGlobal.lat_departR.longitude+""));
                postParameters.add(new BasicNameValuePair("vEndPoint",ProposerTrajetGlobal.adresse_arriveeR));
                postParameters.add(new BasicNameValuePair("vEndLatitude",ProposerTrajetGlobal.lat_arriveR.latitude+""));
                postParameters.add(new BasicNameValuePair("vEndLongitude",ProposerTrajetGlobal.lat_arriveR.longitude+""));
                postParameters.add(new BasicNameValuePair("dDate",dateAlerteS));
                AddAlert task= new AddAlert(this,postParameters);
                task.execute();
            } else {
                Toast.makeText(getApplicationContext(), "Impossible de créer l'alerte. Veuillez verifiez votre connexion!", Toast.LENGTH_LONG).show();
            }
        }



    }

    //Appellé après la saisie du temps
    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        // Pads hour and minute to two digits and shows the time with "h" while storing it with
        // ":". For example, 9 and 5 show "09h05" and filter on "09:05".
        String hourString;
        if (hourOfDay < 10)
            hourString = "0" + hourOfDay;
        else hourString = "" + hourOfDay;
        String minuteString ;
        if (minute < 10)
            minuteString = "0" + minute;
        else minuteString = "" + minute;
        String time = hourString+"h"+ minuteString;
        filterTime=hourString+":"+ minuteString ;


        heure.setText(time);
    }

    /**
     * Shows the shared results that pass the price and the four option filters. A null option
     * filter or a 0 price passes every ride. With a price limit, "fPrice" must parse as an
     * integer: a limit of 30 keeps a 25 ride and drops a 40 one. The shared list itself is left
     * unfiltered.
     */
    public void filter(){
        ArrayList<HashMap<String, String>> globalNewRecherche= new ArrayList<>();
        for (int i = 0; i<ProposerTrajetGlobal.globalRecherche.size();i++){
            if ((filterPrix > 0 && Integer.parseInt(ProposerTrajetGlobal.globalRecherche.get(i).get("fPrice")) <=filterPrix || filterPrix==0) &&
                    (filterSmoke!= null && ProposerTrajetGlobal.globalRecherche.get(i).get("16").equals(filterSmoke) || filterSmoke== null) &&
                    (filterChat!= null && ProposerTrajetGlobal.globalRecherche.get(i).get("14").equals(filterChat) || filterChat==null )&&
                    (filterMusic!= null && ProposerTrajetGlobal.globalRecherche.get(i).get("15").equals(filterMusic) || filterMusic==null )&&
                    (filterPets!= null && ProposerTrajetGlobal.globalRecherche.get(i).get("18").equals(filterPets) || filterPets==null )){
                globalNewRecherche.add(ProposerTrajetGlobal.globalRecherche.get(i));
            }
        }

        adapter=new rechercheAdapter(this ,globalNewRecherche );
        list.setAdapter(adapter);
        TextView textView = (TextView) findViewById(android.R.id.empty);
        textView.setVisibility(View.VISIBLE);
        list.setEmptyView(textView);

        // All filters, including the date and time ones, are cleared after one use, so the next
        // search or filter starts with none applied.
        filterDate=null;
        filterPrix=0;
        filterPets=null;
        filterMusic=null;
        filterSmoke=null;
        filterChat=null;
        filterTime=null;

    }
    /**
     * Starts the location lookup: a client is built only when Play services are available, and the
     * connection result arrives in onConnected. A client from an earlier call is reconnected even
     * if the check now fails.
     */
    public void getLocation(){
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Creating google api client object
     * */
    public synchronized void buildGoogleApiClient() {
        // Client with the fused location API, reporting to this activity.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Method to verify google play services on the device
     * */
    public boolean checkPlayServices() {
        // Returns true only when Play services are ready. A fixable problem shows the system
        // dialog and any other problem shows a toast. Both return false, so no client is built.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();

            }
            return false;
        }
        return true;
    }


    /**
     * Reads the last known position from the connected client and passes it to reverse geocoding.
     * With no position, only a toast is shown and the departure stays empty.
     */
    private void displayLocation() {

        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();

            latlngMyPosition = new LatLng(latitude, longitude);
           getAdresseFromLocation(latitude,longitude);


        }else{
            Toast.makeText(getApplicationContext(),
                    "Couldn't get the location. Make sure location is enabled on the device",
                    Toast.LENGTH_LONG).show();
        }}

    /**
     * Turns the position into "address line, country", shows it in the departure field, and stores
     * both the text and latlngMyPosition as the shared departure before searching. Only a single
     * geocoder result is used, and a failure just shows a toast.
     */
    public void getAdresseFromLocation(double lat, double longi){

        Geocoder geo =new Geocoder(getApplicationContext());
        try{
            List<Address> adresses = geo.getFromLocation(lat,longi,1);
            if (adresses != null && adresses.size() ==1){
                Address adresse = adresses.get(0);
                editFrom.setText(String.format("%s, %s",
                        adresse.getAddressLine(0),

                        adresse.getCountryName()));
                ProposerTrajetGlobal.adresse_departR= editFrom.getText().toString();
                ProposerTrajetGlobal.lat_departR=latlngMyPosition;
               recherche();
            }
            else
                Toast.makeText(getApplicationContext(),
                        "Votre adresse n'a pu être déterminée",
                        Toast.LENGTH_LONG).show();
        }
        catch(IOException e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Votre adresse n'a pu être déterminée",
                    Toast.LENGTH_LONG).show();

        }

        // Runs on every path, including after a geocoding failure.
        setProgressBarIndeterminateVisibility(false);
    }


    /**
     * A connected client starts the location read.
     */
    @Override
    public void onConnected(Bundle bundle) {
        displayLocation();
    }

    /**
     * A suspended connection is reconnected at once.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    /**
     * A failed connection is only logged. The departure is not filled, and no search starts.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Back first closes an open drawer. Otherwise it resets the shared search state and returns to
     * the home screen, clearing the screens above it from the stack.
     */
    @Override
    public void onBackPressed() {
         if (result.isDrawerOpen()) {
            result.closeDrawer();
        }else {
             ProposerTrajetGlobal.initRecherche();
             Intent i = new Intent(this, HomeActivity.class);
             i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             startActivity(i);
             finish();
         }

    }


    @Override
    protected void onDestroy() {
        // The location client holds this screen as its callback.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Wraps the context with the Calligraphy font library so it can apply its fonts to this
     * screen's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }



}
