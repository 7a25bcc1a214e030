/*
 * Shows one event's name, place and date range, and offers two actions: searching rides to it or
 * proposing a ride to it. The event arrives either as a serialized map in the "element" extra or,
 * when a "notif" extra is present, is requested by id through getEventById while updateNotif marks
 * the notification. The event field is filled only by updateUI. Both buttons copy the event's
 * place and coordinates into static fields of ProposerTrajetGlobal, then start the next screen
 * with the event attached and close this one. Back leads to the event list when the intent carries
 * the extra named by ConversationActivity.KEY_Notif.
 */
package pelvanix.com.karhbetna;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Parser.getEventById;
import pelvanix.com.karhbetna.Parser.updateNotif;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ProposerTrajetGlobal;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_EventDetail extends ActionBarActivity {
    private TextView dateDe, dateA, nom, place;
    private Button btnRecherche, btnProposer;
    /**
     * Null until updateUI accepts a non-empty map. The button handlers read it.
     */
    public HashMap<String, String> event;
    /**
     * Name of the extra holding the event id, used only on the notification path.
     */
    public static String id = "idEvent";
    public static String KEY_Notif = "notif";
    /**
     * Name of the extra holding the whole event map when no notification is involved.
     */
    public static String element = "element";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atctivity__event_detail);
        dateDe = (TextView) findViewById(R.id.timeDE);
        dateA = (TextView) findViewById(R.id.timeA);
        nom = (TextView) findViewById(R.id.name);
        place = (TextView) findViewById(R.id.place);
        // With a "notif" extra, the event is requested by id and the notification is updated
        // through updateNotif. event is only set once updateUI runs with a fetched event.
        if (getIntent().getStringExtra(KEY_Notif) != null) {
            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("tag", AppConfig.getEventById));
            postParameters.add(new BasicNameValuePair("id", getIntent().getStringExtra(id)));
            // getEventById is given this activity and the id taken from the extra named by id.
            new getEventById(this, postParameters).execute();
            ////update notif
            ArrayList<NameValuePair> postParametersNotif = new ArrayList<>();
            postParametersNotif.add(new BasicNameValuePair("tag", AppConfig.updateNotif));
            postParametersNotif.add(new BasicNameValuePair("id", getIntent().getStringExtra(KEY_Notif)));
            new updateNotif(postParametersNotif).execute();
        } else {
            // Unchecked cast of the serialized map. With no such extra, event is null and updateUI
            // throws on its isEmpty call.
            event = (HashMap<String, String>) getIntent().getSerializableExtra(element);
            updateUI(event);
        }
        btnRecherche = (Button) findViewById(R.id.chercherEvent);
        btnProposer = (Button) findViewById(R.id.proposerEvent);
        btnRecherche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity_EventDetail.this, FindRideV2.class);
                // Marks the search as started from an event through FindRideV2's type extra.
                i.putExtra(FindRideV2.type, "event");
                try {
                    // The search uses the R-suffixed statics, while the propose button fills
                    // adresse_arrivee and lat_arrive. The address is set before parsing, so it
                    // stays set even when parsing then fails.
                    ProposerTrajetGlobal.adresse_arriveeR = event.get("place");
                    // Non-numeric coordinates throw NumberFormatException, and no event yet (still
                    // fetching, or the fetch failed) NullPointerException. Then nothing is started
                    // and this screen stays open.
                    LatLng latLng = new LatLng(Double.parseDouble(event.get("place_latitude")), Double.parseDouble(event.get("place_longitude")));
                    ProposerTrajetGlobal.lat_arriveR = latLng;
                    // The HashMap is Serializable, so the whole event travels as one extra.
                    i.putExtra(FindRideV2.Key_event, event);
                    startActivity(i);
                    // Finishing removes this screen, so going back from the next screen skips it.
                    finish();
                } catch (NumberFormatException | NullPointerException e) {
                    //not a valid double, or no event
                }

            }
        });
        btnProposer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity_EventDetail.this, ProposerTrajetv2.class);

                try {
                    ProposerTrajetGlobal.adresse_arrivee = event.get("place");
                    LatLng latLng = new LatLng(Double.parseDouble(event.get("place_latitude")), Double.parseDouble(event.get("place_longitude")));
                    ProposerTrajetGlobal.lat_arrive = latLng;
                    // Unlike the search button, the type extra is put only after the coordinates
                    // parsed.
                    i.putExtra(ProposerTrajetv2.type, "event");
                    i.putExtra(ProposerTrajetv2.Key_event, event);
                    startActivity(i);
                    finish();
                } catch (NumberFormatException | NullPointerException e) {
                    //not a valid double, or no event
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already closes this screen. The check below only decides whether the
        // event list opens as well.
        super.onBackPressed();
        if (getIntent().hasExtra(ConversationActivity.KEY_Notif)) {
            Intent i = new Intent(this, activity_list_event.class);
            startActivity(i);
            finish();
        } else finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Dates are split on "-" and shown in reverse part order, so "Y-M-D" becomes "D-M-Y". A date
     * with fewer than three parts throws ArrayIndexOutOfBoundsException. A failed fetch gives an
     * empty map, which leaves the screen empty.
     */
    public void updateUI(HashMap<String, String> event) {
        if (event.isEmpty())
            return;
        // Stored so the two buttons can read the place and coordinates later.
        this.event = event;
        nom.setText(this.event.get("nom"));
        place.setText(this.event.get("place"));
        String[] datede = event.get("dateBegin").split("-");
        String[] datea = event.get("dateEnd").split("-");
        dateDe.setText("De : " + datede[2] + "-" + datede[1] + "-" + datede[0]);
        dateA.setText("à : " + datea[2] + "-" + datea[1] + "-" + datea[0]);
    }
}
