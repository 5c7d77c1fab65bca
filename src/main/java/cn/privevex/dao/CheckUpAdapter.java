/*
 * Adapter that lists check-up records as single text rows, each showing the record's department.
 * Rows are recycled through a holder kept in the view's tag. A recycled view with no tag is
 * treated like no view, and a fresh row is inflated.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.CheckUp;

import java.util.List;

public class CheckUpAdapter extends BaseAdapter {

	private final Context mContext;
	
	private final List<CheckUp> checkUps;
	
	private final LayoutInflater mInflater;

	public CheckUpAdapter(Context context, List<CheckUp> data) {
		mContext = context;
		checkUps = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return checkUps.size();
	}

	@Override
	public CheckUp getItem(int position) {
		return checkUps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder_ mHolder_;
		// Rebuilding the row when the tag is missing keeps the cast below from running on a view
		// this adapter never set up.
		if (convertView == null || convertView.getTag() == null) {
			mHolder_ = new Holder_();
			// With a null parent, the layout parameters of the XML root are not applied. The row
			// gets whatever defaults the list assigns.
			convertView = mInflater.inflate(R.layout.check_up_list_item, null);
			mHolder_.checkUpView = (TextView) convertView.findViewById(
					R.id.check_up_tv);
			convertView.setTag(mHolder_);
		} else {
			mHolder_ = (Holder_) convertView.getTag();
		}
		mHolder_.checkUpView.setText(checkUps.get(position).getCheckUpDepart());

		return convertView;
	}
	
	private static class Holder_ {
		TextView checkUpView;
	}
}
