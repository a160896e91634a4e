/*
 * Adapts a list of PaymentOptionsModel entries to list rows. Each row shows the option's name and
 * an image that Glide fetches from a URL built from that name. Header positions are kept in a
 * sorted set and reported as a second view type, but getView inflates the same row layout for both
 * types.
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

public class SubPaymentOptionAdapter extends BaseAdapter {

	Context ctx = null;
	/**
	 * The adapter keeps the caller's ArrayList itself, so addSectionHeaderItem grows the caller's
	 * list too.
	 */
	ArrayList<PaymentOptionsModel> listarray = null;
	private LayoutInflater mInflater = null;

	private static class ViewHolder{
		TextView name;
		ImageView imageView;
	}


private static final int TYPE_ITEM = 0;
private static final int TYPE_HEADER = 1;
/**
 * Holds indices into listarray. They stay correct only while items are appended, never inserted or
 * removed ahead of them.
 */
private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	public SubPaymentOptionAdapter(Activity activity,ArrayList<PaymentOptionsModel> list) {

		ctx = activity;
		mInflater = activity.getLayoutInflater();
		listarray= list;

		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

public void addSectionHeaderItem(PaymentOptionsModel item) {
	listarray.add(item);
    // With 3 items before the call, the list grows to 4 and position 3 is marked as a header.
    sectionHeader.add(listarray.size()-1);
    notifyDataSetChanged();
}

	@Override
	public int getItemViewType(int position) {
    return sectionHeader.contains(position) ? TYPE_HEADER : TYPE_ITEM;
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

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		PaymentOptionsModel datavalue = listarray.get(position);
		// A new row caches its two views in its tag, and a recycled row reuses them without
		// calling findViewById again.
		if (convertView == null) {
			holder = new SubPaymentOptionAdapter.ViewHolder();
			convertView = mInflater.inflate(R.layout.banklistrow, null);
			holder.name = (TextView)  convertView.findViewById(R.id.bank_Name);
			holder.imageView=(ImageView)convertView.findViewById(R.id.bankiconId);
			convertView.setTag(holder);
		} else {
			holder = (SubPaymentOptionAdapter.ViewHolder) convertView.getTag();
		}
		holder.name.setText(datavalue.getName());
		// The image file name is the option name plus .jpg. SOURCE caching keeps the original
		// download on disk for reuse.
		Glide.with(ctx).load("https://qa.gateway.example/images/paymentopt/"+datavalue.getName()+".jpg").diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imageView);
		return convertView;

		}




}
