/*
 * Runs the screen where a member offers a ride. It collects the start, the end and up to two
 * stops, one-time or recurring dates and times, the car, seats, luggage size and per-leg prices,
 * then sends them with AddRide. Every form value lives in static fields of ProposerTrajetGlobal,
 * so the values survive trips to MapsActivity, which each place field starts, and onCreate writes
 * them back into the views. The shared int flag records which field opened the last date or time
 * picker, and onDateSet and onTimeSet route the picked value by it. findDistance and findDuration
 * start async lookups. handleGetDistancesResult stores the distance text and derives a suggested
 * price from it. The publish branch of onClick checks the form, builds numbered point and price
 * maps, appends everything to the static postParameters list and resets the global state once the
 * request has started.
 */
package pelvanix.com.karhbetna;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mikepenz.materialdrawer.Drawer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pelvanix.com.karhbetna.Adapter.CarCursorAdapter;
import pelvanix.com.karhbetna.Model.Car;
import pelvanix.com.karhbetna.Parser.AddRide;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.GetDistanceAsyncTask;
import pelvanix.com.karhbetna.Utils.GetDurationAsynckTask;
import pelvanix.com.karhbetna.Utils.ItineraireActivity;
import pelvanix.com.karhbetna.Utils.MapsActivity;
import pelvanix.com.karhbetna.Utils.ProposerTrajetGlobal;
import pelvanix.com.karhbetna.Utils.SessionManger;
import pelvanix.com.karhbetna.fragment.ListVoiture;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as the listener for both material date and time pickers, so every picker opened here
 * reports back to onDateSet or onTimeSet. onClick tells the publish button and the route-map
 * button apart by view id.
 */
public class ProposerTrajetv2 extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{
    Date today;
    private EditText inputHeureAlle;
    private EditText inputHeureRetour;
    private EditText inputDateFrom;
    private EditText inputDateTo;
    private EditText editFrom;
    private EditText editTo;
    private TextView addEscale1;
    private TextView addEscale2;
    /**
     * re1 and re2 are the panels for the first and second stop. Publish uses their visibility, not
     * the stored coordinates, to decide which stops go into the request.
     */
    private RelativeLayout re1;
    private RelativeLayout re2;
    private LinearLayout le3;
    private TextView prixescale1;
    private TextView prixescale2;
    private TextView prix;
    private ImageView cancel_escale1;
    private ImageView cancel_escale2;
    /**
     * simple and regulier act as a pair of exclusive choices: each click handler unchecks the
     * other box when its own box is checked, and mirrors the choice into
     * ProposerTrajetGlobal.Simple and Regulier.
     */
    private CheckBox simple;
    private CheckBox regulier;
    private TextView apartir;
    private TextView jusqua;
    private ImageView addCar;
    private EditText escale1;
    private EditText escale2;
    private CheckBox alleRetourR;
    /**
     * Id and seat count of the car chosen in the spinner, read from the cursor columns
     * iMemberCarId and iSeats. When the member has no car, neither is ever set, and publish
     * refuses through flag_car before either is used.
     */
    private String memberCarId;
    private String nbrSiegeMax;

    /**
     * Tells onDateSet and onTimeSet which field the open picker belongs to. The value 1 means the
     * departure date or time, 2 the return date or time, 3 the start of a recurring period and 4
     * its end. Each touch handler sets it just before it shows its picker.
     */
    private int flag;
    private SeekBar seekBar;
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    private int progressEscale2;

    private CheckBox alleRetour;

    /**
     * The four maps are keyed by position along the route and are filled only when the ride is
     * published. They are serialised to JSON with Gson, so the integer keys appear as strings, for
     * example {"1":"36.8","2":"35.8"}.
     */
    private HashMap<Integer, String> lat;
    private HashMap<Integer, String> mapEscale;
    private HashMap<Integer, String> longi;
    private HashMap<Integer,String> prixMap;
    /**
     * Static and public, so the list outlives this instance. onCreate replaces it with a new list,
     * and MemberId is always its first entry. Publish appends the rest of the ride fields, and
     * AddRide receives this same list.
     */
    public static ArrayList<NameValuePair> postParameters ;

