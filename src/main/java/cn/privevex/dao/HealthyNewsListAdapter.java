/*
 * Binds HealthyNewsListItem entries to item_healthy_news rows, setting the title and description
 * text and handing the image path to ImageLoaderService for the row's ImageView. The three views
 * are found once per inflated row and kept in a holder tagged on the view. Every bind sets all
 * three, so recycled rows never keep another item's content.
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
import cn.privevex.model.HealthyNewsListItem;
import cn.privevex.service.ImageLoaderService;

import java.util.List;

/**
 * 健康资讯列表，每行显示图片、标题和摘要。
 */
public class HealthyNewsListAdapter extends BaseAdapter {

    private final List<HealthyNewsListItem> mNews;
    private final LayoutInflater mInflater;
    /**
     * Supplied by the caller and used on every bind; the adapter never creates or releases it.
     */
    private final ImageLoaderService mImageLoaderService;

    public HealthyNewsListAdapter(Context context, List<HealthyNewsListItem> news,
                                  ImageLoaderService imageLoaderService) {
        mNews = news;
        mInflater = LayoutInflater.from(context);
        mImageLoaderService = imageLoaderService;
    }

    @Override
    public int getCount() {
        return mNews.size();
    }

    @Override
    public HealthyNewsListItem getItem(int position) {
        return mNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot is false so the row takes the parent's layout params without being
            // added to it here.
            convertView = mInflater.inflate(R.layout.item_healthy_news, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.healthy_news_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.healthy_news_title);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.healthy_news_description);
            convertView.setTag(holder);
        } else {
            // A recycled row gives back its holder from the tag, so no lookups are needed on this
            // path.
            holder = (ViewHolder) convertView.getTag();
        }
        HealthyNewsListItem item = mNews.get(position);
        holder.titleView.setText(item.getTitle());
        holder.descriptionView.setText(item.getDescription());
        // Runs on every bind, including recycled rows, so the ImageView is pointed at the current
        // item's path. The options are built anew on each call with R.drawable.avatar passed in.
        mImageLoaderService.displayImage(item.getImagePath(), holder.imageView,
                mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
        return convertView;
    }

    private static class ViewHolder {
        /**
         * One field for each view in item_healthy_news that this adapter fills.
         */
        ImageView imageView;
        TextView titleView;
        TextView descriptionView;
    }
}
