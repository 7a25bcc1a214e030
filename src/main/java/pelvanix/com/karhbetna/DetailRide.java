/*
 * Shows one ride offer in full and lets the user act on it: route, time, dates, price, the
 * driver's profile, age, rating and reviews, the vehicle and its travel preferences, plus
 * messaging, calling, a Facebook link, an itinerary request and a booking flow. The ride map comes
 * either as a serialized extra or, when the type extra is present, from a request by id. updateUI
 * fills the views and sets the shared fields item, days, dates, bookerId and connectionDetector,
 * which the booking path in onClick and setDialogBook later reads. A booking is built in two steps
 * on the shared postParameters list: onClick adds the chosen date, then setDialogBook adds the
 * seat count and the ride fields and sends it.
 */
package pelvanix.com.karhbetna;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;
import com.squareup.timessquare.CalendarPickerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import pelvanix.com.karhbetna.Adapter.Avis_condu_adapter;
import pelvanix.com.karhbetna.Model.marque;
import pelvanix.com.karhbetna.Model.model;
import pelvanix.com.karhbetna.Parser.BookingRide;
import pelvanix.com.karhbetna.Parser.SendMessage;
import pelvanix.com.karhbetna.Parser.getComment;
import pelvanix.com.karhbetna.Parser.getItineraireTrajet;
import pelvanix.com.karhbetna.Parser.getRideFromAlert;
import pelvanix.com.karhbetna.Parser.updateNotif;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.NonScrollListView;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailRide extends AppCompatActivity implements View.OnClickListener {
    /**
     * Ride dates parsed from the "date" value, in the order they appear there; the calendars take
     * the first entry as the start of their range and the last as its end.
     */
    private ArrayList<Date> dates;
    /**
     * Ride currently shown; its keys such as iRideId, iMemberId, iSeats and fPrice feed both the
     * views and every request sent from here.
     */
    private HashMap<String, String> item;
    private TextView profilName, naiss;
    /**
     * Space-separated tokens of the "date" value; token 0 is never parsed as a date, and token 1
     * is the single date sent when there is only one.
     */
    private String[] days;
    /**
     * Id of the logged-in user from the session, sent as the booker when a reservation is saved.
     */
    private String bookerId;
    private ListView listAvis;
    private ImageView badgeF;
    private GoogleApiClient client;
    Intent facebookIntent;
    /**
     * Booking request shared by onClick and setDialogBook, so the date added first stays ahead of
     * the other fields.
     */
    private ArrayList<NameValuePair> postParameters;
    private ConnectionDetector connectionDetector;
    /**
     * Extra key under which the caller passes the ride as a serialized HashMap when it does not
     * use the alert path.
     */
    public static String element = "element";
    /**
     * Extra key for the ride id used to fetch the ride on the alert path.
     */
    public static String KEY_id="id";
    /**
     * Extra key for the notification id that is sent with the updateNotif request.
     */
    public static String KEY_Notif="notif";
    /**
     * When this extra is present at all, the ride is fetched by id, and leaving the screen opens
     * HomeActivity instead of just finishing.
     */
    public static String Key_type="type";
    /**
     * Colour swatches indexed by iColourId minus one; there are 16 entries, and index 15 is the
     * fallback for an id outside 1 to 16.
     */
    private Integer[] tab_images_pour_la_liste = {
            R.mipmap.rouge,
            R.mipmap.vert,
            R.mipmap.blanc,
            R.mipmap.bleu,
            R.mipmap.noir,
            R.mipmap.argent,
            R.mipmap.gris,
            R.mipmap.jaune,
            R.mipmap.gris_fonce,
            R.mipmap.or,
            R.mipmap.blanc_casse,
            R.mipmap.mauve,
            R.mipmap.rose,
            R.mipmap.orange,
            R.mipmap.beige,
            R.mipmap.autres
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ride);
        postParameters = new ArrayList<>();
        ImageView action=(ImageView)findViewById(R.id.action);
        // Same exit rule as onBackPressed: on the alert path HomeActivity is started so the user
        // does not drop out of the app.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                if (getIntent().getStringExtra(Key_type)!=null)
                {
                    Intent i = new Intent(DetailRide.this,HomeActivity.class);
                    startActivity(i);
                    finish();
                }
                else
                    finish();
            }
        });
        // Alert path: the ride is fetched by the id extra, and the notification id goes out
        // separately. The field item is set when updateUI shows the fetched ride.
        if (getIntent().getStringExtra(Key_type)!=null)
        {
            Log.d("id", getIntent().getStringExtra(KEY_id));
            ArrayList<NameValuePair> postParameters =new ArrayList<>();
            postParameters.add(new BasicNameValuePair("tag", AppConfig.getRideFromAlert));
            postParameters.add(new BasicNameValuePair("id", getIntent().getStringExtra(KEY_id)));
            // The request gets this activity, so it can show the fetched ride here once it
            // arrives.
            new getRideFromAlert(this,postParameters).execute();
            ArrayList<NameValuePair> postParametersNotif =new ArrayList<>();
            postParametersNotif.add(new BasicNameValuePair("tag", AppConfig.updateNotif));
            postParametersNotif.add(new BasicNameValuePair("id", getIntent().getStringExtra(KEY_Notif)));
            // Sent on its own without this activity, so this request does not wait for the ride
            // fetch.
            new updateNotif(postParametersNotif).execute(new Void[0]);
        }
        else
        {
            // Needs the extras to hold a HashMap under the element key; the cast is unchecked.
            item = (HashMap<String, String>) getIntent().getExtras().getSerializable(element);
            updateUI(item);
        }
        // Client for the app-indexing calls that onStart connects and onStop disconnects.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // Assigned only after updateUI has already started the review request, so setList depends
        // on that request finishing after onCreate.
        listAvis = (NonScrollListView) findViewById(R.id.avisList);
    }

    /**
     * Fills the review list from one map per comment; an empty list hides both the list and its
     * heading text3 rather than showing an empty block.
     */
    public void setList(ArrayList<HashMap<String,String>> globalComment) {
        if (globalComment.size()==0)
        {
            listAvis.setVisibility(View.GONE);
            findViewById(R.id.text3).setVisibility(View.GONE);
        }
        else
        {
            Avis_condu_adapter adapter = new Avis_condu_adapter(this, globalComment);
            listAvis.setAdapter(adapter);
        }
    }

    /**
     * Fills every view from one ride map. The listeners created here capture the parameter item,
     * while setDialogBook and onClick read the field, set here.
     */
    public void updateUI(HashMap<String, String> item) {
        this.item = item;
        TextView trajet = (TextView) findViewById(R.id.row_textView1);
        TextView trajetA = (TextView) findViewById(R.id.row_textView11);
        TextView trajetTime = (TextView) findViewById(R.id.row_textView22);
        // Keeps hours and minutes only, so "08:30:00" shows as "08:30"; the value needs at least
        // one colon.
        String[] stime=item.get("tRideTime").split(":");
        trajetTime.setText(stime[0] + ":" +stime[1]);
        // An iFBId of "0" means no linked Facebook account, so the badge is hidden and the frame
        // gets no click handler.
        if (item.get("iFBId").equals("0")) {
            badgeF = (ImageView) findViewById(R.id.badge);
            badgeF.setVisibility(View.GONE);
        } else {
            FrameLayout fl = (FrameLayout) findViewById(R.id.fl);
            fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getPackageInfo throws when the Facebook app is not installed; in that
                        // case the fixed page is opened instead of the member's profile.
                        getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + item.get("iFBId")));
                    } catch (Exception e) {
                        facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/rideshare.example"));
                    }
                    startActivity(facebookIntent);
                }
            });
        }
        days = item.get("date").split(" ");
        dates = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Starts at token 1. A parse error ends the loop, so the dates parsed before it are
            // kept and the rest are dropped; a value with three tokens gives two dates.
            for (int i = 1; i < days.length; i++) {
                Date convertedCurrentDate = sdf.parse(days[i]);
                dates.add(convertedCurrentDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        trajet.setText(item.get("vStartPoint"));
        trajetA.setText(item.get("vEndPoint"));
        bookerId = new SessionManger(DetailRide.this).getUserDetails().get("id");
        TextView date = (TextView) findViewById(R.id.row_textView2);
        SpannableString content = new SpannableString("Voir date du trajet");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        date.setText(content);
        // Fewer than three tokens means one date at most, shown as day-month-year in place of the
        // link; with only one token, days[1] throws and the underlined link text stays.
        if (days.length < 3) {
            try {
                String[] dateS = days[1].split("-");
                date.setText(dateS[2] + "-" + dateS[1] + "-" + dateS[0]);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        } else {
            // With several dates the underlined text opens a read-only calendar that marks every
            // ride date.
            date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.row_textView2) {
                        Dialog dialog = new Dialog(DetailRide.this);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.activity_calendar_multi_picker);

                        CalendarPickerView cal = (CalendarPickerView) dialog.findViewById(R.id.calendar_view);
                        Calendar dayy = Calendar.getInstance();
                        dayy.setTime(dates.get(dates.size() - 1));
                        // The last date is moved one day later because the range end passed to
                        // init is exclusive, so the last ride day is still shown.
                        dayy.add(Calendar.DATE, 1);
                        Date tomo = dayy.getTime();
                        // displayOnly stops the user from changing the selection, so this calendar
                        // only shows the dates.
                        cal.init(dates.get(0), tomo).inMode(CalendarPickerView.SelectionMode.MULTIPLE).withSelectedDates(dates).displayOnly();

                        dialog.show();
                    }
                }
            });

        }
        TextView prix = (TextView) findViewById(R.id.prix);
        prix.setText(item.get("fPrice") + "DT");
        ImageView conduImage = (ImageView) findViewById(R.id.conduc_image);
        String url;
        String nImage=item.get("vImageProfil");
        // A value that already holds an https address is used as is; otherwise the path is built
        // from the image base URL, the member id and the "1_" prefix.
        if (nImage.contains("https://"))
        {url=nImage;Log.d("1","1");}
        else
        {
            url = AppConfig.URL_image + item.get("iMemberId") + "/" + "1_"+nImage;
            Log.d("1","2");
        }
        // Picasso loads the image in the background and sets it into the view when it arrives.
        Picasso.with(this).load(url).into(conduImage);
        LinearLayout voirMap = (LinearLayout) findViewById(R.id.voirMap);
        voirMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the itinerary of this ride by iRideId; with no connection only a toast
                // is shown.
                ArrayList<NameValuePair> postParameters = new ArrayList<>();
                postParameters.add(new BasicNameValuePair("tag", AppConfig.getItiniraire));
                postParameters.add(new BasicNameValuePair("rideId", item.get("iRideId")));
                Boolean is_connectingToInternet = connectionDetector
                        .isConnectingToInternet();
                if (is_connectingToInternet) {
                    new getItineraireTrajet(postParameters, DetailRide.this).execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Verifiez votre connexion!", Toast.LENGTH_LONG).show();
                }

            }
        });
        TextView nameVehicule = (TextView) findViewById(R.id.nameVehicule);
        // The make and model are looked up by id. When a lookup returns null, the
        // NullPointerException is caught and that part is skipped, so the label may hold only the
        // make, only the model, or neither.
        try {
            nameVehicule.setText((marque.getMarque_byId(Integer.parseInt(item.get("iMakeId")))).vMake);
        }
        catch (NullPointerException e)
        {}
        try {
            nameVehicule.append(" " + (model.getModel_byId(Integer.parseInt(item.get("iModelId")))).vTitle);
        }
        catch (NullPointerException e) {

        }
        ImageView vehiculeImage = (ImageView) findViewById(R.id.vehicul_image);
        TextView placeVehicule = (TextView) findViewById(R.id.placeVoiture);
        placeVehicule.setText(item.get("iSeats"));
        ImageView colorVoiture = (ImageView) findViewById(R.id.colorVoiture);
        try {
            // iColourId 3 gives index 2; an id of 0 or above 16 goes out of the array's bounds and
            // falls back to entry 15.
            colorVoiture.setBackgroundResource(tab_images_pour_la_liste[Integer.parseInt(item.get("iColourId")) - 1]);
        } catch (ArrayIndexOutOfBoundsException e) {
            colorVoiture.setBackgroundResource(tab_images_pour_la_liste[15]);
        }
        // Unlike the profile picture, the car image path is always built from the server base URL.
        String urlCar = AppConfig.URL_image + item.get("iMemberId") + "/" + "1_"+item.get("vImageCar");
        Log.d("1", "2");
        Picasso.with(this).load(urlCar).into(vehiculeImage);
        ImageView smoke = (ImageView) findViewById(R.id.smoke);
        ImageView chat = (ImageView) findViewById(R.id.chat);
        ImageView pets = (ImageView) findViewById(R.id.pets);
        ImageView music = (ImageView) findViewById(R.id.musicc);
        // The keys "18", "14", "16" and "15" give the pets, chat, smoke and music choices. vYes
        // and vMAYBE show the same icon, vNO shows the crossed-out one, and any other value leaves
        // the layout's image.
        String petsType = item.get("18");
        switch (petsType) {
            case "vYes":
                pets.setImageResource(R.mipmap.animaux);
                break;
            case "vMAYBE":
                pets.setImageResource(R.mipmap.animaux);
                break;
            case "vNO":
                pets.setImageResource(R.mipmap.noanimaux);
                break;
        }
        String chatType = item.get("14");
        switch (chatType) {
            case "vYes":
                chat.setImageResource(R.mipmap.disccu);
                break;
            case "vMAYBE":
                chat.setImageResource(R.mipmap.disccu);
                break;
            case "vNO":
                chat.setImageResource(R.mipmap.nodisccus);
                break;
        }
        String smokeType = item.get("16");
        switch (smokeType) {
            case "vYes":
                smoke.setImageResource(R.mipmap.tabac);
                break;
            case "vMAYBE":
                smoke.setImageResource(R.mipmap.tabac);
                break;
            case "vNO":
                smoke.setImageResource(R.mipmap.notabac);
                break;
        }
        String musicType = item.get("15");
        switch (musicType) {
            case "vYes":
                music.setImageResource(R.mipmap.musicc);
                break;
            case "vMAYBE":
                music.setImageResource(R.mipmap.musicc);
                break;
            case "vNO":
                music.setImageResource(R.mipmap.nomusicc);
                break;
        }
        profilName = (TextView)findViewById(R.id.profilName);
        naiss=(TextView)findViewById(R.id.naiss);
        profilName.setText(item.get("vFirstName") + " " + item.get("vLastName"));
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // The birth date is split as year-month-day; a year of "0000" means it is unknown, so the
        // age and its divider row are hidden.
        String[] dateS = item.get("dBirthDate").split("-");
        if (!(dateS[0].equals("0000")))
        {
            Calendar c= Calendar.getInstance();
            int year=c.get(Calendar.YEAR);
            // Before this year's birthday the age is one year less.
            int age = year-Integer.parseInt(dateS[0]);
            // Calendar.MONTH counts from 0, so 1 is added before comparing with the stored month.
            // For example, with a stored month of 10 and a current month of 6, the birthday has
            // not passed yet and the age is the year difference minus one.
            if (c.get(Calendar.MONTH)+1 < Integer.parseInt(dateS[1]) || c.get(Calendar.MONTH)+1 == Integer.parseInt(dateS[1]) && c.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(dateS[2]))
                age--;
            naiss.setText(age+" ans");
        }
        else{
            naiss.setVisibility(View.GONE);
            findViewById(R.id.ligne_naiss).setVisibility(View.GONE);
        }
        // Layer 2 of the rating bar's drawable is the filled-star progress layer; only that layer
        // is tinted.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.bleu), PorterDuff.Mode.SRC_ATOP);
        ratingBar.setRating(Float.parseFloat(item.get("iRating")));
        // Reviews are requested by the driver's member id; this is also where connectionDetector
        // is created, which the map, message and booking handlers use later.
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("tag", AppConfig.getAvisCondu));
        postParameters.add(new BasicNameValuePair("id", (item.get("iMemberId"))));
        connectionDetector = new ConnectionDetector(DetailRide.this);
        if (connectionDetector
                .isConnectingToInternet()) {
            new getComment(postParameters, DetailRide.this).execute(new Void[0]);
        } else {
            Toast.makeText(getApplicationContext(), "Verifiez votre connexion!", Toast.LENGTH_LONG).show();
        }
        ImageView message = (ImageView) findViewById(R.id.sms);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(DetailRide.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.send_message);
                // The dialog opens with the keyboard shown and is widened to the full screen
                // width, so the message field fits.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                final TextView text = (TextView) dialog.findViewById(R.id.conduName);
                final EditText msg = (EditText) dialog.findViewById(R.id.sms);
                // Appended to the label text already in the layout, so the dialog names the driver
                // being written to.
                text.append(profilName.getText().toString());
                Button send = (Button) dialog.findViewById(R.id.send);
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is URL-encoded as UTF-8; if encoding fails, an empty message is
                        // sent.
                        String messageUTF = "";
                        try {
                            messageUTF = URLEncoder.encode(msg.getText().toString(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        ArrayList<NameValuePair> postParameters = new ArrayList<>();
                        postParameters.add(new BasicNameValuePair("tag", AppConfig.sendMessage));
                        postParameters.add(new BasicNameValuePair("sujet", ""));
                        postParameters.add(new BasicNameValuePair("message", messageUTF));
                        // Sender is the session user and receiver is the ride's driver; the
                        // subject is sent empty.
                        postParameters.add(new BasicNameValuePair("fromid", new SessionManger(DetailRide.this).getUserDetails().get("id")));
                        postParameters.add(new BasicNameValuePair("toid", item.get("iMemberId")));
                        boolean is_connectingToInternet = connectionDetector
                                .isConnectingToInternet();
                        if (is_connectingToInternet) {
                            new SendMessage(DetailRide.this, postParameters).execute(new Void[0]);
                        } else {
                            Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();

                        }
                        // The keyboard is hidden and the dialog is dismissed whether or not the
                        // message could be sent.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        dialog.dismiss();
                    }
                });
                Button dialogButton = (Button) dialog.findViewById(R.id.annuler);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
        ImageView call = (ImageView) findViewById(R.id.call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty vPhone means the driver cannot be called. Otherwise ACTION_CALL dials
                // directly, which needs the CALL_PHONE permission.
                if (item.get("vPhone").equals(""))
                    Toast.makeText(getApplicationContext(), "Vous ne pouvez pas appeler ce conducteur", Toast.LENGTH_LONG).show();

                else {
                    String tel = "tel:" + item.get("vPhone");
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(tel));
                    startActivity(callIntent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reserver) {
            // A booking started again (after a cancel or a failed send) builds its request anew.
            postParameters.clear();
            // With more than one date, the user picks the travel day first; with one date, token 1
            // is used as it stands.
            if (dates.size() > 1) {
                final Dialog dialog = new Dialog(DetailRide.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.select_days_reservation);
                final CalendarPickerView cal = (CalendarPickerView) dialog.findViewById(R.id.calendar_view);
                Calendar dayy = Calendar.getInstance();
                dayy.setTime(dates.get(dates.size() - 1));
                dayy.add(Calendar.DATE, 1);
                Date tomo = dayy.getTime();
                // Only the ride dates are highlighted, but any day from the first date to the last
                // is selectable; send goes on only with a ride date picked.
                cal.init(dates.get(0), tomo).inMode(CalendarPickerView.SelectionMode.SINGLE).withHighlightedDates(dates);
                Button dialogButton = (Button) dialog.findViewById(R.id.send);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares the picked day with the parsed ride dates by Date equality; a
                        // highlighted-range day that is not a ride date leaves the dialog open and
                        // adds nothing.
                        if (!dates.contains(cal.getSelectedDate()))
                            return;
                        dialog.dismiss();
                        Date selectedDate = cal.getSelectedDate();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // The picked day is turned back into the yyyy-MM-dd form that the date
                        // tokens use, before it goes into the request.
                        String date = sdf.format(selectedDate);
                        Log.d("date", date);
                        postParameters.add(new BasicNameValuePair("date", date));
                        setDialogBook();

                    }
                });
                Button annulerButton = (Button) dialog.findViewById(R.id.annuler);
                annulerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // Sent as the raw string from the date value, with no parsing; this path needs at
                // least two tokens.
                postParameters.add(new BasicNameValuePair("date", days[1]));
                setDialogBook();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the top action button: coming from an alert, going back opens HomeActivity.
        if (getIntent().getStringExtra(Key_type)!=null)
        {
            Intent i = new Intent(DetailRide.this,HomeActivity.class);
            startActivity(i);
            finish();
        }
        else
            finish();
    }

    /**
     * Seat dialog and final booking step. It must run after a date has been added to
     * postParameters, since save only appends the remaining fields and sends the list.
     */
    private void setDialogBook() {
        final Dialog dialog = new Dialog(DetailRide.this);
        dialog.setContentView(R.layout.activity_seats_booking);
        final TextView place = (TextView) dialog.findViewById(R.id.place);
        final ImageView place_moin = (ImageView) dialog.findViewById(R.id.place_moin);
        final ImageView place_plus = (ImageView) dialog.findViewById(R.id.place_plus);
        place_moin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At "1" the minus button disables itself so the count never drops below one. Any
                // other count re-enables plus and goes down by one.
                if (place.getText().toString().equals("1"))
                    place_moin.setClickable(false);
                else {

                    place_plus.setClickable(true);
                    String a = String.valueOf(Integer.parseInt(place.getText().toString()) - 1);
                    place.setText(a);
                }
            }
        });
        place_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is checked against iSeats as text: with iSeats "3" and the counter at
                // "3", plus disables itself, and minus re-enables it.
                if (item.get("iSeats").equals(place.getText().toString()))
                    place_plus.setClickable(false);
                else {

                    place_moin.setClickable(true);
                    String a = String.valueOf(Integer.parseInt(place.getText().toString()) + 1);
                    place.setText(a);
                }
            }
        });
        Button dialogButton = (Button) dialog.findViewById(R.id.save);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Appended after the date from onClick; the same list is handed to BookingRide,
                 // so onClick clearing it is what keeps a later attempt free of duplicate fields.
                 postParameters.add(new BasicNameValuePair("tag", AppConfig.booking));
                postParameters.add(new BasicNameValuePair("iRideId", item.get("iRideId")));
                postParameters.add(new BasicNameValuePair("iRidePointId", item.get("iRidePointId")));
                postParameters.add(new BasicNameValuePair("time", item.get("tRideTime")));
                String pointUTF = "";
                try {
                    // Start and end points are URL-encoded on their own. On an encoding error the
                    // previous value of pointUTF is sent.
                    pointUTF = URLEncoder.encode(item.get("vStartPoint"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                postParameters.add(new BasicNameValuePair("from", pointUTF));
                try {
                    pointUTF = URLEncoder.encode(item.get("vEndPoint"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                postParameters.add(new BasicNameValuePair("to", pointUTF));
                // The seat count is read from the counter text as it is when save is pressed.
                postParameters.add(new BasicNameValuePair("nbr", place.getText().toString()));
                postParameters.add(new BasicNameValuePair("prix", item.get("fPrice")));
                postParameters.add(new BasicNameValuePair("iBookerId", bookerId));
                postParameters.add(new BasicNameValuePair("iDriverId", item.get("iMemberId")));
                postParameters.add(new BasicNameValuePair("connect_From", "android"));
                Boolean is_connectingToInternet = connectionDetector
                        .isConnectingToInternet();
                if (is_connectingToInternet) {
                    // The booking request gets this activity and the shared parameter list.
                    new BookingRide(DetailRide.this,postParameters).execute(new Void[0]);
                } else {
                    Toast.makeText(getApplicationContext(), "Veuillez verifier votre connexion internet!", Toast.LENGTH_LONG).show();
                }
                // The seat dialog closes even when there is no connection and nothing was sent.
                dialog.dismiss();
            }
        });
        Button annulerButton = (Button) dialog.findViewById(R.id.annuler);
        annulerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "DetailRide Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://pelvanix.com.karhbetna/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "DetailRide Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://pelvanix.com.karhbetna/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
