/*
 * Feeds an Android list with one row per BankModel from a list the caller owns, showing the bank's
 * name, its IIN and an icon that Glide loads from an address built from the IIN. Section headers
 * are added to the same list, and their positions are recorded so getItemViewType reports two row
 * types. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.lannonex.logisticsdk;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.TreeSet;

public class CustomAlertAdapter extends BaseAdapter {


    Context ctx = null;
    ArrayList<BankModel> listarray = null;
    private LayoutInflater mInflater = null;


    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static class ViewHolder {
        TextView titlename;
        TextView bank_iin;
        TextView textView;
        ImageView imageView;
    }

    /**
     * Positions of rows added through addSectionHeaderItem, each index stored once.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();



    /**
     * Keeps a reference to filteredresult instead of copying it, so later changes to that list,
     * including added headers, show up in the adapter.
     */
    public CustomAlertAdapter(Activity ctx,
                            ArrayList<BankModel> filteredresult) {
        this.ctx = ctx;
        mInflater = ctx.getLayoutInflater();
        this.listarray = filteredresult;

        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addSectionHeaderItem(BankModel item) {
        listarray.add(item);
        // The index recorded is the new last position; for example, a list of 3 items gets header
        // index 3, and notifyDataSetChanged then redraws the list.
        sectionHeader.add(listarray.size() - 1);
        notifyDataSetChanged();
    }




    public int getItemViewType(int position) {
        return sectionHeader.contains(position)? TYPE_HEADER : TYPE_ITEM;

    }



    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return listarray.size();

    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        getItemViewType(position);
        BankModel datavalue = listarray.get(position);
        ViewHolder holder = null;
        // A view is inflated and its child views looked up only when no convertView is given; a
        // recycled convertView reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.banklistrow, null);
            holder.titlename = (TextView) convertView
                    .findViewById(R.id.bank_Name);
            holder.bank_iin = (TextView) convertView
                    .findViewById(R.id.bankIIN);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.bankiconId);
            System.out.println("Bank INN number="+datavalue.getBankIINId()+"bank name="+datavalue.getBankName());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



            holder.titlename.setText(datavalue.getBankName());
            holder.bank_iin.setText(datavalue.getBankIINId());
            // The icon address ends with the IIN and ".png"; the banklogo placeholder shows while
            // the image loads, and Glide caches the downloaded source image on disk.
            String BANK_IMAGE="https://qa.payments.example/images/bankicons/"+datavalue.getBankIINId()+".png";
        Glide.with(ctx).load(BANK_IMAGE).placeholder(R.drawable.banklogo).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imageView);

        return convertView;
    }
}
