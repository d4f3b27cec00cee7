/*
 * Binds a list of ListAndDeatil rows to list rows, filling each row's image, title and detail
 * views. The list is kept by reference, so a setDetail on an element shows once the list redraws.
 * getItem returns the row's name rather than the row object, and each item id equals its position.
 */
package com.bixolon.androidforq300;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bixolon.androidforq300.utilities.Constants;

import java.util.ArrayList;

class ListAndDetailAdapter extends BaseAdapter {

    private ArrayList<ListAndDeatil> mainListSrc;
    private LayoutInflater Inflater;
    private Context maincon;
    private int layout;

    ListAndDetailAdapter(Context context, int alayout, ArrayList<ListAndDeatil> mainList) {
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
        return mainListSrc.get(position).getname();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; all three views are overwritten below, so no earlier
        // content remains.
        if (convertView == null) {
            convertView = Inflater.inflate(layout, parent, false);
        }
        final ListAndDeatil listandDetail = mainListSrc.get(position);

        // The row layout must contain imageView1, textView_title and textView_detail.
        ImageView imgnext = (ImageView) convertView.findViewById(R.id.imageView1);
        imgnext.setImageResource(listandDetail.getimage());

        TextView name = (TextView) convertView.findViewById(R.id.textView_title);
        name.setText(listandDetail.getname());

        TextView detail = (TextView) convertView.findViewById(R.id.textView_detail);
        detail.setText(listandDetail.getdetail());

        return convertView;

    }

    /**
     * Not a lifecycle callback; it must be called explicitly, and it dismisses and clears the
     * shared progress dialog if one exists.
     */
    protected void OnPause() {

        if (Constants.mProgressDialog != null) {
            Constants.mProgressDialog.dismiss();
            Constants.mProgressDialog = null;
        }

    }
}
