/*
 * Adds sticky section headers and section indexing to the friend-group list on top of
 * BaseFriendsAdapter. The constructor computes the section start indices once and derives one
 * letter per section from them. Both arrays reflect the list as it was at construction and are not
 * recomputed. Headers split groups into own groups (header id 0) and recommended groups (header id
 * 1). The section arrays feed getSections, getPositionForSection and getSectionForPosition.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.FriendGroup;
import cn.privevex.service.ImageLoaderService;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FriendsAdapter extends BaseFriendsAdapter implements StickyListHeadersAdapter, SectionIndexer {

	private final int[] mSectionIndices;

	private final Character[] mSectionLetters;

	public FriendsAdapter(Context context, List<FriendGroup> friendGroups, ImageLoaderService imageLoaderService) {
		super(context, friendGroups, imageLoaderService);
		mSectionIndices = getSectionIndices();
		// This must run after getSectionIndices because it reads mSectionIndices.
		mSectionLetters = getSectionLetters();
	}
	
	/**
	 * Index 0 always starts a section, and so does every later non-own group. Own groups are
	 * assumed to come first, yet each recommended item still adds an index. An empty list has no
	 * sections.
	 */
	private int[] getSectionIndices() {
		 
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		if (!mFriendGroups.isEmpty()) {
			sectionIndices.add(0);
		}

		for (int i = 1; i < mFriendGroups.size(); i++) {

			if (!mFriendGroups.get(i).isIsMy()) {
				sectionIndices.add(i);
			}

		}

		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {

			sections[i] = sectionIndices.get(i);

		}
		return sections;
	}
	
	private Character[] getSectionLetters() {

		Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {

			// 'M' marks a section that starts at an own group, and 'C' one that starts at a
			// recommended group. For example, own, own, recommended, recommended gives indices 0,
			// 2, 3 and letters M, C, C.
			letters[i] = (mFriendGroups.get(mSectionIndices[i]).isIsMy()) ? 'M' : 'C';

		}
		return letters;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderViewHolder holder;

		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.friends_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.group_name);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		boolean isMyGroup = mFriendGroups.get(position).isIsMy();
		// The header reads 我的健康圈 (my health circles) for own groups and 推荐的健康圈 (recommended health
		// circles) otherwise, matching getHeaderId.
		holder.text.setText(isMyGroup ? "我的健康圈" : "推荐的健康圈");
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Only two ids exist, so each run of consecutive rows of the same kind shares one header.
		return mFriendGroups.get(position).isIsMy() ? 0 : 1;
	}

	@Override
	public int getPositionForSection(int section) {
		// With no sections, every section maps to position 0. Out-of-range section numbers are
		// clamped; for example, section 5 with indices 0, 2, 3 returns 3.
		if (mSectionIndices.length == 0) {
			return 0;
		}

		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSectionIndices.length; i++) {
			// Returns the section just before the first start index greater than position. With
			// indices 0, 2, 3, position 1 gives 0, and position 4 falls through to 2.
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	class HeaderViewHolder {
		TextView text;
	}
}
