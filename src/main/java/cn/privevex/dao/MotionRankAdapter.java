/*
 * Displays a ranking list in the given order, and each row shows an avatar, name, distance, rank
 * number and an over-speed mark. setMyRank singles out one row as the user's own: that row gets a
 * marker icon, larger rank text in another colour, and a shake animation each time it is bound.
 * Avatars are loaded through the injected ImageLoaderService, with the default avatar drawable
 * passed into its display options.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.http.IHealthClient;
import cn.privevex.model.MotionRank;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.util.ResourceUtil;
import cn.privevex.view.ClearEditText;

import java.util.List;

public class MotionRankAdapter extends BaseAdapter implements ListAdapter {

    private final List<MotionRank> motionRanks;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ImageLoaderService mImageLoaderService;

    /**
     * The user's 1-based rank; 0 or below, including this initial -1, highlights no row.
     */
    private int mMyRank = -1;

    public MotionRankAdapter(Context context, List<MotionRank> ranks, ImageLoaderService imageLoaderService) {
        mContext = context;
        motionRanks = ranks;
        mImageLoaderService = imageLoaderService;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return motionRanks.size();
    }

    @Override
    public MotionRank getItem(int position) {
        return motionRanks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder_ mHolder_;
        if (convertView != null && convertView.getTag() != null) {
            mHolder_ = (Holder_) convertView.getTag();
        } else {
            mHolder_ = new Holder_();
            convertView = mInflater.inflate(R.layout.motion_rank_list_item, null);
            mHolder_.mImageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            mHolder_.mMeRankView = (ImageView) convertView.findViewById(R.id.rank_item_me);
            mHolder_.userNameTV = (TextView) convertView.findViewById(R.id.tv_user_name);
            mHolder_.distancesTV = (TextView) convertView.findViewById(R.id.tv_feature_value);
            mHolder_.rankTV = (TextView) convertView.findViewById(R.id.tv_rank);
            mHolder_.overspeedView = (ImageView) convertView.findViewById(R.id.rank_item_overspeed);
            convertView.setTag(mHolder_);
        }
        setData(mHolder_, position);
        // Rank is 1-based while positions start at 0, so setMyRank(3) marks position 2; the shake
        // restarts on every bind of that row, including when it scrolls back into view.
        if (mMyRank > 0 && position == mMyRank - 1) {
            convertView.startAnimation(ClearEditText.shakeAnimation(5));
        }
        return convertView;
    }

    private void setData(Holder_ holder_, int position) {
        getImageView(holder_.mImageView, position);
        // Both branches set the icon, size and colour, because a recycled view may come from the
        // highlighted row and would otherwise keep its look.
        if (mMyRank > 0 && position == mMyRank - 1) {
            holder_.mMeRankView.setVisibility(View.VISIBLE);
            holder_.rankTV.setTextSize(24);
            holder_.rankTV.setTextColor(ResourceUtil.getResourcesColor(mContext, R.color.rank_nick));
        } else {
            holder_.mMeRankView.setVisibility(View.GONE);
            holder_.rankTV.setTextSize(18);
            holder_.rankTV.setTextColor(ResourceUtil.getResourcesColor(mContext, R.color.motion_circle_progress_color));
        }
        holder_.userNameTV.setText(motionRanks.get(position).getName());
        holder_.distancesTV.setText("" + motionRanks.get(position).getDistance());
        holder_.rankTV.setText(motionRanks.get(position).getNum() + "");
        holder_.overspeedView.setVisibility(motionRanks.get(position).isOverspeed() ? View.VISIBLE : View.GONE);
    }

    private void getImageView(ImageView imageView, int position) {
        // Backslashes in the stored image path become forward slashes before the path is appended
        // to the base address, so a\b.png becomes a/b.png; a null image path throws here.
        final String imgUrl = IHealthClient.getBaseUrlWithoutMobileapi() + motionRanks.get(position).getImage().replace("\\", "/");
        mImageLoaderService.displayImage(imgUrl, imageView,
                mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
    }

    public void setMyRank(int myRank) {
        // Only stores the value, which takes effect when rows are next bound; callers must refresh
        // the list themselves.
        this.mMyRank = myRank;
    }

    private static class Holder_ {
        ImageView mImageView;
        ImageView mMeRankView;
        TextView userNameTV;
        TextView distancesTV;
        TextView rankTV;
        ImageView overspeedView;
    }

}
