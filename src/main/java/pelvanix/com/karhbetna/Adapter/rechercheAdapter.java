/*
 * Lists search results held as string maps, with each row showing start and end points, the price
 * in dt, the seat count and the driver's photo. Tapping a row opens DetailRide with the whole map.
 * The date label depends on the space-separated "date" value. With fewer than three parts it shows
 * the second part reordered to day-month-year and does not respond to taps. Otherwise it reads
 * "Voir les dates du trajet", underlined, and opens a read-only calendar dialog that marks every
 * listed date.
 */
package pelvanix.com.karhbetna.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import pelvanix.com.karhbetna.DetailRide;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.AppConfig;

public class rechercheAdapter extends ArrayAdapter<HashMap<String, String>> {
    public static final String element = "item";
    private Bitmap image;
    Context context;
    public rechercheAdapter(Context context, ArrayList<HashMap<String, String>> ride) {
        super(context, 0, ride);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // on récupère  le hashMap
        final HashMap<String, String> r = getItem(position);

        // Vérifier si une vue existe si ce n'est pas le cas, nous en inflatons un
        if (convertView == null) {
            // A recycled row keeps its old contents, so every text, image and listener below is
            // set again on each call.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_recherche_adapter, parent, false);
        }

        // Trouver le  TextView
        TextView tvName = (TextView) convertView.findViewById(R.id.row_textView1);
        TextView tvNamea = (TextView) convertView.findViewById(R.id.row_textView11);
        final TextView tvDate = (TextView) convertView.findViewById(R.id.row_textView2);
        ImageView tvImage = (ImageView) convertView.findViewById(R.id.conduc_image);
        TextView tvNum = (TextView) convertView.findViewById(R.id.prix);
        TextView tvPlace = (TextView) convertView.findViewById(R.id.place);


        // The listener captures this position's map r, and setting it replaces the listener left
        // from the row's earlier use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context,DetailRide.class) ;

                i.putExtra(DetailRide.element,r);
                context.startActivity(i);
            }
        });
        //mettre le nombre des places au TextView
        tvPlace.setText(r.get("iSeats"));
        //construire l'url de l'image du conducteur et le mettre
        String nImage = r.get("vImageProfil");
        String url;
        // A full https URL is used as is. Otherwise the photo is URL_image + iMemberId + "/1_" +
        // file name, so member 7 with "p.jpg" gives URL_image + "7/1_p.jpg".
        if (nImage.contains("https://"))
            url = nImage;
        else
            url = AppConfig.URL_image+r.get("iMemberId")+"/1_"+nImage;

        Picasso.with(context).load(url).into(tvImage);

        //mettre les départ et arrivé au TextView
        tvName.setText(r.get("vStartPoint"));
        tvNamea.setText(r.get("vEndPoint"));
        //mettre le prix au TextView
        tvNum.setText(r.get("fPrice") + " dt");
        //mettre l'at souligné au TextView
        SpannableString content = new SpannableString("Voir les dates du trajet");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvDate.setText(content);
        final String date = r.get("date");
        // Part 0 is skipped both here and in the calendar loop, and the parts from index 1 on are
        // yyyy-MM-dd dates. Two parts mean one date, while three or more mark the ride as
        // recurring.
        final String[] days = date.split(" ");
        // si le trajet n'est pas récurrent
        if (days.length < 3) {
            // une vue recyclée peut garder le calendrier d'un autre trajet
            tvDate.setOnClickListener(null);
            tvDate.setClickable(false);
            // If there is no part 1, or it has fewer than three dash parts, the exception is
            // swallowed and the label keeps its underlined text.
            try {
                //mettre la date au TextView
                String[] date1 = days[1].split("-");
                String tr = date1[2] + "-" + date1[1] + "-" + date1[0];
                tvDate.setText(tr);

            } catch (ArrayIndexOutOfBoundsException e) {
            }}

        // si le trajet est récurrent
        else {
//afficher le calendrier des dates
            tvDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id check limits the dialog to taps on the date label.
                    if (v.getId() == R.id.row_textView2) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.activity_calendar_multi_picker);

                        final CalendarPickerView cal = (CalendarPickerView) dialog.findViewById(R.id.calendar_view);


                        // The dates keep the order in which they appear in the string, so index 0
                        // is taken as the first day and the last index as the last day.
                        final ArrayList<Date> dates = new ArrayList<Date>();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            for (int i = 1; i<days.length;i++) {
                                Date convertedCurrentDate = sdf.parse(days[i]);
                                dates.add(convertedCurrentDate);

                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

// prendre la dernière date pour mettre le calendrier jusqu'a cette date
                        Calendar dayy = Calendar.getInstance();
                        dayy.setTime(dates.get(dates.size()-1));
                        // The upper bound given to init is exclusive, so the range runs to the day
                        // after the last date to keep that date visible and selectable.
                        dayy.add(Calendar.DATE, 1);
                        Date tomo = dayy.getTime();

                        cal.init(dates.get(0), tomo)
                                .inMode(CalendarPickerView.SelectionMode.MULTIPLE).withSelectedDates(dates)


                                .displayOnly();

                        dialog.show();
                    }
                }
            });
        }
        return convertView;
    }
}