    /**
     * Price of the last leg: the full price minus both stop prices, computed on each publish tap.
     */
    private int prix3;
    /**
     * 1 when the member has no car in the local cursor and 0 otherwise. Publish shows the add-car
     * message and stops while it is 1.
     */
    private int flag_car=0;
    private Spinner car;
    private ImageView action;
    private Drawer result;
    private Darwer_karhebtna drawer;
    private TextView place;
    private ImageView place_moin;
    private ImageView place_plus;
    private TextView taille;
    private ImageView taille_moin;
    private ImageView taille_plus;
    /**
     * Intent extra keys. A caller that puts "event" under type and a HashMap<String, String> under
     * Key_event turns this into an event ride. The map's dateBegin and dateEnd bound the pickers,
     * and its nom entry is sent as eRidePlaceType.
     */
    public static  String type="type";
    public static  String Key_event="keyEvent";
    /**
     * Session store. Its "id" entry is the member id that is sent as MemberId and used to look up
     * the member's cars.
     */
    private SessionManger s ;
    private String id ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposer_trajetv2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar stays as the action bar, but its title is hidden. The action image opens the
        // navigation drawer instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        s=new SessionManger(this);
        id= s.getUserDetails().get("id");
        drawer = new Darwer_karhebtna(this,s,toolbar);
        // result is the drawer that the action icon opens and that onBackPressed checks first. The
        // drawer is built from the session and the toolbar.
        result = drawer.setDrawer();
        action = (ImageView)findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.openDrawer();
            }
        });

        lat = new HashMap<>();
        mapEscale=new HashMap<>();
        longi = new HashMap<>();
        // The static list starts empty again for each new screen, so entries from an earlier
        // instance are not sent twice.
        postParameters = new ArrayList<NameValuePair>();
        prixMap=new HashMap<>();
        inputHeureAlle=(EditText) findViewById(R.id.timefrom);
        inputHeureRetour=(EditText) findViewById(R.id.timeto);
        inputDateFrom=(EditText) findViewById(R.id.datefrom);
        inputDateTo=(EditText) findViewById(R.id.dateto);
        editFrom=(EditText) findViewById(R.id.from);
        editTo=(EditText) findViewById(R.id.to);
        addEscale1=(TextView) findViewById(R.id.addescale);
        addEscale2=(TextView) findViewById(R.id.addescale2);
        re1=(RelativeLayout) findViewById(R.id.re1);
        re2=(RelativeLayout) findViewById(R.id.re2);
        prixescale1=(TextView) findViewById(R.id.prix_escale1);
        le3=(LinearLayout) findViewById(R.id.le3);
        escale1=(EditText) findViewById(R.id.escale1);
        escale2=(EditText) findViewById(R.id.escale2);
        simple=(CheckBox) findViewById(R.id.trajetSimple);
        regulier=(CheckBox) findViewById(R.id.trajetRegulier);
        prixescale2=(TextView) findViewById(R.id.prix_escale2);
        prix=(TextView) findViewById(R.id.prix);
        cancel_escale1=(ImageView) findViewById(R.id.cancel_escale1);
        cancel_escale2=(ImageView) findViewById(R.id.cancel_escale2);
        addCar=(ImageView) findViewById(R.id.addCar);

        car=(Spinner) findViewById(R.id.spinner);

        today=new Date();
        seekBar2=(SeekBar) findViewById(R.id.seekBar2);
        seekBar1=(SeekBar) findViewById(R.id.seekBar1);
        alleRetour=(CheckBox) findViewById(R.id.alleretour);
        place=(TextView)findViewById(R.id.place);
        place_moin=(ImageView)findViewById(R.id.place_moin);
        place_plus=(ImageView) findViewById(R.id.place_plus);
        postParameters = new ArrayList<NameValuePair>();
        //init texte

        prixescale1.setText("Cotisation pour le premier escale : "+ProposerTrajetGlobal.prix_escale1+"DT");
        prixescale2.setText("Cotisation pour le deuxième escale : "+ProposerTrajetGlobal.prix_escale2+"DT");

        //if i come from map Activity or from event
        if(ProposerTrajetGlobal.lat_depart!=null && ProposerTrajetGlobal.lat_arrive != null
                && ProposerTrajetGlobal.prixTrajet==0)
        {
            findDuration(ProposerTrajetGlobal.lat_depart.latitude,ProposerTrajetGlobal.lat_depart.longitude,ProposerTrajetGlobal.lat_arrive.latitude,
                    ProposerTrajetGlobal.lat_arrive.longitude,"driving");
            findDistance(ProposerTrajetGlobal.lat_depart.latitude,ProposerTrajetGlobal.lat_depart.longitude,ProposerTrajetGlobal.lat_arrive.latitude,
                    ProposerTrajetGlobal.lat_arrive.longitude,"driving");
        }
        else{
            prix.setText("Cotisation : "+ProposerTrajetGlobal.prixTrajet+"DT");

        }

        // The extra is compared with "event" only when it is present. Once typeProposer is
        // "event", it stays so in the global state until something resets it, even on later
        // screens opened without the extra.
        if (getIntent().getSerializableExtra(type)!=null && getIntent().getSerializableExtra(type).equals("event")) {
            ProposerTrajetGlobal.typeProposer="event";
            ProposerTrajetGlobal.rEvent= (HashMap<String, String>) getIntent().getSerializableExtra(Key_event);

        }

        // For an event ride, the destination field cannot be edited, so the map for the arrival
        // point cannot be opened from here.
        if (ProposerTrajetGlobal.typeProposer.equals("event")){
            editTo.setEnabled(false);
        }
        //re-initailise les valuers entree precedemment
        if (ProposerTrajetGlobal.Simple){
            simple.setChecked(true);
            alleRetour.setVisibility(View.VISIBLE);
            ProposerTrajetGlobal.Simple=true;
            ProposerTrajetGlobal.Regulier=false;
            regulier.setChecked(false);
            inputDateFrom.setHint("Sélectionnez la date de départ");
            inputDateTo.setHint("Sélectionnez la date de retour");

        }
        // Restores a recurring ride. There is no single return date, and the return time shows
        // only if the recurring round trip was chosen in the days dialog.
        if (ProposerTrajetGlobal.Regulier){
            simple.setChecked(false);
            regulier.setChecked(true);
            alleRetour.setVisibility(View.GONE);
            inputDateTo.setVisibility(View.GONE);
            inputHeureRetour.setVisibility(ProposerTrajetGlobal.allerRetourRegulier ? View.VISIBLE : View.GONE);
            inputDateFrom.setHint("Sélectionnez les jours du tarjet");
        }
        // Addresses come back only when the matching coordinate exists, so a text with no picked
        // point is never shown.
        if (ProposerTrajetGlobal.lat_arrive!=null){
            editTo.setText(ProposerTrajetGlobal.adresse_arrivee);
        }
        if (ProposerTrajetGlobal.lat_depart!=null){
            editFrom.setText(ProposerTrajetGlobal.adresse_depart);
        }
        // Reopens the first stop panel and sets the two price-limit labels. For example, with a
        // full price of 10 and a first-stop price of 4, the labels read "10 DT" and "6 DT".
        // Showing addEscale2 lets the member add a second stop.
        if (ProposerTrajetGlobal.lat_escal1!=null){
            escale1.setText(ProposerTrajetGlobal.adresse_escal1);
            re1.setVisibility(View.VISIBLE);
            addEscale2.setVisibility(View.VISIBLE);
            addEscale1.setVisibility(View.GONE);
            TextView t = (TextView) findViewById(R.id.maxEscale1);
            t.setText(ProposerTrajetGlobal.prixTrajet+" DT");
            TextView a= (TextView) findViewById(R.id.maxEscale2);
            a.setText(ProposerTrajetGlobal.prixTrajet-ProposerTrajetGlobal.prix_escale1+" DT");

        }
        if (ProposerTrajetGlobal.dateFrom!=null){
            inputDateFrom.setText(ProposerTrajetGlobal.dateFrom);
        }
        if (ProposerTrajetGlobal.heureFrom!=null){
            inputHeureAlle.setText(ProposerTrajetGlobal.heureFrom);
        }
        // A restored round trip shows the return date and time fields, which onCreate otherwise
        // leaves in their layout state.
        if (ProposerTrajetGlobal.allerRetour){
            alleRetour.setChecked(true);
            inputDateTo.setVisibility(View.VISIBLE);
            inputHeureRetour.setVisibility(View.VISIBLE);
        }
        if(ProposerTrajetGlobal.DateRetour!=null){
            inputDateTo.setText(ProposerTrajetGlobal.DateRetour);
        }
        if(ProposerTrajetGlobal.HeureRetour!=null){
            inputHeureRetour.setText(ProposerTrajetGlobal.HeureRetour);
        }
        // Reopens the second stop panel. Its limit label is the full price minus the first-stop
        // price, the same value that seekBar2 uses as its maximum.
        if (ProposerTrajetGlobal.lat_escal2!=null) {
            escale2.setText(ProposerTrajetGlobal.adresse_escal2);
            re2.setVisibility(View.VISIBLE);
            addEscale2.setVisibility(View.GONE);
            TextView t = (TextView) findViewById(R.id.maxEscale2);
            t.setText(ProposerTrajetGlobal.prixTrajet-ProposerTrajetGlobal.prix_escale1+" DT");
        }

        //escale1
        //apuii sur button escale
        addEscale1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                re1.setVisibility(View.VISIBLE);
                addEscale1.setVisibility(View.GONE);
                if(re2.getVisibility()==View.GONE)
                    addEscale2.setVisibility(View.VISIBLE);
            }
        });

        //escale2
        addEscale2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                re2.setVisibility(View.VISIBLE);
                addEscale2.setVisibility(View.GONE);
            }
        });

        // Closing the first stop also hides the option to add a second one, and it resets only the
        // stored price. The stop's coordinates and address stay in the global state, but publish
        // ignores them once the panel is gone.
        cancel_escale1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                re1.setVisibility(View.GONE);
                addEscale1.setVisibility(View.VISIBLE);
                addEscale2.setVisibility(View.GONE);
                ProposerTrajetGlobal.prix_escale1=0;
            }
        });
        // Closing the second stop brings back its add link only while the first stop is open,
        // because the second stop follows the first.
        cancel_escale2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                re2.setVisibility(View.GONE);
                addEscale2.setVisibility(View.VISIBLE);
                ProposerTrajetGlobal.prix_escale2=0;
                if (re1.getVisibility() == View.GONE)
                    addEscale2.setVisibility(View.GONE);
            }
        });
        //date from and return
        //date from
        inputDateFrom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens a picker, so the move and up events of the same tap do
                // not open more dialogs.
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    if(simple.isChecked())
                    {
                        // Set before the picker opens, so onDateSet writes the result to the
                        // departure date.
                        flag=1;

                        Calendar now = Calendar.getInstance();
                        DatePickerDialog dpd = DatePickerDialog.newInstance(
                                ProposerTrajetv2.this,
                                now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH),
                                now.get(Calendar.DAY_OF_MONTH)
                        );
                        // For an event ride, the departure date must fall between the event's
                        // dateBegin and dateEnd. Otherwise any day from today on is allowed.
                        if(ProposerTrajetGlobal.typeProposer.equals("event")){
                            Calendar dayyFrom = Calendar.getInstance();
                            // The event date is split on "-" as year, month and day. The month is
                            // shifted down by one because Calendar months start at 0, so a month
                            // of 03 becomes index 2.
                            String [] dFrom=ProposerTrajetGlobal.rEvent.get("dateBegin").split("-");
                            dayyFrom.set(Integer.parseInt(dFrom[0]), Integer.parseInt(dFrom[1])-1, Integer.parseInt(dFrom[2]));
                            dpd.setMinDate(dayyFrom);
                            Calendar dayyTo = Calendar.getInstance();
                            String [] dTo=ProposerTrajetGlobal.rEvent.get("dateEnd").split("-");
                            dayyTo.set(Integer.parseInt(dTo[0]), Integer.parseInt(dTo[1])-1, Integer.parseInt(dTo[2]));
                            dpd.setMaxDate(dayyTo);

                        }
                        else{
                            dpd.setMinDate(now);
                        }

                        dpd.show(getFragmentManager(), "DatePicker");


                    }
                    else if(regulier.isChecked()){


                        // The recurring-ride dialog is built anew on each tap, and every button's
                        // state is taken from ProposerTrajetGlobal. Choices made in an earlier
                        // dialog therefore reappear.
                        final Dialog dialog = new Dialog(ProposerTrajetv2.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.activity_date_trajet_regulier);
                        // Fresh LayoutParams with MATCH_PARENT in both directions make the dialog
                        // fill the window.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(lp);
                        jusqua=(TextView) dialog.findViewById(R.id.Jusqua);

                        apartir=(TextView) dialog.findViewById(R.id.Apartir);
                        // A period start that was already chosen is shown again, and the end field
                        // is enabled because its picker needs the start as its lower bound.
                        if(ProposerTrajetGlobal.apartir!=null){
                            apartir.setText(ProposerTrajetGlobal.apartir);
                            jusqua.setEnabled(true);

                        }


                        apartir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // flag 3 sends the picked day to the period start. onDateSet
                                // stores it in yyyy-MM-dd form in ProposerTrajetGlobal.apartir.
                                flag=3;
                                jusqua.setEnabled(true);
                                Calendar now = Calendar.getInstance();
                                // Same bounds as the one-time departure picker: the event's dates
                                // for an event ride, today onward otherwise.
                                DatePickerDialog dpd = DatePickerDialog.newInstance(
                                        ProposerTrajetv2.this,
                                        now.get(Calendar.YEAR),
                                        now.get(Calendar.MONTH),
                                        now.get(Calendar.DAY_OF_MONTH)
                                );
                                if(ProposerTrajetGlobal.typeProposer.equals("event")){
                                    Calendar dayyFrom = Calendar.getInstance();
                                    String [] dFrom=ProposerTrajetGlobal.rEvent.get("dateBegin").split("-");
                                    dayyFrom.set(Integer.parseInt(dFrom[0]), Integer.parseInt(dFrom[1])-1, Integer.parseInt(dFrom[2]));
                                    dpd.setMinDate(dayyFrom);
                                    Calendar dayyTo = Calendar.getInstance();
                                    String [] dTo=ProposerTrajetGlobal.rEvent.get("dateEnd").split("-");
                                    dayyTo.set(Integer.parseInt(dTo[0]), Integer.parseInt(dTo[1])-1, Integer.parseInt(dTo[2]));
                                    dpd.setMaxDate(dayyTo);

                                }
                                else{
                                    dpd.setMinDate(now);
                                }
                                dpd.show(getFragmentManager(), "DatePicker");
                            }
                        });

                        if(ProposerTrajetGlobal.jusqua!=null)
                            jusqua.setText(ProposerTrajetGlobal.jusqua);
                        // flag 4 sends the picked day to the period end. The picker opens on the
                        // start day and cannot go before it.
                        jusqua.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                                    flag=4;
                                    Calendar cal = Calendar.getInstance();
                                    // The stored start is in yyyy-MM-dd form, as onDateSet writes
                                    // it, so it parses back with this pattern.
                                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    try {
                                        Date convertedCurrentDate;
                                        convertedCurrentDate = sdf.parse(ProposerTrajetGlobal.apartir);
                                        cal.setTime(convertedCurrentDate);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    catch (NullPointerException nll){

                                    }

                                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                                            ProposerTrajetv2.this,
                                            cal.get(Calendar.YEAR),
                                            cal.get(Calendar.MONTH),
                                            cal.get(Calendar.DAY_OF_MONTH)
                                    );
                                    // Only the upper bound comes from the event here. The lower
                                    // bound is always the period start, or today when no start is
                                    // set.
                                    if(ProposerTrajetGlobal.typeProposer.equals("event")){
                                        Calendar dayyTo = Calendar.getInstance();
                                        String [] dTo=ProposerTrajetGlobal.rEvent.get("dateEnd").split("-");
                                        dayyTo.set(Integer.parseInt(dTo[0]), Integer.parseInt(dTo[1])-1, Integer.parseInt(dTo[2]));
                                        dpd.setMaxDate(dayyTo);
                                    }
                                    dpd.setMinDate(cal);
                                    dpd.show(getFragmentManager(), "DatePicker");
                                }

                                // Returning false leaves the touch to the view's own handling.
                                return false;
                            }
                        });



                        // ler1 and ler2 hold the return-day buttons. They, and dimancheR, show
                        // only for a recurring round trip.
                        final LinearLayout ler1 = (LinearLayout) dialog.findViewById(R.id.ler1);


                        final LinearLayout ler2 = (LinearLayout) dialog.findViewById(R.id.ler2);


                        final Button lundi= (Button)dialog.findViewById(R.id.lundi);
                        final Button mardi= (Button)dialog.findViewById(R.id.mardi);
                        final Button mercredi= (Button)dialog.findViewById(R.id.mercredi);
                        final Button jeudi= (Button)dialog.findViewById(R.id.jeudi);
                        final Button vendredi= (Button)dialog.findViewById(R.id.vendredi);
                        final Button samedi= (Button)dialog.findViewById(R.id.samedi);
                        final Button dimanche= (Button)dialog.findViewById(R.id.dimanche);

                        final Button lundiR= (Button)dialog.findViewById(R.id.lundiR);
                        final Button mardiR= (Button)dialog.findViewById(R.id.mardiR);
                        final Button mercrediR= (Button)dialog.findViewById(R.id.mercrediR);
                        final Button jeudiR= (Button)dialog.findViewById(R.id.jeudiR);
                        final Button vendrediR= (Button)dialog.findViewById(R.id.vendrediR);
                        final Button samediR= (Button)dialog.findViewById(R.id.samediR);
                        final Button dimancheR= (Button)dialog.findViewById(R.id.dimancheR);

                        // The dialog closes only after both ends of the period have been picked.
                        // The day buttons are not checked, so a period with no days selected can
                        // still be confirmed.
                        Button valider=(Button) dialog.findViewById(R.id.valider);
                        valider.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(ProposerTrajetGlobal.jusqua!=null && ProposerTrajetGlobal.apartir!=null)
                                    dialog.dismiss();
                                else
                                    Toast.makeText(ProposerTrajetv2.this, "Veuillez préciser la période de votre trajet", Toast.LENGTH_LONG).show();



                            }
                        });

                        // This box is looked up in the dialog, not the activity. It shares its id
                        // with the one-time round-trip box but is a separate view.
                        alleRetourR=(CheckBox) dialog.findViewById(R.id.alleretour);
                        alleRetourR.setChecked(ProposerTrajetGlobal.allerRetourRegulier);
                        if (alleRetourR.isChecked()){
                            ler1.setVisibility(View.VISIBLE);
                            ler2.setVisibility(View.VISIBLE);
                            dimancheR.setVisibility(View.VISIBLE);
                        }
                        // Ticking the box in the dialog also shows the return-time field on the
                        // main form. Publish then requires that field and sends its text as
                        // RetourTime.
                        alleRetourR.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (alleRetourR.isChecked()) {
                                    ProposerTrajetGlobal.allerRetourRegulier=true;
                                    inputHeureRetour.setVisibility(View.VISIBLE);
                                    ler1.setVisibility(View.VISIBLE);
                                    ler2.setVisibility(View.VISIBLE);
                                    dimancheR.setVisibility(View.VISIBLE);
                                }
                                else{
                                    ProposerTrajetGlobal.allerRetourRegulier=false;
                                    inputHeureRetour.setVisibility(View.GONE);
                                    ler1.setVisibility(View.GONE);
                                    ler2.setVisibility(View.GONE);
                                    dimancheR.setVisibility(View.GONE);

                                }
                            }
                        });

                        // A blue background with white text marks a selected day, and a white
                        // background with blue text marks an unselected one. Each day button
                        // starts in the state stored for it in ProposerTrajetGlobal.
                        if (ProposerTrajetGlobal.lundi){
                            lundi.setBackgroundResource(R.color.bleu);
                            lundi.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            lundi.setBackgroundResource(android.R.color.white);
                            lundi.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.mardi){
                            mardi.setBackgroundResource(R.color.bleu);
                            mardi.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            mardi.setBackgroundResource(android.R.color.white);
                            mardi.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.mercredi){
                            mercredi.setBackgroundResource(R.color.bleu);
                            mercredi.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            mercredi.setBackgroundResource(android.R.color.white);
                            mercredi.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.jeudi){
                            jeudi.setBackgroundResource(R.color.bleu);
                            jeudi.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            jeudi.setBackgroundResource(android.R.color.white);
                            jeudi.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.vendredi){
                            vendredi.setBackgroundResource(R.color.bleu);
                            vendredi.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            vendredi.setBackgroundResource(android.R.color.white);
                            vendredi.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.samedi){
                            samedi.setBackgroundResource(R.color.bleu);
                            samedi.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            samedi.setBackgroundResource(android.R.color.white);
                            samedi.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.dimanche){
                            dimanche.setBackgroundResource(R.color.bleu);
                            dimanche.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            dimanche.setBackgroundResource(android.R.color.white);
                            dimanche.setTextColor(getResources().getColor(R.color.bleu));

                        }

                        if (ProposerTrajetGlobal.lundiR){
                            lundiR.setBackgroundResource(R.color.bleu);
                            lundiR.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            lundiR.setBackgroundResource(android.R.color.white);
                            lundiR.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.mardiR){
                            mardiR.setBackgroundResource(R.color.bleu);
                            mardiR.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            mardiR.setBackgroundResource(android.R.color.white);
                            mardiR.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.mercrediR){
                            mercrediR.setBackgroundResource(R.color.bleu);
                            mercrediR.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            mercrediR.setBackgroundResource(android.R.color.white);
                            mercrediR.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.jeudiR){
                            jeudiR.setBackgroundResource(R.color.bleu);
                            jeudiR.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            jeudiR.setBackgroundResource(android.R.color.white);
                            jeudiR.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.vendrediR){
                            vendrediR.setBackgroundResource(R.color.bleu);
                            vendrediR.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            vendrediR.setBackgroundResource(android.R.color.white);
                            vendrediR.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.samediR){
                            samediR.setBackgroundResource(R.color.bleu);
                            samediR.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            samediR.setBackgroundResource(android.R.color.white);
                            samediR.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        if (ProposerTrajetGlobal.dimancheR){
                            dimancheR.setBackgroundResource(R.color.bleu);
                            dimancheR.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else{
                            dimancheR.setBackgroundResource(android.R.color.white);
                            dimancheR.setTextColor(getResources().getColor(R.color.bleu));

                        }
                        // Each day button toggles its own global flag and swaps the colours to
                        // match. Publish builds the outbound day list from these seven flags.
                        lundi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.lundi) {
                                    lundi.setBackgroundResource(android.R.color.white);
                                    lundi.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.lundi=false;


                                } else {
                                    lundi.setBackgroundResource(R.color.bleu);
                                    lundi.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.lundi=true;
                                }
                            }
                        });
                        mardi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.mardi) {
                                    mardi.setBackgroundResource(android.R.color.white);
                                    mardi.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.mardi=false;


                                } else {
                                    mardi.setBackgroundResource(R.color.bleu);
                                    mardi.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.mardi=true;
                                }
                            }
                        });
                        mercredi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.mercredi) {
                                    mercredi.setBackgroundResource(android.R.color.white);
                                    mercredi.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.mercredi=false;


                                } else {
                                    mercredi.setBackgroundResource(R.color.bleu);
                                    mercredi.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.mercredi=true;
                                }
                            }
                        });
                        jeudi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.jeudi) {
                                    jeudi.setBackgroundResource(android.R.color.white);
                                    jeudi.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.jeudi=false;


                                } else {
                                    jeudi.setBackgroundResource(R.color.bleu);
                                    jeudi.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.jeudi=true;
                                }
                            }
                        });
                        vendredi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.vendredi) {
                                    vendredi.setBackgroundResource(android.R.color.white);
                                    vendredi.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.vendredi=false;


                                } else {
                                    vendredi.setBackgroundResource(R.color.bleu);
                                    vendredi.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.vendredi=true;
                                }
                            }
                        });
                        samedi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.samedi) {
                                    samedi.setBackgroundResource(android.R.color.white);
                                    samedi.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.samedi=false;


                                } else {
                                    samedi.setBackgroundResource(R.color.bleu);
                                    samedi.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.samedi=true;
                                }
                            }
                        });
                        dimanche.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.dimanche) {
                                    dimanche.setBackgroundResource(android.R.color.white);
                                    dimanche.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.dimanche=false;


                                } else {
                                    dimanche.setBackgroundResource(R.color.bleu);
                                    dimanche.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.dimanche=true;
                                }
                            }
                        });


                        // The R buttons follow the same toggle rule for the return days. They are
                        // read only when the recurring round trip is ticked.
                        lundiR.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.lundiR) {
                                    lundiR.setBackgroundResource(android.R.color.white);
                                    lundiR.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.lundiR=false;


                                } else {
                                    lundiR.setBackgroundResource(R.color.bleu);
                                    lundiR.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.lundiR=true;
                                }
                            }
                        });
                        mardiR.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.mardiR) {
                                    mardiR.setBackgroundResource(android.R.color.white);
                                    mardiR.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.mardiR=false;


                                } else {
                                    mardiR.setBackgroundResource(R.color.bleu);
                                    mardiR.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.mardiR=true;
                                }
                            }
                        });
                        mercrediR.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.mercrediR) {
                                    mercrediR.setBackgroundResource(android.R.color.white);
                                    mercrediR.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.mercrediR=false;


                                } else {
                                    mercrediR.setBackgroundResource(R.color.bleu);
                                    mercrediR.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.mercrediR=true;
                                }
                            }
                        });
                        jeudiR.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.jeudiR) {
                                    jeudiR.setBackgroundResource(android.R.color.white);
                                    jeudiR.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.jeudiR=false;


                                } else {
                                    jeudiR.setBackgroundResource(R.color.bleu);
                                    jeudiR.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.jeudiR=true;
                                }
                            }
                        });
                        vendrediR.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.vendrediR) {
                                    vendrediR.setBackgroundResource(android.R.color.white);
                                    vendrediR.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.vendrediR=false;


                                } else {
                                    vendrediR.setBackgroundResource(R.color.bleu);
                                    vendrediR.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.vendrediR=true;
                                }
                            }
                        });
                        samediR.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.samediR) {
                                    samediR.setBackgroundResource(android.R.color.white);
                                    samediR.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.samediR=false;


                                } else {
                                    samediR.setBackgroundResource(R.color.bleu);
                                    samediR.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.samediR=true;
                                }
                            }
                        });
                        dimancheR.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ProposerTrajetGlobal.dimancheR) {
                                    dimancheR.setBackgroundResource(android.R.color.white);
                                    dimancheR.setTextColor(getResources().getColor(R.color.bleu));
                                    ProposerTrajetGlobal.dimancheR=false;


                                } else {
                                    dimancheR.setBackgroundResource(R.color.bleu);
                                    dimancheR.setTextColor(getResources().getColor(android.R.color.white));
                                    ProposerTrajetGlobal.dimancheR=true;
                                }
                            }
                        });

                        // The dialog is shown only after every listener and initial colour has
                        // been set.
                        dialog.show();

                        // Writes text into the field so the form's empty-field check passes. The
                        // actual days and period are read from the global flags.
                        inputDateFrom.setText("Voir les jours du tarjet");

                    }



                }

                return false;
            }
        });

        //si le checkbox simple est cocher
        simple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(simple.isChecked()){
                    alleRetour.setVisibility(View.VISIBLE);
                    ProposerTrajetGlobal.Simple=true;
                    ProposerTrajetGlobal.Regulier=false;
                    regulier.setChecked(false);
                    // The prompt is a hint: the field stays empty until a date is picked.
                    inputDateFrom.setText("");
                    inputDateFrom.setHint("Sélectionnez la date de départ");
                }
                else
                    ProposerTrajetGlobal.Simple=false;

            }
        });



        //date de retour
        inputDateTo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    flag=2;
                    Calendar now = Calendar.getInstance();
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            ProposerTrajetv2.this,
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                    );
                    if(ProposerTrajetGlobal.typeProposer.equals("event")){
                        Calendar dayyFrom = Calendar.getInstance();
                        String [] dFrom=ProposerTrajetGlobal.rEvent.get("dateBegin").split("-");
                        dayyFrom.set(Integer.parseInt(dFrom[0]), Integer.parseInt(dFrom[1])-1, Integer.parseInt(dFrom[2]));
                        dpd.setMinDate(dayyFrom);
                        Calendar dayyTo = Calendar.getInstance();
                        String [] dTo=ProposerTrajetGlobal.rEvent.get("dateEnd").split("-");
                        dayyTo.set(Integer.parseInt(dTo[0]), Integer.parseInt(dTo[1])-1, Integer.parseInt(dTo[2]));
                        dpd.setMaxDate(dayyTo);

                    }
                    else{
                        dpd.setMinDate(now);
                    }

                    dpd.show(getFragmentManager(), "DatePicker");


                }

                return false;
            }
        });


        //si le check box regulier cocher
        regulier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A recurring ride has no single return date, so the round-trip box and the return
                // date are hidden; the return time shows only for a recurring round trip.
                if(regulier.isChecked()){
                    simple.setChecked(false);
                    ProposerTrajetGlobal.Simple=false;
                    ProposerTrajetGlobal.Regulier=true;
                    alleRetour.setVisibility(View.GONE);
                    inputDateTo.setVisibility(View.GONE);
                    inputHeureRetour.setVisibility(ProposerTrajetGlobal.allerRetourRegulier ? View.VISIBLE : View.GONE);

                    inputDateFrom.setText("");
                    inputDateFrom.setHint("Sélectionnez les jours du tarjet");
                }
                else
                    ProposerTrajetGlobal.Regulier =false ;
            }
        });

        // flag is set on every touch event, but the time picker opens only on ACTION_DOWN. The
        // last argument is the library's 24-hour switch. A Calendar from getInstance is lenient by
        // default, so that switch is true.
        inputHeureAlle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flag=1;
                if(event.getAction()==MotionEvent.ACTION_DOWN) {

                    final Calendar now = Calendar.getInstance();
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            ProposerTrajetv2.this,
                            now.get(Calendar.HOUR_OF_DAY),
                            now.get(Calendar.MINUTE),
                            now.isLenient()
                    );
                    tpd.show(getFragmentManager(), "Timepickerdialog");
                }

                return false;
            }
        });

        // Same as the departure time, except that flag 2 makes onTimeSet fill the return time.
        inputHeureRetour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flag=2;
                if(event.getAction()==MotionEvent.ACTION_DOWN) {

                    final Calendar now =  Calendar.getInstance();
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            ProposerTrajetv2.this,
                            now.get(Calendar.HOUR_OF_DAY),
                            now.get(Calendar.MINUTE),
                            now.isLenient()
                    );
                    tpd.show(getFragmentManager(), "Timepickerdialog");
                }

                return false;
            }
        });

        // Resetting the price to 0 makes the next onCreate with both ends set look up the route
        // again. direction tells MapsActivity which point the picked place belongs to.
        editFrom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    ProposerTrajetGlobal.prixTrajet=0;
                    Intent i = new Intent(getApplicationContext(),MapsActivity.class);
                    ProposerTrajetGlobal.direction= ProposerTrajetGlobal.depart;
                    startActivity(i);

                }


                return false;
            }
        });

        // Same as the start field but for the arrival point. This field is disabled for event
        // rides.
        editTo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    ProposerTrajetGlobal.prixTrajet=0;
                    Intent i = new Intent(getApplicationContext(),MapsActivity.class);
                    ProposerTrajetGlobal.direction= ProposerTrajetGlobal.arrivee;
                    startActivity(i);
                }

                return false;
            }
        });

        // Choosing a stop keeps the current price, because the full route price is fetched only
        // for the start and end.
        escale1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){

                    Intent i = new Intent(getApplicationContext(),MapsActivity.class);
                    ProposerTrajetGlobal.direction= ProposerTrajetGlobal.escale1;
                    startActivity(i);

                }

                return false;
            }
        });


        escale2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    Intent i = new Intent(getApplicationContext(),MapsActivity.class);
                    ProposerTrajetGlobal.direction= ProposerTrajetGlobal.escale2;
                    startActivity(i);
                }


                return false;
            }
        });


        // Added once per screen. Every later entry is appended after it when publishing.
        postParameters.add(new BasicNameValuePair("MemberId",id));

        // The cursor lists the member's cars. The spinner adapter keeps it open while cars exist;
        // otherwise it is closed right away.
        Cursor CarCursor = Car.fetchResultCursor(id);


        // With at least one car, the first row becomes the default choice. Its id and seat count
        // are read at once, so a member who never touches the spinner still sends a car.
        if (CarCursor.getCount()>0) {
            addCar.setVisibility(View.GONE);
            car.setVisibility(View.VISIBLE);

            flag_car=0;
            CarCursorAdapter carAdapter = new CarCursorAdapter(this, CarCursor);
            car.setAdapter(carAdapter);

            // After setAdapter, the spinner's selected item is the cursor moved to the first row,
            // which is why columns can be read from it directly.
            Cursor carSelec = (Cursor) car.getSelectedItem();

            memberCarId = carSelec.getString(
                    carSelec.getColumnIndexOrThrow("iMemberCarId"));

            nbrSiegeMax = carSelec.getString(
                    carSelec.getColumnIndexOrThrow("iSeats"));
            // The seat counter starts at the car's full seat count, and the plus button cannot go
            // past that number.
            place.setText(carSelec.getString(
                    carSelec.getColumnIndexOrThrow("iSeats")));
        }
        else {
            // With no car, the add-car icon takes the spinner's place, the seat buttons are
            // disabled, the count shows 0, and publish stays blocked by flag_car.
            car.setVisibility(View.GONE);
            addCar.setVisibility(View.VISIBLE);
            flag_car=1;
            place_moin.setEnabled(false);
            place_plus.setEnabled(false);
            place.setText("0");
            CarCursor.close();

        }
        // Any selection moves the cursor to that row and replaces the car id, the seat limit and
        // the shown seat count. A seat count lowered earlier is therefore reset to the new car's
        // total.
        car.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) parent.getAdapter().getItem(position);
                nbrSiegeMax = c.getString(c.getColumnIndexOrThrow("iSeats"));
                memberCarId = c.getString(c.getColumnIndexOrThrow("iMemberCarId"));
                place.setText(c.getString(c.getColumnIndexOrThrow("iSeats")));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });





        //quand tu appuie sur cette button tu va se diriger vers AddCarActivity
        addCar.setOnClickListener(new View.OnClickListener() {
            // Opens car creation and tags the request with "ProposerTrajet" under
            // ListVoiture.Key_Car. The new car appears only when onCreate builds the cursor again.
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProposerTrajetv2.this,AddCarActivity.class);
                i.putExtra(ListVoiture.Key_Car,"ProposerTrajet");
                startActivity(i);
            }
        });

        // The progress is reset to 0 and then set to the stored price before the listener exists,
        // so no callback runs here.
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setProgress(0);
        seekBar.setProgress(ProposerTrajetGlobal.prixTrajet);
        // The price is committed only when the thumb is released. At that point the label, the
        // global price and both stop-limit labels are updated together.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress=0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress= progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prix.setText("Cotisation: "+progress+"DT");
                ProposerTrajetGlobal.prixTrajet=progress;
                Log.d("prixTrjaet",ProposerTrajetGlobal.prixTrajet+"");
                TextView t = (TextView) findViewById(R.id.maxEscale1);
                t.setText(ProposerTrajetGlobal.prixTrajet+" DT");
                TextView a= (TextView) findViewById(R.id.maxEscale2);
                a.setText(ProposerTrajetGlobal.prixTrajet-ProposerTrajetGlobal.prix_escale1+" DT");

            }
        });

        // The first-stop bar starts at the stored stop price. Its maximum is set only by its own
        // change callback.
        seekBar1.setProgress(0);
        seekBar1.setProgress(ProposerTrajetGlobal.prix_escale1);

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Each change sets the bar's maximum to the full ride price, so a first-stop price
                // cannot go above it. For example, with a price of 10, the bar tops out at 10.
                seekBar1.setMax(ProposerTrajetGlobal.prixTrajet);

                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The first-stop price is stored only on release. Publish later subtracts it from the
            // full price to get the last leg.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prixescale1.setText("Cotisation pour le premier escale : " + progress + "DT");
                ProposerTrajetGlobal.prix_escale1 = progress;
            }
        });

        // The second-stop bar starts at the stored price. Its range depends on both the full price
        // and the first stop.
        seekBar2.setProgress(0);
        seekBar2.setProgress(ProposerTrajetGlobal.prix_escale2);

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // The second stop may use only what the first stop leaves. For example, a full
                // price of 10 and a first stop of 4 give a maximum of 6, and the label shows "6
                // DT".
                int max =ProposerTrajetGlobal.prixTrajet-ProposerTrajetGlobal.prix_escale1;
                seekBar2.setMax(max);
                TextView t = (TextView) findViewById(R.id.maxEscale2);
                t.setText(max + " DT");
                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Stored on release, like the first stop. A later cancel of the second stop resets the
            // stored value to 0.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prixescale2.setText("Cotisation pour le deuxième escale : " + progress + "DT");
                ProposerTrajetGlobal.prix_escale2 = progress;
            }
        });


        //aller-retour checkbox
        alleRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alleRetour.isChecked()){
                    ProposerTrajetGlobal.allerRetour=true;
                    inputDateTo.setVisibility(View.VISIBLE);
                    inputHeureRetour.setVisibility(View.VISIBLE);
                }
                else{
                    ProposerTrajetGlobal.allerRetour= false;
                    inputDateTo.setVisibility(View.GONE);
                    inputHeureRetour.setVisibility(View.GONE);
                }
            }
        });


        //nombre de site
        place_moin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Integer.parseInt(place.getText().toString())-1;
                place_plus.setClickable(true);
                place.setText(String.valueOf(i));
                if (place.getText().toString().equals("1")) {
                    place_moin.setClickable(false);

                }

            }
        });
        // Adds a seat until the count equals the car's seat total, compared as text. A click at
        // the limit only turns off further plus clicks instead of counting.
        place_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i;
                if (place.getText().toString().equals(nbrSiegeMax)) {
                    place_plus.setClickable(false);


                }
                else{
                    i = Integer.parseInt(place.getText().toString())+1;
                    place.setText(String.valueOf(i));
                }
                place_moin.setClickable(true);

            }
        });


        //Taille
        taille=(TextView)findViewById(R.id.taille);
        taille_moin=(ImageView)findViewById(R.id.taille_moin);
        taille_plus=(ImageView) findViewById(R.id.taille_plus);

        // Luggage size moves through petit, moyen and grand. The "moyen" test comes before the
        // "grand" test so that one click moves only one step. In the other order, grand would
        // become moyen and then petit in the same click.
        taille_moin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taille_plus.setClickable(true);

                if(taille.getText().toString().equals("moyen")){
                    taille.setText("petit");
                    taille_moin.setClickable(false);
                }
                if(taille.getText().toString().equals("grand")) {
                    taille.setText("moyen");
                }
            }
        });
        // Mirror of the down button. Testing "moyen" before "petit" keeps one click from jumping
        // straight from petit to grand.
        taille_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taille_moin.setClickable(true);

                if(taille.getText().toString().equals("moyen")){
                    taille.setText("grand");
                    taille_plus.setClickable(false);

                }
                if(taille.getText().toString().equals("petit")) {
                    taille.setText("moyen");
                }
            }
        });

    }

    /**
     * Builds two forms of the picked day: dd-MM-yyyy for display and yyyy-MM-dd for the request.
     * It then stores them in the field and global chosen by flag.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // The picker's month starts at 0, hence the +1. For example, dayOfMonth 5 and monthOfYear
        // 2 give "05" and "03", with both parts zero-padded to two digits.
        String dayOfMonthS;
        if(dayOfMonth<10)
            dayOfMonthS= "0"+dayOfMonth;
        else
            dayOfMonthS= "" +dayOfMonth;
        String monthOfYearS;
        if((monthOfYear+1)<10)
            monthOfYearS= "0"+(monthOfYear+1);
        else
            monthOfYearS="" +(monthOfYear+1);
        String date = dayOfMonthS+"-"+monthOfYearS +"-"+year;
        String dateBD= year +"-"+monthOfYearS+"-"+dayOfMonthS;

        // flag 1 fills the departure date, 3 the period start and 4 the period end, and 2 fills
        // the return date. The period ends keep only the request form in globals, while the other
        // two keep both forms.
        if(flag==1) {
            inputDateFrom.setText(date);
            ProposerTrajetGlobal.dateFrom=date;
            ProposerTrajetGlobal.dateFromBD=dateBD;

        }
        else if(flag==3) {
            apartir.setText(date);
            ProposerTrajetGlobal.apartir= dateBD;
            jusqua.setClickable(true);


        }
        else if(flag==4) {
            jusqua.setText(date);
            ProposerTrajetGlobal.jusqua= dateBD;


        }
        else if(flag==2) {
            inputDateTo.setText(date);
            ProposerTrajetGlobal.DateRetour= date;
            ProposerTrajetGlobal.datesRetourBD= dateBD;

        }
    }

    /**
     * Builds a display time such as "07h05" and a request time such as "07:05:00" from hour 7 and
     * minute 5. flag 1 stores the departure time and flag 2 the return time.
     */
    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {

        String hourString;
        if(hourOfDay<10)
            hourString= "0"+hourOfDay;
        else
            hourString= "" +hourOfDay;

        String minuteString;

        if(minute<10)
            minuteString="0"+minute;
        else
            minuteString= ""+minute;
        String time= hourString+"h"+minuteString ;
        String timeBD= hourString +":"+minuteString+":00";
        if(flag==1) {
            inputHeureAlle.setText(time);
            ProposerTrajetGlobal.heureFrom=time;
            ProposerTrajetGlobal.timeBD=timeBD;

        }
        else if(flag==2) {
            inputHeureRetour.setText(time);
            ProposerTrajetGlobal.HeureRetour= time;
            ProposerTrajetGlobal.timeRetourBD=timeBD;

        }

    }

    /**
     * Handles the publish button and the route-map button. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.pubier ) {
            final CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
            // The last leg gets what remains after both stop prices. For example, 10 - 4 - 3
            // leaves 3. A removed stop counts as 0 because cancelling it resets its price.
            prix3 = ProposerTrajetGlobal.prixTrajet - ProposerTrajetGlobal.prix_escale1 - ProposerTrajetGlobal.prix_escale2;

            // Publish is refused if any of these holds: a place, the departure date or the
            // departure time is empty; a ticked round trip lacks its return date or time; a
            // recurring round trip lacks a return time; the terms box is unticked; there is no
            // car; or an open stop panel has no picked point.
            if (editFrom.getText().toString().equals("") || editTo.getText().toString().equals("") || inputDateFrom.getText().toString().equals("") ||
                    inputHeureAlle.getText().toString().equals("")
                    || ((alleRetour.isChecked()) && (inputDateTo.getText().toString().equals("") || inputHeureRetour.getText().toString().equals("")))
                    || (regulier.isChecked() && ProposerTrajetGlobal.allerRetourRegulier && inputHeureRetour.getText().toString().equals(""))
                    || (!checkBox.isChecked())||(flag_car == 1)
                    || (re1.getVisibility()==View.VISIBLE)&&(ProposerTrajetGlobal.lat_escal1==null)
                    || (re2.getVisibility()==View.VISIBLE)&&(ProposerTrajetGlobal.lat_escal2==null) ) {

                Toast.makeText(getApplicationContext(), "Tous les champs sont obligatoires !", Toast.LENGTH_LONG).show();
                // With no car, a second message follows the general one, so the member sees why
                // the form is refused.
                if (flag_car == 1)
                    Toast.makeText(getApplicationContext(), "Veuillez ajouter votre voiture !", Toast.LENGTH_LONG).show();

            }
            else {

                // A last leg of 0 means the stop prices use up the whole price, so the ride is not
                // sent.
                if (prix3 == 0) {
                    Toast.makeText(getApplicationContext(), "Veuillez verfier les prix des escales !", Toast.LENGTH_LONG).show();

                } else {

                    // Entries in lat and longi are numbered along the route. Key 1 is the
                    // departure, the stops come next, and the last key is the arrival. Key i in
                    // prixMap is the price of the leg that ends at point i+1, so the final leg
                    // always gets prix3. The maps start empty, as a try after an offline one may
                    // have fewer stops.
                    lat.clear();
                    longi.clear();
                    prixMap.clear();
                    mapEscale.clear();
                    lat.put(1, ""+(ProposerTrajetGlobal.lat_depart.latitude));

                    longi.put(1, ""+(ProposerTrajetGlobal.lat_depart.longitude));
                    // Four layouts are possible. With both stops, there are 4 points and 3 prices.
                    // With only the first stop, or only the second, there are 3 points and 2
                    // prices. With no stop, there are 2 points and a single price equal to the
                    // full price.
                    if (re2.getVisibility() == View.VISIBLE && re1.getVisibility() == View.VISIBLE) {
                        lat.put(2, "" + (ProposerTrajetGlobal.lat_escal1.latitude));
                        longi.put(2, "" + (ProposerTrajetGlobal.lat_escal1.longitude));
                        lat.put(3, "" + (ProposerTrajetGlobal.lat_escal2.latitude));
                        longi.put(3, "" + (ProposerTrajetGlobal.lat_escal2.longitude));
                        lat.put(4, "" +(ProposerTrajetGlobal.lat_arrive.latitude));
                        longi.put(4, "" + (ProposerTrajetGlobal.lat_arrive.longitude));
                        prixMap.put(1,""+ProposerTrajetGlobal.prix_escale1);
                        prixMap.put(2,""+ProposerTrajetGlobal.prix_escale2);
                        prixMap.put(3,""+prix3);
                        mapEscale.put(1,escale1.getText().toString());
                        mapEscale.put(2,escale2.getText().toString());



                    } else if (re2.getVisibility() == View.GONE && re1.getVisibility() == View.VISIBLE) {
                        lat.put(2, "" + (ProposerTrajetGlobal.lat_escal1.latitude));
                        longi.put(2, "" + (ProposerTrajetGlobal.lat_escal1.longitude));
                        lat.put(3, "" +(ProposerTrajetGlobal.lat_arrive.latitude));
                        longi.put(3, "" + (ProposerTrajetGlobal.lat_arrive.longitude));
                        prixMap.put(1,""+ProposerTrajetGlobal.prix_escale1);
                        prixMap.put(2,""+prix3);
                        mapEscale.put(1,escale1.getText().toString());


                    } else if (re1.getVisibility() == View.GONE && re2.getVisibility() == View.VISIBLE) {
                        lat.put(2, "" + (ProposerTrajetGlobal.lat_escal2.latitude));
                        longi.put(2, "" + (ProposerTrajetGlobal.lat_escal2.longitude));
                        lat.put(3, "" +(ProposerTrajetGlobal.lat_arrive.latitude));
                        longi.put(3, "" + (ProposerTrajetGlobal.lat_arrive.longitude));
                        prixMap.put(1,""+ProposerTrajetGlobal.prix_escale2);
                        prixMap.put(2,""+prix3);
                        mapEscale.put(1,escale2.getText().toString());


                    } else {
                        lat.put(2, "" + (ProposerTrajetGlobal.lat_arrive.latitude));
                        longi.put(2, "" + (ProposerTrajetGlobal.lat_arrive.longitude));
                        prixMap.put(1,String.valueOf(ProposerTrajetGlobal.prixTrajet));


                    }
                    // A one-time ride sends the departure date, and for a round trip the return
                    // date and time, all in the request forms that the pickers stored.
                    if (simple.isChecked()){
                        postParameters.add(new BasicNameValuePair("eRideType","One Time"));
                        postParameters.add(new BasicNameValuePair("dDepartureDate",ProposerTrajetGlobal.dateFromBD));
                        if (alleRetour.isChecked()){
                            postParameters.add(new BasicNameValuePair("eRoundTrip","Yes"));
                            postParameters.add(new BasicNameValuePair("dArrivalDate",ProposerTrajetGlobal.datesRetourBD));
                            postParameters.add(new BasicNameValuePair("RetourTime",ProposerTrajetGlobal.timeRetourBD));

                        }
                        else
                            postParameters.add(new BasicNameValuePair("eRoundTrip","No"));


                    }
                    else if (regulier.isChecked()){
                        // Each selected day adds its English name and a comma. For example, Monday
                        // and Wednesday selected give "Monday,Wednesday,", and no day selected
                        // gives an empty string.
                        postParameters.add(new BasicNameValuePair("eRideType","Reccuring"));
                        String days="";
                        if (ProposerTrajetGlobal.lundi)
                            days+="Monday,";
                        if (ProposerTrajetGlobal.mardi)
                            days+="Tuesday,";
                        if(ProposerTrajetGlobal.mercredi)
                            days+="Wednesday,";
                        if(ProposerTrajetGlobal.jeudi)
                            days+="Thursday,";
                        if(ProposerTrajetGlobal.vendredi)
                            days+="Friday,";
                        if (ProposerTrajetGlobal.samedi)
                            days+="Saturday,";
                        if (ProposerTrajetGlobal.dimanche)
                            days+="Sunday,";
                        postParameters.add(new BasicNameValuePair("vOutBoundDays",days));
                        if (ProposerTrajetGlobal.allerRetourRegulier){
                            String daysReturn="";
                            if (ProposerTrajetGlobal.lundiR)
                                daysReturn+="Monday,";
                            if (ProposerTrajetGlobal.mardiR)
                                daysReturn+="Tuesday,";
                            if(ProposerTrajetGlobal.mercrediR)
                                daysReturn+="Wednesday,";
                            if(ProposerTrajetGlobal.jeudiR)
                                daysReturn+="Thursday,";
                            if(ProposerTrajetGlobal.vendrediR)
                                daysReturn+="Friday,";
                            if (ProposerTrajetGlobal.samediR)
                                daysReturn+="Saturday,";
                            if (ProposerTrajetGlobal.dimancheR)
                                daysReturn+="Sunday,";
                            // For a recurring round trip, the return days are built the same way
                            // from the R flags and sent with the round-trip marker.
                            postParameters.add(new BasicNameValuePair("eRoundTrip","Yes"));
                            // Unlike the one-time ride, the return time here is the field's
                            // display text in HHhMM form; the field shows for a recurring round
                            // trip too.
                            postParameters.add(new BasicNameValuePair("RetourTime",inputHeureRetour.getText().toString()));
                            postParameters.add(new BasicNameValuePair("vReturnDays",daysReturn));


                        }
                        else{
                            postParameters.add(new BasicNameValuePair("eRoundTrip","No"));

                        }
                        // Both period bounds are in yyyy-MM-dd form, as onDateSet stores them for
                        // flags 3 and 4.
                        postParameters.add(new BasicNameValuePair("dStartDate",ProposerTrajetGlobal.apartir));
                        postParameters.add(new BasicNameValuePair("dEndDate",ProposerTrajetGlobal.jusqua));
                    }
                    // Event rides add the event's nom as the place type. Other rides leave this
                    // parameter out.
                    if(ProposerTrajetGlobal.typeProposer.equals("event")){
                        Log.d("event",ProposerTrajetGlobal.rEvent.get("nom"));
                        postParameters.add(new BasicNameValuePair("eRidePlaceType",ProposerTrajetGlobal.rEvent.get("nom")));

                    }
                    // Distance and duration are the texts last handed to the handle methods. Seats
                    // and luggage size are taken straight from the two counters' text.
                    postParameters.add(new BasicNameValuePair("vMainDistance",ProposerTrajetGlobal.mainDistance));
                    postParameters.add(new BasicNameValuePair("vMainTimeDuration",ProposerTrajetGlobal.mainDuration));
                    postParameters.add(new BasicNameValuePair("departTime",ProposerTrajetGlobal.timeBD));
                    postParameters.add(new BasicNameValuePair("iSeats",place.getText().toString()));
                    postParameters.add(new BasicNameValuePair("eLuggageSize",taille.getText().toString()));


                    // Only the stop-name JSON is URL-encoded here. The price and coordinate JSON
                    // are added as they are.
                    String escale = new Gson().toJson(mapEscale);
                    String escaleUTF="";
                    try {
                        escaleUTF = URLEncoder.encode(escale, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String jsonPrix= new Gson().toJson(prixMap);
                    postParameters.add(new BasicNameValuePair("escale",escaleUTF));
                    postParameters.add(new BasicNameValuePair("prix",jsonPrix));


                    // The coordinate maps are sent as Gson JSON under lat and lang, keyed by route
                    // position like prix.
                    postParameters.add(new BasicNameValuePair("lat", new Gson().toJson(lat)));
                    postParameters.add(new BasicNameValuePair("lang", new Gson().toJson(longi)));


                    // The tag value from AppConfig marks the request type for the server.
                    postParameters.add(new BasicNameValuePair("tag",AppConfig.proposerTrajet));
                    // s is reused for both addresses. If encoding failed, the arrival would keep
                    // the departure's encoded text, because s is not cleared between them.
                    String s="";
                    try {
                        s= URLEncoder.encode(editFrom.getText().toString(),"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    postParameters.add(new BasicNameValuePair("vMainDeparture",s));
                    try {
                        s = URLEncoder.encode(editTo.getText().toString(),"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    postParameters.add(new BasicNameValuePair("vMainArrival",s));
                    // The car id is the one read from the first cursor row or from the last
                    // spinner selection.
                    postParameters.add(new BasicNameValuePair("iMemberCarId",memberCarId));



                    // The request starts only when ConnectionDetector reports a connection.
                    // Otherwise the method returns before the global state is reset.
                    ConnectionDetector connectionDetector;
                    Boolean is_connectingToInternet=null;
                    connectionDetector = new ConnectionDetector(this);
                    is_connectingToInternet = connectionDetector.isConnectingToInternet();
                    if (is_connectingToInternet) {
                        // AddRide runs asynchronously with this static list.
                        new AddRide(ProposerTrajetv2.this, postParameters).execute();
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"Verifiez votre connexion!",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Runs only once the request was started (offline, the form keeps its state
                    // for another try), and right after AddRide is handed the parameter list.
                    ProposerTrajetGlobal.initReseverTrajet();


                }

            }
        }

         // Opens the route view with Key_type set to "proposerTrajet". No form check happens
         // first.
         if (v.getId()==R.id.voirMap ) {


             Intent i = new Intent(getApplicationContext(), ItineraireActivity.class);
             i.putExtra(ItineraireActivity.Key_type,"proposerTrajet");
             startActivity(i);
         }
    }

    /**
     * Packs the two points and the travel mode into a string map with the keys the task reads,
     * then runs GetDurationAsynckTask with this activity.
     */
    public void findDuration(double fromPositionDoubleLat,double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong,
                             String mode)
    {

        Map<String,String> map = new HashMap<String, String>();
        map.put("user_current_lat",String.valueOf(fromPositionDoubleLat));
        map.put("user_current_long",String.valueOf(fromPositionDoubleLong));
        map.put("destination_lat",String.valueOf(toPositionDoubleLat));
        map.put("destination_long",String.valueOf(toPositionDoubleLong));
        map.put("directions_mode",mode);

        GetDurationAsynckTask asyncTask = new GetDurationAsynckTask(ProposerTrajetv2.this);
        asyncTask.execute(map);
    }

    /**
     * Same request map as findDuration, but the result is a distance, handled by
     * GetDistanceAsyncTask.
     */
    public void findDistance(double fromPositionDoubleLat,double fromPositionDoubleLong, double  toPositionDoubleLat, double toPositionDoubleLong,
                             String mode)
    {

        Map<String,String> map = new HashMap<String, String>();
        map.put("user_current_lat",String.valueOf(fromPositionDoubleLat));
        map.put("user_current_long",String.valueOf(fromPositionDoubleLong));
        map.put("destination_lat",String.valueOf(toPositionDoubleLat));
        map.put("destination_long",String.valueOf(toPositionDoubleLong));
        map.put("directions_mode",mode);

        GetDistanceAsyncTask asyncTask = new GetDistanceAsyncTask(ProposerTrajetv2.this);
        asyncTask.execute(map);

    }

    /**
     * Public so the duration text can be handed in from elsewhere. The text is stored unchanged
     * and later sent as vMainTimeDuration.
     */
    public void handleGetDurationsResult(String duration)
    {
        Log.d("duration",duration);
        ProposerTrajetGlobal.mainDuration=duration;
    }

    /**
     * Stores the distance text and derives a suggested price from its first space-separated
     * number. A text whose first part is not a number makes parseFloat throw.
     */
    public void handleGetDistancesResult(String distance)
    {
        Log.d("dustance",distance);
        ProposerTrajetGlobal.mainDistance=distance;
        String[] dist = ProposerTrajetGlobal.mainDistance.split(" ");
        float dista= Float.parseFloat(dist[0]);
        // Traced: "100 km" gives 100, 100 * 0.6214 is 62.14, which rounds to 62, and 62 * 6 / 100
        // is 3.72, which rounds to a price of 4.
        ProposerTrajetGlobal.prixTrajet=(int) Math.round((Math.round(dista * 0.6214) * 6d /100));
        // Dropping to 0 first means setProgress with the new price is always a change when that
        // price is non-zero. The listener's cached progress then matches, though the label and
        // global are updated directly below.
        seekBar.setProgress(0);
        seekBar.setProgress(ProposerTrajetGlobal.prixTrajet);
        prix.setText("Cotisation : "+ProposerTrajetGlobal.prixTrajet+"DT");
        TextView t = (TextView) findViewById(R.id.maxEscale1);
        t.setText(ProposerTrajetGlobal.prixTrajet+" DT");
        TextView a= (TextView) findViewById(R.id.maxEscale2);
        a.setText(ProposerTrajetGlobal.prixTrajet-ProposerTrajetGlobal.prix_escale1+" DT");

    }
    /**
     * A back press first closes an open drawer. Otherwise it clears the whole offer form state and
     * returns to HomeActivity, clearing the activities above it.
     */
    @Override
    public void onBackPressed() {
        if (result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            ProposerTrajetGlobal.initReseverTrajet();


            Intent i= new Intent(this,HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        // The spinner reads the car cursor while the screen lives.
        if (car.getAdapter() != null)
            ((CarCursorAdapter) car.getAdapter()).getCursor().close();
        super.onDestroy();
    }
    /**
     * Wraps the base context so the Calligraphy library can apply its fonts to the views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
