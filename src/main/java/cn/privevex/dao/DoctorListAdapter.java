/*
 * Adapter that shows doctors with a name, a department and a circular avatar loaded from the
 * item's avatar URL. The width passed to the constructor sets the width of each row's
 * subject_doctor_ll container. That width is applied when a row is first inflated, and recycled
 * rows keep it.
 */
package cn.privevex.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.DoctorListItem;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.view.CircleImageView;

import java.util.List;

@SuppressLint("HandlerLeak")
public class DoctorListAdapter extends BaseAdapter {  

	private final Context mContext;
	private final List<DoctorListItem> mDoctorList;
	/**
	 * The caller's total width. It is assigned directly as a layout width, so it is treated as
	 * pixels, and each item container gets a quarter of it.
	 */
	private final int mWidth;
	private final LayoutInflater mInflater;
	private final ImageLoaderService mImageLoaderService;

	public DoctorListAdapter(Context context, List<DoctorListItem> data, int width, ImageLoaderService imageLoaderService) {
		mContext = context;
		mDoctorList = data;
		mWidth = width;
		mInflater = LayoutInflater.from(mContext); 
		mImageLoaderService = imageLoaderService;
	}

	@Override
	public int getCount() {
		return mDoctorList.size();
	}

	@Override
	public DoctorListItem getItem(int position) {
		return mDoctorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fragment_doctor_online_item, parent, false);
			// Sizing happens only on inflation, which is enough because mWidth is final. Integer
			// division rounds down, so both 1080 and 1081 give 270.
			LinearLayout llitem  = (LinearLayout)convertView.findViewById(R.id.subject_doctor_ll);	
			//获得控件布局
			ViewGroup.LayoutParams linearParams = llitem.getLayoutParams(); 
			//控件的宽设为总宽度的四分之一
			linearParams.width = mWidth/4;
			//使设置好的布局参数应用到控件上
			llitem.setLayoutParams(linearParams);
			holder.doctorName = (TextView) convertView.findViewById(R.id.doctorName);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
			holder.department = (TextView) convertView.findViewById(R.id.tv_department);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.doctorName.setText(mDoctorList.get(position).getDoctorName());
		holder.department.setText(mDoctorList.get(position).getDepartment());
		// The avatar string is used directly as the URL, and the doctor_avatar drawable goes into
		// the default options.
		mImageLoaderService.displayImage(mDoctorList.get(position).getAvatar(), holder.avatar,
				mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.doctor_avatar), null);

		return convertView;
	}

	private static class ViewHolder {
		CircleImageView avatar;
		TextView doctorName;	
		TextView department;
	}
}
