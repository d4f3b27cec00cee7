/*
 * Binds a list of ListInterfaceMenu entries to list rows, setting the image and title on each row
 * view. getItem returns the entry's title, and each item id equals its position.
 */
package com.bixolon.androidforq300;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class ListInterfaceMenuAdapter extends BaseAdapter {

    private ArrayList<ListInterfaceMenu> mainListSrc;
    private LayoutInflater Inflater;
    private Context maincon;
    private int layout;

    ListInterfaceMenuAdapter(Context context, int alayout, ArrayList<ListInterfaceMenu> mainList) {
        this.maincon = context;
        Inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.mainListSrc = mainList;
        this.layout = alayout;
    }

    @Override
    public int getCount() {
        return mainListSrc.size();
    }

    @Override
    public Object getItem(int position) {
        return mainListSrc.get(position).getTitle();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused; both views are overwritten below, so no earlier content
        // remains.
        if (convertView == null) {
            convertView = Inflater.inflate(layout, parent, false);
        }
        final ListInterfaceMenu listandDetail = mainListSrc.get(position);

        // The row layout must contain imageView1 and textView_title.
        ImageView imgnext = (ImageView) convertView.findViewById(R.id.imageView1);
        imgnext.setImageResource(listandDetail.getimage());

        TextView name = (TextView) convertView.findViewById(R.id.textView_title);
        name.setText(listandDetail.getTitle());

        return convertView;

    }
}
