/*
 * Backs a list view with the locks held by a SmartLockManager, showing each lock's name, MAC and
 * connection status in green or red. Count and items are read from the manager on every call, so
 * the list reflects its current state whenever the view refreshes. Rows are recycled, with their
 * text views cached in a ViewHolder stored as the row's tag.
 */
package com.telleria.smartlock.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telleria.smartlock.SmartLock;
import com.telleria.smartlock.SmartLockManager;
import com.jalnetra.btbike.R;

public class DeviceListAdapter extends BaseAdapter {

	/**
	 * Caches the three row text views so recycled rows skip repeated findViewById calls.
	 */
	private class ViewHolder {
		private TextView lockName;
		private TextView mac;
		private TextView status;

		public ViewHolder(TextView lockName, TextView mac, TextView status) {
			this.lockName = lockName;
			this.mac = mac;
			this.status = status;
		}

	}

	private Context mContext;
	private LayoutInflater mInflater;
	private SmartLockManager mSmartLockManager = null;

	public DeviceListAdapter(final Context _context, SmartLockManager manager) {
		mContext = _context;
		mSmartLockManager = manager;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mSmartLockManager.getLockCount();
	}

	@Override
	public Object getItem(int position) {
		return mSmartLockManager.getLock(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the manager's lock order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row is inflated only when there is no view to recycle; the holder is attached
			// so later reuse can find it.
			convertView = mInflater.inflate(R.layout.device_item2, null);
			holder = new ViewHolder(
					(TextView) convertView.findViewById(R.id.device_item_lockname),
					((TextView) convertView.findViewById(R.id.device_item_mac)),
					(TextView) convertView.findViewById(R.id.device_item_status));
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		SmartLock _smartLock = mSmartLockManager.getLock(position);

		holder.lockName.setText(_smartLock.getName());
		holder.mac.setText(_smartLock.getMac());

		// Text and color are set in both branches, so a recycled row never keeps the previous
		// lock's status.
		if (_smartLock.isConnected()) {
			holder.status.setText(mContext.getResources().getString(R.string.connect));
			holder.status.setTextColor(mContext.getResources().getColor(R.color.mygreen));
		} else {
			holder.status.setText(mContext.getResources().getString(R.string.disconnect));
			holder.status.setTextColor(mContext.getResources().getColor(R.color.myred));
		}

		return convertView;
	}

}
