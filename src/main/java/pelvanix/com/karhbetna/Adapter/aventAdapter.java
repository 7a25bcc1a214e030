/*
 * Shows a list of event maps, each holding nom, place, dateBegin and dateEnd. getView fills the
 * name, the place and both dates as day-month-year. It also makes the whole row open
 * activity_EventDetail with the tapped item.
 */
package pelvanix.com.karhbetna.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.activity_EventDetail;

public class aventAdapter extends ArrayAdapter<HashMap<String,String>> {
    Context context ;
    private Bitmap image;
    private Date dateFrom;
    private Date dateTo;

    public aventAdapter(Context context, ArrayList<HashMap<String, String>> events)  {

        super(context, 0 ,events);
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The map is final so the anonymous listener can capture it. A new listener is set on
        // every call, so a recycled row always opens its current item.
        final HashMap<String,String> r = getItem(position);

        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_avent_adapter, parent, false);
        TextView dateDe=(TextView) convertView.findViewById(R.id.timeDE) ;
        TextView dateA=(TextView) convertView.findViewById(R.id.timeA) ;
        TextView nom=(TextView) convertView.findViewById(R.id.nom) ;
        TextView place=(TextView) convertView.findViewById(R.id.place) ;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, activity_EventDetail.class);
                // The whole HashMap is passed as an extra under activity_EventDetail.element.
                // HashMap is Serializable, so it can travel in the Intent.
                i.putExtra(activity_EventDetail.element,r) ;
                context.startActivity(i);
            }
        });
        nom.setText(r.get("nom"));
        place.setText(r.get("place"));
        // Both dates are split on dashes, so YYYY-MM-DD is shown as DD-MM-YYYY after the De : and
        // à : prefixes.
        String[] datede = r.get("dateBegin").split("-");
        String[] datea = r.get("dateEnd").split("-");
        dateDe.setText("De : "+datede[2]+"-"+datede[1]+"-"+datede[0]);
        dateA.setText("à : "+datea[2]+"-"+datea[1]+"-"+datea[0]);
        return convertView;
    }
}
