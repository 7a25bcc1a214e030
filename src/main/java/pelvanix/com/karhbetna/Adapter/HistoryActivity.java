/*
 * Despite its name this is a cursor adapter, not an activity. For each row it inflates
 * activity_history and puts the de column in the first text view and the a column in the second.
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

public class HistoryActivity extends CursorAdapter {
    public HistoryActivity(Context context , Cursor cursor){
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.activity_history, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView trajet_name=(TextView)view.findViewById(R.id.row_textView1);
        TextView destination=(TextView)view.findViewById(R.id.row_textView2);


        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column, so
        // the query feeding this adapter must select both de and a.
        String nameDe=cursor.getString(cursor.getColumnIndexOrThrow("de"));
        String nameA=cursor.getString(cursor.getColumnIndexOrThrow("a"));

        trajet_name.setText(nameDe);
        destination.setText(nameA);


    }
}
