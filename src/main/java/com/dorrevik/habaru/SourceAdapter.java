/*
 * Feeds a ListView with one row per name, showing the name at a given text size in a font loaded
 * from the app's assets, next to an icon loaded from the URL at the same index. Both lists are
 * held by reference, so a caller can fill them later and call notifyDataSetChanged to show the new
 * rows.
 */
package com.dorrevik.habaru;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SourceAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Row names: this list's size sets the row count, so ICONS must have an entry at every index
     * it has.
     */
    private ArrayList<String> HABARU_LIST;
    private ArrayList<String> ICONS;

    private LayoutInflater inflater=null;
float FONT_SIZE;
    /**
     * A null fontSize throws NullPointerException when it is unboxed into FONT_SIZE.
     */
    public SourceAdapter(Activity a, ArrayList<String> icons, ArrayList<String> habaruList, Float fontSize) {
        activity = a;
        HABARU_LIST = habaruList;
        ICONS = icons;
        FONT_SIZE = fontSize;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return HABARU_LIST.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Only a new row is inflated; a recycled row is rebound below, so it shows no old text or
        // icon.
        if(convertView==null)
            vi = inflater.inflate(R.layout.home_habarulist_single_row, null);

        Typeface MV_WAHEED = Typeface.createFromAsset(activity.getAssets(), "MV_Waheed.otf");
        TextView SOURCE_NAME = (TextView)vi.findViewById(R.id.sourceName);
        ImageView ICON = (ImageView)vi.findViewById(R.id.icon);

        SOURCE_NAME.setTextSize(FONT_SIZE);
        SOURCE_NAME.setTypeface(MV_WAHEED);
        SOURCE_NAME.setText(HABARU_LIST.get(position));
        // Picasso scales the icon to 400 by 400 pixels, cropping from the centre so the image
        // fills the view without stretching.
        Picasso.with(activity.getBaseContext())
                .load(ICONS.get(position))
                .resize(400,400)
                .centerCrop()
                .into(ICON);
        return vi;
    }
}
