/*
 * Adapter for family members that shows each member's avatar, name and sex. A catalog letter
 * heading is shown only on the first row of its letter section, decided by getSectionForPosition
 * and getPositionForSection together. The heading logic expects members sharing a first sort
 * letter to sit next to each other in the list. Avatars come from a server upload URL built from
 * the photo path, with backslashes turned into forward slashes.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.http.IHealthClient;
import cn.privevex.model.PersonalInfo;
import cn.privevex.service.ImageLoaderService;

import java.util.List;

public class FamilyAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<PersonalInfo> mPersons;
	private final ImageLoaderService mImageLoaderService;
	private final LayoutInflater mInflater;
	

	public FamilyAdapter(Context contex, List<PersonalInfo> data, ImageLoaderService imageLoaderService) {
		this.mContext = contex;
		this.mPersons = data;
		mImageLoaderService = imageLoaderService;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mPersons.size();
	}

	@Override
	public PersonalInfo getItem(int positon) {
		return mPersons.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder_ mHolder_;
		if (convertView == null || convertView.getTag() == null) {
			mHolder_ = new Holder_();
			convertView = mInflater.inflate(R.layout.family_item, null);

			mHolder_.mImageView = (ImageView) convertView.findViewById(R.id.family_item_avatar);
			mHolder_.userNameTV = (TextView) convertView.findViewById(R.id.family_item_user_name);
			mHolder_.sexTV = (TextView) convertView.findViewById(R.id.family_item_sex);
			mHolder_.letterTV = (TextView) convertView.findViewById(R.id.family_item_catalog);
			
			convertView.setTag(mHolder_);
		} else {
			mHolder_ = (Holder_) convertView.getTag();
		}
		setData(mHolder_ , position);
		return convertView;
	}
	
	private void setData(Holder_ holder_, int positon) {
		getImageView(holder_.mImageView, positon);
		holder_.userNameTV.setText(getItem(positon).getName());
		holder_.sexTV.setText(getItem(positon).getSex());

		int section = getSectionForPosition(positon);
		
		// A heading shows when this row is the first row whose upper-cased first letter matches
		// this row's first letter. For example, sort letters A, A, B give headings at positions 0
		// and 2.
		if(positon == getPositionForSection(section)){
			holder_.letterTV.setVisibility(View.VISIBLE);
			holder_.letterTV.setText(mPersons.get(positon).getSortLetters());
		}else{
			holder_.letterTV.setVisibility(View.GONE);
		}
	}
	
	private void getImageView(ImageView imageView, int positon) {
		String imgUrl = IHealthClient.getBaseUrlWithoutMobileapi() + "upload/avatar/"
				+  mPersons.get(positon).getPhotoPath().replace("\\", "/");
		mImageLoaderService.displayImage(imgUrl, imageView,
				mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);	
	}

	/**
	 * The section number is the char code of the first sort letter; for example, 'B' gives 66. An
	 * empty sort string throws StringIndexOutOfBoundsException.
	 */
	public int getSectionForPosition(int position) {
		   return mPersons.get(position).getSortLetters().charAt(0);
		}
		
		/**
		 * A linear scan that returns the first position whose upper-cased first sort letter equals
		 * the section code, or -1 when none matches. Each bound row costs one pass over the list.
		 */
		public int getPositionForSection(int section) {
		   for (int i = 0; i < getCount(); i++) {
		    String sortStr = mPersons.get(i).getSortLetters();
		    char firstChar = sortStr.toUpperCase().charAt(0);
		    if (firstChar == section) {
		     return i;
		    }
		   }
		   return -1;
		}
		
	private static class Holder_ {
		TextView letterTV;
		ImageView mImageView;
		TextView userNameTV;
		TextView sexTV;
	}
}
