/*
 * Shows one row per cursor row in activity_mes_publications, with vMainDeparture in the de view
 * and vMainArrival in the a view.
 */
package pelvanix.com.karhbetna.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import pelvanix.com.karhbetna.R;

public class Mes_publications extends CursorAdapter {
    /**
     * Because the field is static, every instance of this adapter shares one value. It holds the
     * cursor that the most recent bindView received.
     */
    public static Cursor cursor ;
    public Mes_publications(Context context , Cursor cur){

        super(context, cur);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.activity_mes_publications, parent, false);
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The cursor is recorded before the views are filled. Other code reading
        // Mes_publications.cursor therefore sees this cursor, at whatever position the list last
        // moved it to.
        Mes_publications.cursor=cursor ;

        TextView de = (TextView)view.findViewById(R.id.de);
        TextView a = (TextView)view.findViewById(R.id.a);

        de.setText(cursor.getString(cursor.getColumnIndexOrThrow("vMainDeparture")));
        a.setText(cursor.getString(cursor.getColumnIndexOrThrow("vMainArrival")));


    }

}
