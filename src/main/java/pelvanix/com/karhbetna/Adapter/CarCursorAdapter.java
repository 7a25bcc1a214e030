package pelvanix.com.karhbetna.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import pelvanix.com.karhbetna.Model.marque;
import pelvanix.com.karhbetna.Model.model;
import pelvanix.com.karhbetna.R;

/**
 * The member's cars (member_car rows) for a Spinner, shown as make and model. getItem returns the
 * cursor moved to that row.
 */
public class CarCursorAdapter extends CursorAdapter {
    public CarCursorAdapter(Context context , Cursor cursor){
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.my_spinner_style, parent, false);
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView car_name = (TextView) view;
        // Same lookup as CarDetailCursor: an unknown make or model id leaves the text unchanged.
        try {
            car_name.setText(marque.getMarque_byId(cursor.getInt(cursor.getColumnIndexOrThrow("iMakeId"))).vMake + " " + model.getModel_byId(cursor.getInt(cursor.getColumnIndexOrThrow("iModelId"))).vTitle);
        }
        catch (NullPointerException e)
        {

        }
    }

}
