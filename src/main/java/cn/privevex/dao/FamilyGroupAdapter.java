/*
 * Adapter for a grid of family groups that always ends with one extra cell used as an add tile.
 * Real positions get the group name and the house_nomal background. The last position gets an
 * empty name and the house_add_nomal background. Each cell's height is a third of the screen width
 * minus 40dp, set once when the cell is inflated.
 */
package cn.privevex.dao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.log.Logger;
import cn.privevex.model.FamilyGroup;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.DensityUtil;
import cn.privevex.util.ResourceUtil;

import java.util.List;

public class FamilyGroupAdapter extends BaseAdapter {

	private static final Logger LOGGER = Logger.getLogger(FamilyGroup.class);
	private final Context mContext;
	private final List<FamilyGroup> mFamilyGroups;
	private final  LayoutInflater mLayoutInflater;  

	public FamilyGroupAdapter(Context contex, List<FamilyGroup> data) {
		mContext = contex;
		mFamilyGroups = data;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The extra count is the add cell. getItem must never be called with a position equal to
		// the group count, because that index is outside the list.
		return mFamilyGroups.size() + 1;
	}

	@Override
	public FamilyGroup getItem(int position) {
		return mFamilyGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder_ mHolder_;
		if (convertView == null || convertView.getTag() == null) {
			mHolder_ = new Holder_();
			convertView = mLayoutInflater.inflate(R.layout.family_group_item, null);
			// Height = (screen width − 40dp in px) / 3. For example, a 1080 px screen at density 3
			// gives (1080 − 120) / 3 = 320 px. The cast requires mContext to be an Activity.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 
					(ActivityUtil.getScreenWidth((Activity) mContext) 
							- DensityUtil.dip2px(mContext, 40.0F)) / 3);
			convertView.setLayoutParams(param);
			mHolder_.mNameView = (TextView) convertView.findViewById(
					R.id.family_group_name);
			mHolder_.mContainerLayout = (RelativeLayout) convertView.findViewById(
					R.id.family_group_container);
			convertView.setTag(mHolder_);
		} else {
			mHolder_ = (Holder_) convertView.getTag();
		}
		// The slot at index size is the add cell. getItem would throw IndexOutOfBoundsException
		// there, so that slot is handled separately.
		if (position != mFamilyGroups.size()) {
			mHolder_.mNameView.setText(getItem(position).getGroupName());
			// setBackground exists only from API 16 (Jelly Bean), so older devices use
			// setBackgroundDrawable. @SuppressLint("NewApi") silences the lint check for this
			// branch.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				mHolder_.mContainerLayout.setBackgroundDrawable(ResourceUtil.getResourcesDrawable(mContext, R.drawable.house_nomal));
			} else {
				mHolder_.mContainerLayout.setBackground(ResourceUtil.getResourcesDrawable(mContext, R.drawable.house_nomal));
			}
		} else {
			LOGGER.method("getview").debug(position);
			// Both the name and the background are reset because a recycled cell may have shown a
			// group before.
			mHolder_.mNameView.setText("");	
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				mHolder_.mContainerLayout.setBackgroundDrawable(ResourceUtil.getResourcesDrawable(mContext, R.drawable.house_add_nomal));
			} else {
				mHolder_.mContainerLayout.setBackground(ResourceUtil.getResourcesDrawable(mContext, R.drawable.house_add_nomal));
			}
		}
		return convertView;
	}
    
    private static class Holder_ {
    	private RelativeLayout mContainerLayout;
    	private TextView mNameView;
    }
}
