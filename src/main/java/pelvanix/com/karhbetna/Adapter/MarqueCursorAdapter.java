/*
 * Supplies car-make rows to a list or spinner: the base CursorAdapter walks the cursor, newView
 * inflates one row view when no recycled view is available, and bindView writes the current row's
 * make name into it.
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

/**
 * Shows each make's vMake. getItem returns the cursor moved to that row.
 */
public class MarqueCursorAdapter extends CursorAdapter {
    public MarqueCursorAdapter(Context context , Cursor cursor){
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.activity_marque_cursor_adapter, parent, false);
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The inflated root view itself is cast, so the layout's root must be a TextView, or this
        // line throws ClassCastException.
        TextView name = (TextView) view;
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no vMake column.
        name.setText(cursor.getString(cursor.getColumnIndexOrThrow("vMake")));
    }

}
