/*
 * Shows the same feedback row as the cursor version, but from a list of string maps that use the
 * cursor's column names as keys. getView reuses convertView when one is given and refills every
 * view, so a recycled row keeps nothing from its previous item.
 */
package pelvanix.com.karhbetna.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.AppConfig;

public class Avis_condu_adapter extends ArrayAdapter<HashMap<String,String>>
{
    Context context ;
    private Bitmap image;
    public static final String element ="item";
    public Avis_condu_adapter(Context context, ArrayList<HashMap<String, String>> ride)  {

        super(context, 0 ,ride);
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_avis, parent, false);
        // A missing key gives null from the map, and a null dAddedDate or iMemberFromImage then
        // makes split or contains throw NullPointerException.
        HashMap<String,String> r = getItem(position);
        TextView text1=(TextView) convertView.findViewById(R.id.txtNom) ;
        text1.setText(r.get("iMemberFromName"));
        TextView text2=(TextView) convertView.findViewById(R.id.txtComment) ;
        text2.setText(r.get("tFeedback"));
        String fullDAte = r.get("dAddedDate");
        // The date is cut at the first space and its year, month and day parts are reversed, so
        // YYYY-MM-DD hh:mm:ss becomes DD-MM-YYYY.
        String date_seul = fullDAte.split(" ")[0];
        String[] sdate = date_seul.split("-");
        TextView text3=(TextView) convertView.findViewById(R.id.txtDate) ;
        text3.setText(sdate[2]+"-"+sdate[1]+"-"+sdate[0]);
        ImageView image=(ImageView)convertView.findViewById(R.id.profile_image) ;
        String im = r.get("iMemberFromImage");
        String url ;
        if (im.contains("https://"))
        {
            url = im ;
            Log.d("1","1");
        }
        else
        {
            url = AppConfig.URL_image+r.get("iMemberFromId")+"/1_"+im ;
            Log.d("1","2");
        }
        Picasso.with(context).load(url).into(image);
        return convertView;
    }
}
