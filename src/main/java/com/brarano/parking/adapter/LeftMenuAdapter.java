/*
 * Feeds a side-menu list from LeftMenuRecord entries. The first row is drawn as a user header and
 * the rest as icon-and-title setting rows. getItemViewType and getViewTypeCount keep the two
 * layouts in separate recycling pools, which lets getView cast a recycled view's tag to the holder
 * of the matching layout.
 */
package com.brarano.parking.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.R;
import com.brarano.parking.common.LeftMenuRecord;

import java.util.ArrayList;

public class LeftMenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private ArrayList<LeftMenuRecord> data = new ArrayList<LeftMenuRecord>();

	public LeftMenuAdapter(Context mContext, ArrayList<LeftMenuRecord> da) {
		mInflater = LayoutInflater.from(mContext);
		// Keeps the caller's list rather than a copy; a null list gives zero rows.
		data = da;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Two layouts: the user row is type 0, settings rows type 1, so a recycled view always has its own holder.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: positions 0, 1 and 2 give types 0, 1 and 1.
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call but is replaced by the tagged one when convertView is
		// recycled.
		ViewHolder viewHolder = new ViewHolder();
		if (position == 0) {
			Log.i("aa", "aa1");
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_leftmenu_user,null);
                viewHolder.tvUserPhone = (TextView) convertView.findViewById(R.id.userphone);
                viewHolder.ivUserImg = (ImageView) convertView.findViewById(R.id.userimg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            LeftMenuRecord r = data.get(position);
            // The header row shows the record's title in the phone text view; the user image is
            // looked up but keeps whatever the layout sets.
            viewHolder.tvUserPhone.setText(r.getTitle());
		} else {
			if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_leftmenu_setting,null);
                viewHolder.tvSetting = (TextView) convertView.findViewById(R.id.tvsetting);
                viewHolder.ivSetting = (ImageView) convertView.findViewById(R.id.ivsetting);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            LeftMenuRecord r = data.get(position);
            // getIntImg is used as a drawable resource id.
            viewHolder.ivSetting.setImageResource(r.getIntImg());
            viewHolder.tvSetting.setText(r.getTitle());
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView  tvUserPhone,tvSetting;
		private ImageView ivUserImg,ivSetting;
	}

}
