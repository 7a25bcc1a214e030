/*
 * Shows one booked or requested ride from the item map passed in the Intent, and lets the user
 * delete it, message or call the driver, view the route, and open the driver's Facebook profile.
 * onCreate reads the map and the "type" and "notif" extras, fills the static fields, and starts
 * network tasks for the car, the driver's preferences and the driver's reviews, each given this
 * activity. initCar, initPref and setList fill the car block, the preference icons and the review
 * list from maps or rows of strings. The item map, held in a field, is the shared state that every
 * click listener reads.
 */
package pelvanix.com.karhbetna;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import pelvanix.com.karhbetna.Adapter.Avis_condu_adapter;
import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Model.marque;
import pelvanix.com.karhbetna.Model.model;
import pelvanix.com.karhbetna.Parser.SendMessage;
import pelvanix.com.karhbetna.Parser.deleteDemande;
import pelvanix.com.karhbetna.Parser.deleteReservation;
import pelvanix.com.karhbetna.Parser.gerPrefPerson;
import pelvanix.com.karhbetna.Parser.getCar;
import pelvanix.com.karhbetna.Parser.getComment;
import pelvanix.com.karhbetna.Parser.getItineraireTrajet;
import pelvanix.com.karhbetna.Parser.updateNotif;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.NonScrollListView;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_detail_booking extends AppCompatActivity {

    private TextView nameVehicule;
    private ImageView VehiculeImage,ConduImage;
    private TextView trajet,trajetA,prix,date,place,trajetTime;
    private String bookerId;
    private HashMap<String,String> item;
    private LinearLayout voirMap;
    private TextView text;
    private Button btn;
    private ArrayList<NameValuePair> postParameters;
    /**
     * Intent extra keys: Key_item carries the serialized HashMap of ride fields, KEY_Notif an
     * optional notification id, and Key_type either "demande" or "reservation".
     */
    public static String Key_item="item";
    public static String KEY_Notif="notif";
    public static String Key_type="type";
    private ConnectionDetector connectionDetector;
    private String urlCar;
    /**
     * Colour swatches indexed by car colour id minus one, so the 16 entries cover ids 1 to 16.
     */
    private Integer[] tab_images_pour_la_liste = {R.mipmap.rouge,R.mipmap.vert,R.mipmap.blanc
            ,R.mipmap.bleu,R.mipmap.noir,R.mipmap.argent,R.mipmap.gris,R.mipmap.jaune
            ,R.mipmap.gris_fonce,R.mipmap.or,R.mipmap.blanc_casse,R.mipmap.mauve
            ,R.mipmap.rose,R.mipmap.orange,R.mipmap.beige,R.mipmap.autres};
    private NonScrollListView listAvis;
    private String[]days;
    private ArrayList<Date> dates;
    private ImageView pets,smoke,chat,music,action;
    private String petsType,smokeType,chatType,musicType;
    private Intent facebookIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ride);
        postParameters = new ArrayList<>();
        connectionDetector = new ConnectionDetector(this);
        // The whole screen reads from this map; keys used below include iRideId, iMemberId, id,
        // tRideTime, vImageProfil, vPhone and iFBId.
        item = (HashMap<String,String>)getIntent().getExtras().getSerializable(Key_item);


        // When opened from a notification, that notification's id is sent with the updateNotif
        // tag; nothing else on the screen depends on it.
        if (getIntent().getStringExtra(KEY_Notif) != null){
            ArrayList<NameValuePair> postParametersNotif = new ArrayList<>();
            postParametersNotif.add(new BasicNameValuePair("tag", AppConfig.updateNotif));
            postParametersNotif.add(new BasicNameValuePair("id", getIntent().getStringExtra(KEY_Notif)));
            new updateNotif(postParametersNotif).execute();
        }

        // The car is looked up by ride id, not by member id, and the connectivity result computed
        // here is reused for the preference request below.
        ArrayList<NameValuePair> postParametersCar = new ArrayList<>();
        postParametersCar.add(new BasicNameValuePair("tag", AppConfig.getCarCondu));
        Log.d("ride id",item.get("iRideId"));
        Log.d("pref ",item.get("iMemberId"));
        postParametersCar.add(new BasicNameValuePair("id",item.get("iRideId")));
        Boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
        if (is_connectingToInternet) {
            new getCar(postParametersCar,this).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Verifiez votre connexion!",
                    Toast.LENGTH_LONG).show();
        }
        // Preferences are fetched for the driver (iMemberId), and the reply feeds initPref.
        ArrayList<NameValuePair> postParametersPref = new ArrayList<>();
        postParametersPref.add(new BasicNameValuePair("tag", AppConfig.getPref));
        postParametersPref.add(new BasicNameValuePair("id",item.get("iMemberId")));

        if (is_connectingToInternet) {
            new gerPrefPerson(postParametersPref,this).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Verifiez votre connexion!",
                    Toast.LENGTH_LONG).show();
        }

        btn=(Button)findViewById(R.id.reserver);
        text=(TextView) findViewById(R.id.fonction);
        text.setVisibility(View.VISIBLE);

        // The two checks are independent ifs; a type matching neither keeps the layout's default
        // title and button text, while the delete click handler below still closes the screen.
        if (getIntent().getStringExtra(Key_type).equals("demande")) {
            text.setText("demandé à");
            TextView title = (TextView) findViewById(R.id.title);
            title.setText("Demande");
            btn.setText("supprimer la demande");
        }
        if (getIntent().getStringExtra(Key_type).equals("reservation")) {
            text.setText(item.get("type"));
            TextView title = (TextView) findViewById(R.id.title);
            title.setText("Réservation");
            btn.setText("supprimer la réservation");
        }
        action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        trajet=(TextView)findViewById(R.id.row_textView1);
        trajetA=(TextView)findViewById(R.id.row_textView11);
        trajetTime=(TextView)findViewById(R.id.row_textView22);
        // Keeps only hours and minutes, for example "08:30:00" splits into ["08","30","00"] and
        // appends "08:30"; it needs at least one colon in the value.
        String[] stime=item.get("tRideTime").split(":");
        trajetTime.append(stime[0]+":"+stime[1]);
        trajet.setText(item.get("vStartPoint"));
        trajetA.setText(item.get("vEndPoint"));
        bookerId = new SessionManger(this).getUserDetails().get("id");
        date=(TextView)findViewById(R.id.row_textView2);
        date.setText(item.get("date"));
        prix=(TextView)findViewById(R.id.prix);
        prix.setText(item.get("fPrice")+"DT");
        place=(TextView)findViewById(R.id.place);
        place.setVisibility(View.VISIBLE);
        place.setText(item.get("place"));

        ConduImage =(ImageView)findViewById(R.id.conduc_image);
        String nImage = item.get("vImageProfil");
        String url;
        // Full https URLs, such as an external profile picture, are used as they are; otherwise
        // the path is built from the member folder, for example member "42" and image "a.jpg" give
        // URL_image + "42/1_a.jpg".
        if (nImage.contains("https://")) {
            Log.d("1", "1");
            url=nImage;
        }
        else{
            url= AppConfig.URL_image+item.get("iMemberId")+"/"+1+ "_"+ nImage;
            Log.d("1","2");
        }
        Picasso.with(this).load(url).into(ConduImage);

        voirMap=(LinearLayout) findViewById(R.id.voirMap);
        // Each tap builds its own request and checks connectivity again, so the route is fetched
        // only on demand.
        voirMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NameValuePair> postParameters = new ArrayList<>();
                postParameters.add(new BasicNameValuePair("tag", AppConfig.getItiniraire));
                postParameters.add(new BasicNameValuePair("rideId", item.get("iRideId")));
                ConnectionDetector connectionDetector = new ConnectionDetector(Activity_detail_booking.this);
                boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
                if (is_connectingToInternet) {
                    new getItineraireTrajet(postParameters, Activity_detail_booking.this).execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // The delete request and its tag follow the screen type; a reservation also sends the
        // current user's display name and the driver's id, while a request sends only the booking
        // id.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("test", item.get("id"));

                ArrayList<NameValuePair> postParameters = new ArrayList<>();
                ConnectionDetector connectionDetector = new ConnectionDetector(Activity_detail_booking.this);
                boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
                if (is_connectingToInternet) {
                    if (getIntent().getStringExtra(Key_type).equals("demande")){
                        postParameters.add(new BasicNameValuePair("tag", AppConfig.deleteDemande));
                        postParameters.add(new BasicNameValuePair("id", item.get("id")));
                        new deleteDemande(Activity_detail_booking.this,postParameters).execute();
                    }
                    else if (getIntent().getStringExtra(Key_type).equals("reservation")){
                        postParameters.add(new BasicNameValuePair("tag", AppConfig.deleteReservation));
                        postParameters.add(new BasicNameValuePair("id", item.get("id")));
                        String id = new SessionManger((Activity_detail_booking.this)).getUserDetails().get("id");
                        String nom = "";
                        // The name is the first and last name, or the Facebook username when the
                        // first name is empty; any NullPointerException during the lookup leaves
                        // it as an empty string, which is still sent.
                        try {
                            Member m = Member.getMember(id);
                           if (m.vFirstName.length() == 0)
                           {
                               nom = m.vFBusername;
                           }
                            else
                           {
                               nom = m.vFirstName + " " + m.vLastName;
                           }
                        }catch (NullPointerException e){}
                        postParameters.add(new BasicNameValuePair("name", nom));
                        postParameters.add(new BasicNameValuePair("idMember", item.get("iMemberId")));

                        new deleteReservation(Activity_detail_booking.this,postParameters).execute();
                    }
                    // The local Booking row whose iBookingId equals the item id is removed and the
                    // screen closes in the same click, for both types; this runs only when online.
                    new Delete().from(Booking.class).where("iBookingId = ?", item.get("id")).execute();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        final TextView profilName = (TextView) findViewById(R.id.profilName);
        final TextView naiss = (TextView) findViewById(R.id.naiss);
        listAvis = (NonScrollListView) findViewById(R.id.avisList);
        // The rating bar and birth-date row are hidden because this screen shows only the name,
        // photo and reviews.
        profilName.setText(item.get("nom"));

        RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        ratingBar.setVisibility(View.GONE);
        naiss.setVisibility(View.GONE);
        findViewById(R.id.ligne_naiss).setVisibility(View.GONE);

        // Reviews about the driver are requested by member id; the connectivity flag is read again
        // instead of reusing the earlier value.
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("tag", AppConfig.getAvisCondu));
        postParameters.add(new BasicNameValuePair("id",item.get("iMemberId")));
        is_connectingToInternet = connectionDetector.isConnectingToInternet();
        if (is_connectingToInternet) {
            new getComment(postParameters,this).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Verifiez votre connexion!",
                    Toast.LENGTH_LONG).show();
        }

        ImageView message = (ImageView) findViewById(R.id.sms);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message dialog fills the screen width and asks for the soft keyboard to show
                // at once, so the user can type right away.
                final Dialog dialog = new Dialog(Activity_detail_booking.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.send_message);

                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);

                final TextView text = (TextView) dialog.findViewById(R.id.conduName);
                final EditText msg = (EditText) dialog.findViewById(R.id.sms);
                // The recipient label is appended to the dialog's existing text, taking the name
                // already shown on the profile.
                text.append(profilName.getText().toString());
                Button send=(Button)dialog.findViewById(R.id.send);
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<NameValuePair> postParameters = new ArrayList<>();
                        postParameters.add(new BasicNameValuePair("tag", AppConfig.sendMessage));

                        // The message is URL-encoded as UTF-8 before being posted, so accented
                        // text survives; if the encoding fails, an empty message is sent.
                        String messageUTF = "";
                        try {
                            messageUTF = URLEncoder.encode(msg.getText().toString(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        postParameters.add(new BasicNameValuePair("sujet", ""));
                        postParameters.add(new BasicNameValuePair("message", messageUTF));
                        postParameters.add(new BasicNameValuePair("fromid", new SessionManger(Activity_detail_booking.this).getUserDetails().get("id")));
                        postParameters.add(new BasicNameValuePair("toid", item.get("iMemberId")));
                        Boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
                        if (is_connectingToInternet) {
                            new SendMessage(Activity_detail_booking.this, postParameters).execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!",
                                    Toast.LENGTH_LONG).show();
                        }
                        // The keyboard is hidden with the dialog's window token before dismissing,
                        // on both send and cancel, so it does not stay open over the activity.
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        dialog.dismiss();
                    }
                });
                Button dialogButton = (Button) dialog.findViewById(R.id.annuler);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        ImageView call=(ImageView)findViewById(R.id.call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone value means the driver cannot be called; otherwise ACTION_CALL
                // dials straight away, which on Android needs the CALL_PHONE permission.
                if (item.get("vPhone").equals("")){
                    Toast.makeText(getApplicationContext(), "Vous ne pouvez pas appeler ce conducteur",
                            Toast.LENGTH_LONG).show();
                }
                else{
                 final String tel="tel:"+item.get("vPhone");
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(tel));
                    startActivity(callIntent);
                }
            }
        });


        // An iFBId of "0" means no linked Facebook account, and the badge is hidden; a missing
        // iFBId throws NullPointerException, which the catch below treats the same way.
        try {
            if (item.get("iFBId").equals("0")) {
                ImageView badgeF = (ImageView) findViewById(R.id.badge);
                badgeF.setVisibility(View.GONE);
            } else {
                FrameLayout fl = (FrameLayout) findViewById(R.id.fl);
                fl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // getPackageInfo throws when the Facebook app is absent, so the catch
                            // switches the Intent to the fixed page; either way the Intent is
                            // stored in the field and then started.
                            getPackageManager()
                                    .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
                            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + item.get("iFBId"))); //opens the member's profile
                        } catch (Exception e) {
                            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")); //catches and opens a url to the desired page
                        }
                        startActivity(facebookIntent);
                    }
                });
            }
        }catch (NullPointerException e){
            ImageView badgeF = (ImageView) findViewById(R.id.badge);
            badgeF.setVisibility(View.GONE);
        }
    }

    /**
     * With no reviews, both the list and its heading (text3) are hidden; otherwise the rows are
     * shown through Avis_condu_adapter.
     */
    public void setList(ArrayList<HashMap<String,String>>globalComment){
        if (globalComment.size()==0){
            listAvis.setVisibility(View.GONE);
            findViewById(R.id.text3).setVisibility(View.GONE);
        }
        else {
            Avis_condu_adapter adapter = new Avis_condu_adapter(this, globalComment);
            listAvis.setAdapter(adapter);
        }
    }

    /**
     * Fills the car block from a map of car fields; the make name is set first and the model is
     * appended after a space, so the order of the two lookups matters.
     */
    public void initCar(HashMap<String,String> car) {
        nameVehicule = (TextView) findViewById(R.id.nameVehicule);
        // A make id with no matching row throws NullPointerException on vMake, which leaves the
        // name empty; a missing model likewise leaves out only the model part.
        try {
            nameVehicule.setText(marque.getMarque_byId(Integer.parseInt(car.get("iMakeId"))).vMake);
        }catch (NullPointerException e){
            //no marque with this id
        }
        try {
            nameVehicule.append(" "+ model.getModel_byId(Integer.parseInt(car.get("iModelId"))).vTitle);
        }catch (NullPointerException e){
            //no model with this id
        }

        VehiculeImage = (ImageView) findViewById(R.id.vehicul_image);
        // The car photo sits in the driver's folder (from the item map, not the car map), with the
        // same "1_" prefix as the profile picture.
        urlCar= AppConfig.URL_image+item.get("iMemberId")+"/"+1+"_"+car.get("vImageCar") ;
        Log.d("1","2");
        Picasso.with(this).load(urlCar).into(VehiculeImage);
        TextView placeVehicule=(TextView)findViewById(R.id.placeVoiture);
        placeVehicule.setText(car.get("iSeats"));
        ImageView colorVoiture=(ImageView)findViewById(R.id.colorVoiture);
        // The colour id is 1-based, for example iColourId "3" gives index 2, which is
        // R.mipmap.blanc.
        colorVoiture.setBackgroundResource(tab_images_pour_la_liste[Integer.parseInt(car.get("iColourId"))-1]);

    }

    /**
     * The parameter shadows the item field, so inside this method item is the preference map; keys
     * "18", "14", "16" and "15" drive the pets, chat, smoke and music icons.
     */
    public void initPref(HashMap<String,String>item){
        smoke = (ImageView) findViewById(R.id.smoke);
        chat = (ImageView) findViewById(R.id.chat);
        pets = (ImageView) findViewById(R.id.pets);
        music = (ImageView) findViewById(R.id.musicc);

        petsType=item.get("18");
        // "vMAYBE" and "vYes" pick the same icon and "vNO" the crossed-out one; any other value
        // leaves the layout's default image.
        if(petsType.equals("vMAYBE"))
            pets.setImageResource(R.mipmap.animaux);
        else if (petsType.equals("vNO"))
            pets.setImageResource(R.mipmap.noanimaux);
        else if (petsType.equals("vYes"))
            pets.setImageResource(R.mipmap.animaux);
        chatType=item.get("14");
        if(chatType.equals("vMAYBE"))
            chat.setImageResource(R.mipmap.disccu);
        else if (chatType.equals("vNO"))
            chat.setImageResource(R.mipmap.nodisccus);
        else if (chatType.equals("vYes"))
            chat.setImageResource(R.mipmap.disccu);
        smokeType=item.get("16");
        if(smokeType.equals("vMAYBE"))
            smoke.setImageResource(R.mipmap.tabac);
        else if (smokeType.equals("vNO"))
            smoke.setImageResource(R.mipmap.notabac);
        else if (smokeType.equals("vYes"))
            smoke.setImageResource(R.mipmap.tabac);
        musicType=item.get("15");
        if(musicType.equals("vMAYBE"))
            music.setImageResource(R.mipmap.musicc);
        else if(musicType.equals("vNO"))
            music.setImageResource(R.mipmap.nomusicc);
        else if (musicType.equals("vYes"))
            music.setImageResource(R.mipmap.musicc);

    }

    /**
     * Back only finishes, returning to whatever screen started this one.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Wrapping the base context lets Calligraphy apply its custom fonts to the views of this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
