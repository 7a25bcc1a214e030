/*
 * Binds a cursor of member cars to the activity_voiture_adapter layout for the ListVoiture
 * fragment. Each row shows the make and model names, which the marque and model lookups resolve
 * from their ids, the eComfort text as stored, and the car picture loaded by Picasso. The adapter
 * takes its context from the fragment's activity, so it must be built while that fragment is
 * attached.
 */
package pelvanix.com.karhbetna.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import pelvanix.com.karhbetna.Model.marque;
import pelvanix.com.karhbetna.Model.model;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.fragment.ListVoiture;

public class CarDetailCursor extends CursorAdapter {
    public static String Key_ID = "ifgnfou";
    public ListVoiture fragment;

    public CarDetailCursor(ListVoiture fragment , Cursor cursor){
        super(fragment.getActivity(), cursor);
        this.fragment = fragment ;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.activity_voiture_adapter, parent, false);
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndexOrThrow("iMemberCarId")) ;
        TextView marque_name = (TextView)view.findViewById(R.id.row_textView1);
        // Make and model ids are looked up locally. Any NullPointerException, e.g. an unknown id,
        // leaves the title empty, so a recycled row shows no other car's name.
        try {
            marque_name.setText(marque.getMarque_byId(cursor.getInt(cursor.getColumnIndexOrThrow("iMakeId"))).vMake + " " +model.getModel_byId(cursor.getInt(cursor.getColumnIndexOrThrow("iModelId"))).vTitle);
        }
        catch (NullPointerException e)
        {
            marque_name.setText("");
        }
        TextView categorie_name = (TextView)view.findViewById(R.id.row_textView2);
        // eComfort is shown as raw text, with no mapping to a label.
        categorie_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("eComfort")));
        ImageView image=(ImageView)view.findViewById(R.id.profile_image) ;
        String im = cursor.getString(cursor.getColumnIndexOrThrow("vImage"));
        String url ;
        if (im.contains("https://"))
        {
            url = im ;
            Log.d("1","1");
        }
        else
        {
            url = AppConfig.URL_image+cursor.getString(cursor.getColumnIndexOrThrow("iMemberId"))+"/1_"+im ;
        }
        // Picasso is called on every bind, so a recycled ImageView is pointed at this row's
        // picture rather than keeping the old one.
        Picasso.with(context).load(url).into(image);

    }

}
