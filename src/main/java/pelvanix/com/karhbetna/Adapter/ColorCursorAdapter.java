/*
 * Shows one colour swatch per cursor row. The iColourId column selects an image from a fixed
 * resource table; nothing else in the row is bound.
 */
package pelvanix.com.karhbetna.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import pelvanix.com.karhbetna.R;

public class ColorCursorAdapter extends CursorAdapter {

    /**
     * Ordered table of swatch images. Each entry's position must match a colour id carried by the
     * cursor, because the index is derived directly from that id.
     */
    private Integer[] tab_images_pour_la_liste= {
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

    public ColorCursorAdapter(Context context , Cursor cursor){
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.activity_color_cursor_adapter, parent, false);
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView color_image = (ImageView)view.findViewById(R.id.image_name);
        int color_id = cursor.getInt(cursor.getColumnIndexOrThrow("iColourId"));
        // Ids are 1-based: id 1 selects the first entry and id 16 the last. An id below 1 or above
        // 16 throws ArrayIndexOutOfBoundsException.
        color_image.setImageResource(tab_images_pour_la_liste[color_id-1]);
    }

}
