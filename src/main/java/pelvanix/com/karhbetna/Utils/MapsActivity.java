/*
 * Lets the user pick an address from Places suggestions, shows it on a map, and on confirmation
 * stores it in ProposerTrajetGlobal before reopening the screen that asked for it. The item
 * listener sets adresse and latlng, and the valider button reads them, so the button is refused
 * until a suggestion has been geocoded. ProposerTrajetGlobal.direction decides which static pair
 * is written and which screen opens, so it has to hold the target before the button is pressed.
 */
package pelvanix.com.karhbetna.Utils;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import pelvanix.com.karhbetna.FindRideV2;
import pelvanix.com.karhbetna.ProposerTrajetv2;
import pelvanix.com.karhbetna.R;

/**
 * Place picker. The chosen address goes into the ProposerTrajetGlobal pair named by direction,
 * then the calling screen is opened again, since it reads those fields only in onCreate.
 */
public class MapsActivity extends FragmentActivity {
    private GoogleMap mMap;
    /**
     * The last picked suggestion and its coordinates. latlng stays null until a pick geocodes, and
     * a failed lookup sets it back to null.
     */
    private String adresse;
    private LatLng latlng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        AutoCompleteTextView autocompleteView = (AutoCompleteTextView) findViewById(R.id.auto);
        // The adapter's items are plain description strings, which is why getItemAtPosition is
        // cast to String below.
        autocompleteView.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.autocomplete_list_item));
        autocompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adresse = (String) parent.getItemAtPosition(position);
                // A failed lookup leaves latlng null, so the marker is skipped and valider shows
                // the toast.
                latlng = getLocationFromAddress(adresse);
                if (latlng != null) {
                    mMap.addMarker(new MarkerOptions().position(latlng).title(adresse));
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12));
                }
            }
        });

        findViewById(R.id.valider).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (latlng == null) {
                    Toast.makeText(getApplicationContext(), "Veuillez choisir une adresse dans la liste", Toast.LENGTH_LONG).show();
                    return;
                }
                String d = ProposerTrajetGlobal.direction;
                Intent i = new Intent(MapsActivity.this, ProposerTrajetv2.class);
                // depart, arrivee and the two stops belong to the ride-offer form, so these four
                // cases return to ProposerTrajetv2.
                if (ProposerTrajetGlobal.depart.equals(d)) {
                    ProposerTrajetGlobal.lat_depart = latlng;
                    ProposerTrajetGlobal.adresse_depart = adresse;
                } else if (ProposerTrajetGlobal.arrivee.equals(d)) {
                    ProposerTrajetGlobal.lat_arrive = latlng;
                    ProposerTrajetGlobal.adresse_arrivee = adresse;
                } else if (ProposerTrajetGlobal.escale1.equals(d)) {
                    ProposerTrajetGlobal.lat_escal1 = latlng;
                    ProposerTrajetGlobal.adresse_escal1 = adresse;
                } else if (ProposerTrajetGlobal.escale2.equals(d)) {
                    ProposerTrajetGlobal.lat_escal2 = latlng;
                    ProposerTrajetGlobal.adresse_escal2 = adresse;
                } else {
                    // Any other direction is a search: RechercheDe fills the search's departure,
                    // and every remaining value fills its arrival.
                    if (ProposerTrajetGlobal.RechercheDe.equals(d)) {
                        ProposerTrajetGlobal.lat_departR = latlng;
                        ProposerTrajetGlobal.adresse_departR = adresse;
                    } else {
                        ProposerTrajetGlobal.lat_arriveR = latlng;
                        ProposerTrajetGlobal.adresse_arriveeR = adresse;
                    }
                    i = new Intent(MapsActivity.this, FindRideV2.class);
                    // Event mode reads the event again from the intent; other modes would redo
                    // their location lookup or search, so they come back as a plain search.
                    if ("event".equals(ProposerTrajetGlobal.typeName)) {
                        i.putExtra(FindRideV2.type, "event");
                        i.putExtra(FindRideV2.Key_event, ProposerTrajetGlobal.rEvent);
                    } else {
                        i.putExtra(FindRideV2.type, "drawer");
                    }
                }
                // The caller is still below this screen: CLEAR_TOP closes it and starts it anew.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // finish removes the picker, so Back from the reopened screen does not come back
                // here.
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * The same lookup as HomeActivity.getLocationFromAddress: the first match, or null.
     */
    private LatLng getLocationFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(this);
        LatLng p1 = null;
        try {
            // Asks for up to five matches but keeps only the first. An empty list makes get(0)
            // throw, and that, like a Geocoder I/O failure, is caught so the method returns null.
            List<Address> address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            Address location = address.get(0);
            p1 = new LatLng(location.getLatitude(), location.getLongitude());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return p1;
    }
}
