/*
 * Shows one ride's details, all taken from the Intent extras: the departure and arrival places,
 * the departure and optional return dates, the times, the seat count, the car, and a total price
 * summed over the ride's points. The dates open in a read-only calendar dialog. The map is drawn
 * one leg at a time: onCreate calls findDirections for each ride point, passing a pos code, and
 * handleGetDirectionsResult uses that code to pick the marker icons and draws the leg's polyline.
 * The shared markers list is created before any findDirections call, so each drawn leg adds its
 * two markers and the camera is refitted over every marker drawn so far.
 */
package pelvanix.com.karhbetna;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.squareup.timessquare.CalendarPickerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelvanix.com.karhbetna.Model.Car;
import pelvanix.com.karhbetna.Model.marque;
import pelvanix.com.karhbetna.Model.model;
import pelvanix.com.karhbetna.Model.ride_points_new;
import pelvanix.com.karhbetna.Parser.deleteRide;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.GetDirectionAsyncTask;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_affiche_trajet extends ActionBarActivity{
	private GoogleMap mMap;
    private ImageView action ; 
    private Button btnReserver ;
  
	/**
	 * Intent extra names that this screen reads. Key_id is also the key used to read the logged-in
	 * user's id from the session details map.
	 */
	public static String Key_id = "id";
	public static String Key_de = "de";
	public static String Key_a = "a";
	public static String Key_date="date";
	public static String Key_dateR="dateR";
	public static String Key_heure="heure";
	public static String Key_heureR="heureR" ;
	public static String Key_nbrSiege="nbr";
	public static String Key_car="car";
	private TextView de;
	private TextView a ;
	private TextView date;
	private TextView dateR;
	private TextView heure;
	private TextView heureA;
	private TextView nbr ; 
	private TextView prix ;
	/**
	 * Running total of the fPrice values of every ride point, filled in by onCreate and shown once
	 * in the prix view.
	 */
	private float prixTot=0;
	private TextView name_vehicule;
	private ImageView image_car ; 
	/**
	 * Departure dates from the Key_date extra, kept in a field so the date click listener can read
	 * them later.
	 */
	private ArrayList<Date> dateD;
	private Cursor item;

	/**
	 * Grows by two markers per drawn leg and is never cleared, so the camera bounds always cover
	 * every leg drawn so far.
	 */
	List<Marker> markers ;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_affiche_trajet);
        setUpMapIfNeeded();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar's action image only closes the screen.
        action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnReserver = (Button)findViewById(R.id.reserver) ;
        btnReserver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building Parameters
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("tag", AppConfig.deleteRide));
                postParameters.add(new BasicNameValuePair("iRideId", getIntent().getStringExtra(Key_id)));
                ConnectionDetector connectionDetector = new ConnectionDetector(Activity_affiche_trajet.this);
                Boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
                if (is_connectingToInternet) {
                    deleteRide u = new deleteRide(Activity_affiche_trajet.this, postParameters, getIntent().getStringExtra(Key_id));
                    u.execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Lopération a échouée. Veuillez verifier votre connexion internet!", Toast.LENGTH_LONG).show();
                }

            }
        });


        de = (TextView)findViewById(R.id.de);
        de.setText(getIntent().getStringExtra(Key_de));
        a = (TextView)findViewById(R.id.a) ; 
        a.setText(getIntent().getStringExtra(Key_a));
        // The extra must hold an ArrayList of Date. Only its first and last entries bound the
        // calendar, so the list is expected in ascending order.
        dateD=  (ArrayList<Date>) getIntent().getExtras().get(Key_date);
        date = (TextView)findViewById(R.id.date); 

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    final Dialog dialog = new Dialog(Activity_affiche_trajet.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.activity_calendar_multi_picker);

                    CalendarPickerView cal = (CalendarPickerView) dialog.findViewById(R.id.calendar_view);
                    // The range ends one day after the last date so that the last date falls
                    // inside the calendar. For example, dates on the 3rd, 5th and 9th give a range
                    // from the 3rd to the 10th. displayOnly shows the selected dates without
                    // letting the user change them.
                    Calendar dayy=Calendar.getInstance();
                    dayy.setTime(dateD.get(dateD.size()-1));
                    dayy.add(Calendar.DATE,1);
                    Date tomo = dayy.getTime();
                    Log.d("dd",tomo+"");
                    cal.init(dateD.get(0), tomo).inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                            .withSelectedDates(dateD).displayOnly();

                    dialog.show();
                }
                catch (ArrayIndexOutOfBoundsException e){

                }

            }
        });
        heure = (TextView)findViewById(R.id.heure); 
        // Keeps only the hours and minutes, so "08:30:00" shows as "08:30". The string needs at
        // least one colon, or stime[1] throws.
        String[] stime = getIntent().getStringExtra(Key_heure).split(":");
        heure.setText(stime[0]+":"+stime[1]);
        nbr = (TextView)findViewById(R.id.place) ;
        nbr.setText(getIntent().getStringExtra(Key_nbrSiege)); 
        // The return section stays hidden unless this list has entries; the list itself must not
        // be null, because size() is called on it.
        final ArrayList<Date> dateA=  (ArrayList<Date>) getIntent().getExtras().get(Key_dateR);

        if( dateA.size()>0){
            LinearLayout l = (LinearLayout)findViewById(R.id.layoutRetour);
            l.setVisibility(View.VISIBLE);

            dateR = (TextView)findViewById(R.id.dateR);
            dateR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final Dialog dialog = new Dialog(Activity_affiche_trajet.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.activity_calendar_multi_picker);

                    CalendarPickerView cal = (CalendarPickerView) dialog.findViewById(R.id.calendar_view);

                    Calendar dayy=Calendar.getInstance();
                    // Same range rule as for the departure dates: from the first return date to
                    // one day after the last.
                    dayy.setTime(dateA.get(dateA.size()-1));
                    dayy.add(Calendar.DATE,1);
                    Date tomo = dayy.getTime();
                    Log.d("dd",tomo+"");
                    cal.init(dateA.get(0), tomo).inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                            .withSelectedDates(dateA).displayOnly();

                    dialog.show();
                }
            });
            heureA = (TextView)findViewById(R.id.heureR); 
        // The return time is read and trimmed only when return dates exist, so Key_heureR may be
        // absent for one-way rides.
        stime = getIntent().getStringExtra(Key_heureR).split(":");
        heureA.setText(stime[0]+":"+stime[1]);}

        prix = (TextView)findViewById(R.id.prix) ; 
        Car car = Car.getCar(getIntent().getStringExtra(Key_car));
        image_car=(ImageView)findViewById(R.id.vehicul_image);
        SessionManger session = new SessionManger(this);
        HashMap<String, String> user = session.getUserDetails();
        String id = user.get(Key_id);
        // The image path combines the logged-in user's id with the car's image name. For example,
        // id "12" and vImage "car.jpg" give URL_image + "12/1_car.jpg".
        String url = AppConfig.URL_image + id + "/1_" + car.vImage;
        Picasso.with(this).load(url).into(image_car);
        name_vehicule = (TextView) findViewById(R.id.nameVehicule);
        // If the make or model lookup returns null, the NullPointerException is swallowed. The
        // text then keeps whatever it held before, and a missing make still lets the model be
        // appended after a space.
        try {
            marque mark = marque.getMarque_byId(car.iMakeId);
            name_vehicule.setText(mark.vMake);
        }catch (NullPointerException e){

        }
        try {
            model m = model.getModel_byId(car.iModelId);
            name_vehicule.append(" " + m.vTitle);
        }catch (NullPointerException e){

        }
		Log.d("id",getIntent().getStringExtra(Key_id));
        // The ride id extra must be a decimal integer string, or parseInt throws
        // NumberFormatException.
        List<ride_points_new> escale = ride_points_new.get_point_Ride_ByRideID(Integer.parseInt(getIntent().getStringExtra(Key_id)));
        markers = new ArrayList<>();
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        Boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
        // Needs at least one point, or get(0) throws. The leg prices are summed as they are, so 2.5
        // and 3.7 give 6.2. The price is totalled even when offline.
        prixTot=escale.get(0).fPrice;
        Log.d("prix test",""+prixTot);
        // One point is a direct ride, drawn with pos 3 so that it gets both start and end icons.
        // With several points, the first leg uses pos 0 to get a start icon and a stop icon.
        if(escale.size()==1){
        if(is_connectingToInternet)
            findDirections(Double.parseDouble(escale.get(0).vStartLatitude),Double.parseDouble(escale.get(0).vStartLongitude),Double.parseDouble(escale.get(0).vEndLatitude),Double.parseDouble(escale.get(0).vEndLongitude),"driving",3);
        else {
            Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();
        }}
        else if( escale.size()> 1 ){
            if(is_connectingToInternet)
                findDirections(Double.parseDouble(escale.get(0).vStartLatitude),Double.parseDouble(escale.get(0).vStartLongitude),Double.parseDouble(escale.get(0).vEndLatitude),Double.parseDouble(escale.get(0).vEndLongitude),"driving",0);
            else {
                Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();
            }
            // The legs between the first and the last are requested with pos 1, stop icons at
            // both ends. The last leg is requested below with pos 2.
            for(int i=1;i<escale.size()-1;i++){
                prixTot=escale.get(i).fPrice+prixTot;
                Log.d("prix test",""+prixTot);
                if(is_connectingToInternet)
                    findDirections(Double.parseDouble(escale.get(i).vStartLatitude),Double.parseDouble(escale.get(i).vStartLongitude),Double.parseDouble(escale.get(i).vEndLatitude),Double.parseDouble(escale.get(i).vEndLongitude),"driving",1);
                else {
                    Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();
                }
            }
            // The last point's price is added outside the loop, because the loop stops one short
            // of the last point.
            prixTot=escale.get(escale.size()-1).fPrice+prixTot;
            if(is_connectingToInternet)
                findDirections(Double.parseDouble(escale.get(escale.size()-1).vStartLatitude),Double.parseDouble(escale.get(escale.size()-1).vStartLongitude),Double.parseDouble(escale.get(escale.size()-1).vEndLatitude),Double.parseDouble(escale.get(escale.size()-1).vEndLongitude),"driving",2);
            else {
                Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();
            }
        }
        // "0.##" prints at most two decimals and drops trailing zeros. A total of 6.0 shows as "6
        // DT", and 6.256 shows as "6.26 DT".
        prix.setText(new DecimalFormat("0.##").format(prixTot)+" DT");


    }


	/**
	 * Must run after setContentView, because the map fragment is looked up in the inflated layout.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
		}
	}

    /**
     * Packs the two coordinates and the travel mode into the map that GetDirectionAsyncTask
     * receives. It starts one task per call and hands pos on unchanged, so several legs can be
     * requested in a row without waiting for one another.
     */
    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode,int pos) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_current_lat", String.valueOf(fromPositionDoubleLat));
        map.put("user_current_long", String.valueOf(fromPositionDoubleLong));
        map.put("destination_lat", String.valueOf(toPositionDoubleLat));
        map.put("destination_long", String.valueOf(toPositionDoubleLong));
        map.put("directions_mode", mode);
        GetDirectionAsyncTask asyncTask = new GetDirectionAsyncTask(this,pos);
        asyncTask.execute(map);
    }

    /**
     * Expects at least one point, since get(0) is read first. The camera first jumps to the leg's
     * start at zoom 14, and the animation at the end then refits it to all markers. The map is
     * looked up again here into a local variable instead of reading the field.
     */
    public void handleGetDirectionsResult(ArrayList directionPoints,int pos) {
        GoogleMap  mMap = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        PolylineOptions rectLine = new PolylineOptions().width(3).color(Color.BLUE);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom((LatLng) directionPoints.get(0), 14.0f));
        mMap.setBuildingsEnabled(true);
        Bitmap end = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_a);
        Bitmap begin = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_de);
        // The three bitmaps are the start, end and stop icons that the pos code below chooses
        // between.
        Bitmap escale = BitmapFactory.decodeResource(getResources(), R.mipmap.marker);
        Marker m1=mMap.addMarker(new MarkerOptions().position((LatLng) directionPoints.get(0)));
        Marker m2=mMap.addMarker(new MarkerOptions().position((LatLng) directionPoints.get(directionPoints.size() - 1)));
        // pos decides the icons for the leg's start and end points: 0 gives start then stop, 1
        // gives stop then stop, 2 gives stop then end, and 3 gives start then end. Any other value
        // leaves the default marker icons.
        if(pos==2) {
            m1.setIcon(BitmapDescriptorFactory.fromBitmap(escale));
            m2.setIcon(BitmapDescriptorFactory.fromBitmap(end));
        }
        if(pos==1){
            m1.setIcon(BitmapDescriptorFactory.fromBitmap(escale));
            m2.setIcon(BitmapDescriptorFactory.fromBitmap(escale));
        }
        if(pos==3){
            m1.setIcon(BitmapDescriptorFactory.fromBitmap(begin));
            m2.setIcon(BitmapDescriptorFactory.fromBitmap(end));
        }
        if(pos==0){
            m1.setIcon(BitmapDescriptorFactory.fromBitmap(begin));
            m2.setIcon(BitmapDescriptorFactory.fromBitmap(escale));
        }

        // The polyline passes through every returned point in order, with width 3 and in blue.
        for (int i = 0; i < directionPoints.size(); i++) {
            rectLine.add((LatLng) directionPoints.get(i));
        }
        mMap.addPolyline(rectLine);
        markers.add(m1);
        markers.add(m2);
        // The bounds are rebuilt from every marker in the shared list, not just this leg's two.
        // After all legs are drawn, the view therefore covers the whole ride; with padding 0, the
        // outermost markers sit at the screen's edges.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        int padding = 0; 
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        mMap.animateCamera(cu);
    }

	/**
	 * Wraps the base context with Calligraphy so its font handling applies to this activity's
	 * views.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}





}
