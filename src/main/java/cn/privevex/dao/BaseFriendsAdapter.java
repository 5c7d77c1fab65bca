/*
 * List adapter that shows friend groups as rows with an avatar, a name and a description, taken
 * from a list the caller supplies. getView inflates a row once, keeps its child views in a
 * ViewHolder stored as the row's tag, and rebinds that holder for each position. The avatar is
 * requested from the image loader service using a server upload URL built from the group's photo
 * path. The inflater and list fields are public, and FriendsAdapter reads them when it builds
 * headers and sections.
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
import cn.privevex.log.Logger;
import cn.privevex.model.FriendGroup;
import cn.privevex.service.ImageLoaderService;

import java.util.List;

public class BaseFriendsAdapter extends BaseAdapter {

	public final Context mContext;
	
	public final LayoutInflater mInflater;
	
	/**
	 * The constructor stores the caller's list itself. Later changes to it show up on the next
	 * getCount and getView, so notifyDataSetChanged should follow them.
	 */
	public final List<FriendGroup> mFriendGroups;
	
	private final ImageLoaderService mImageLoaderService;

	public BaseFriendsAdapter(Context context, List<FriendGroup> friendGroups, ImageLoaderService imageLoaderService) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFriendGroups = friendGroups;
		mImageLoaderService = imageLoaderService;
	}

	@Override
	public int getCount() {
		return mFriendGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriendGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. Otherwise the tag set below
		// carries the holder, so each row looks up its child views only once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.circle_list_item, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.friend_circle_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.message_title);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.message_description);
			holder.numberMessageView = (TextView) convertView.findViewById(R.id.number_of_unread_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		setFriendCircleAvatar(holder.imageView, position);
		holder.nameView.setText(mFriendGroups.get(position).getName());
		holder.descriptionView.setText(mFriendGroups.get(position).getDescription());
		Logger.getObjLogger(this).method("getView").debug(mFriendGroups.get(position).isIsMy());
		return convertView;
	}
	
	private void setFriendCircleAvatar(ImageView imageView, int positon) {
		
		// The URL joins the base from IHealthClient.getBaseUrlWithoutMobileapi(), the text
		// "upload/avatar/", and the group's photo path. For example, a path "g/1.jpg" gives base +
		// "upload/avatar/g/1.jpg".
		String imgUrl = IHealthClient.getBaseUrlWithoutMobileapi() + "upload/avatar/"
										+  mFriendGroups.get(positon).getPhotoPath();

		// The display options are built around the friend_circle_avatar drawable.
		mImageLoaderService.displayImage(imgUrl, imageView,
				mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.friend_circle_avatar), null);
	}
	
	class ViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView descriptionView;
		TextView numberMessageView;
	}
}
