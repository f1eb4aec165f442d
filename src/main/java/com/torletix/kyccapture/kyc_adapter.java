/*
 * Binds a list of kyc_model records to list rows inflated from the kyc_list layout, showing each
 * person's name, email, phone number and a photo. The photo is decoded from the record's Base64
 * text through kyc_utility. Rows handed back by the list view are reused, and each row keeps its
 * MyViewHolder in the view's tag.
 */
package com.torletix.kyccapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class kyc_adapter extends BaseAdapter{
    ArrayList<kyc_model> kycList = new ArrayList<kyc_model>();
    Context context;
    LayoutInflater myInflater;

    /**
     * Keeps a reference to the caller's list rather than a copy, replacing the empty list the
     * field starts with, so later changes to that list show once the adapter is told its data
     * changed.
     */
    public kyc_adapter(Context ctx, ArrayList<kyc_model> kyc_list){
        this.kycList = kyc_list;
        this.context = ctx;
        myInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.kycList.size();
    }

    @Override
    public kyc_model getItem(int position) {
        return this.kycList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = null;

        // A row is inflated only when the list view has none to reuse; otherwise the holder stored
        // in the tag is taken back.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.kyc_list, null);
            holder = new MyViewHolder();
            convertView.setTag(holder);
        }else{
            holder = (MyViewHolder)convertView.getTag();
        }

        holder.kycName = (TextView) convertView.findViewById(R.id.kycName);
        // The label is the last name, a space, then the first name.
        String name = this.kycList.get(position).getLastName() + " " + this.kycList.get(position).getFirstName();
        holder.kycName.setText(name);

        holder.kycEmail = (TextView) convertView.findViewById(R.id.kycEmail);
        holder.kycEmail.setText(this.kycList.get(position).getEmail());

        holder.kycPhoneNumber = (TextView) convertView.findViewById(R.id.kycPhoneNumber);
        holder.kycPhoneNumber.setText(this.kycList.get(position).getPhoneNumber());

        holder.kycPicture = (ImageView) convertView.findViewById(R.id.picture);
        kyc_utility util = new kyc_utility();
        // The picture column holds Base64 text that is decoded again on every bind; bytes that are
        // not an image give a null bitmap, which leaves the view empty.
        Bitmap photo = util.stringToBitmap(this.kycList.get(position).getPicture());
        holder.kycPicture.setImageBitmap(photo);

        return convertView;
    }

    private class MyViewHolder {
        TextView kycName, kycEmail, kycPhoneNumber;
        ImageView kycPicture;
    }
}
