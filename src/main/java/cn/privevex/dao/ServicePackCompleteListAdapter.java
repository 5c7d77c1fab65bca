/*
 * Supplies a ListView with one row per ServicePackComplete. The view calls getCount for the row
 * total and getView for each visible row. getView inflates item_service_pack only when no recycled
 * row is offered, and keeps that row's two TextViews in a ViewHolder stored as the view's tag. The
 * list is the caller's own object, not a copy.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.ServicePackComplete;
import cn.privevex.service.ImageLoaderService;

import java.util.List;

/**
 * 已完成的服务包，每行显示名称和完成时间。
 */
public class ServicePackCompleteListAdapter extends BaseAdapter {

    /**
     * The caller's list itself, so a position from the ListView indexes straight into it.
     */
    private final List<ServicePackComplete> mServicePacks;
    private final LayoutInflater mInflater;
    private final ImageLoaderService mImageLoaderService;

    public ServicePackCompleteListAdapter(Context context, List<ServicePackComplete> servicePacks,
                                          ImageLoaderService imageLoaderService) {
        mServicePacks = servicePacks;
        mInflater = LayoutInflater.from(context);
        mImageLoaderService = imageLoaderService;
    }

    @Override
    public int getCount() {
        return mServicePacks.size();
    }

    @Override
    public ServicePackComplete getItem(int position) {
        return mServicePacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes whenever items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so a new row is inflated and its
        // holder attached as the tag; otherwise the stored holder is read back and findViewById is
        // not run again.
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it, because the ListView adds rows itself.
            convertView = mInflater.inflate(R.layout.item_service_pack, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.service_pack_name);
            holder.infoView = (TextView) convertView.findViewById(R.id.service_pack_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, because a reused row still shows the item it held
        // before.
        holder.nameView.setText(mServicePacks.get(position).getName());
        holder.infoView.setText(mServicePacks.get(position).getTime());
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView infoView;
    }
}
