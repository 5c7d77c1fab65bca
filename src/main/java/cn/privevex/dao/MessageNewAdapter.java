/*
 * Binds MessageNew.DataBean entries to message_list_item rows, filling title, description and time
 * in list order. The layout's source view is never set here, so it keeps its layout default. Each
 * new row's three TextViews are found once and cached in a holder stored as the view's tag for
 * reuse.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.MessageNew;

import java.util.List;

/**
 * 家庭关爱消息列表：每行显示标题、内容和时间。
 */
public class MessageNewAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; call notifyDataSetChanged after changing it.
     */
    private final List<MessageNew.DataBean> mMessages;
    private final LayoutInflater mInflater;

    public MessageNewAdapter(Context context, List<MessageNew.DataBean> messages) {
        mMessages = messages;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public MessageNew.DataBean getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id is not stable once items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without attaching, so the parent's layout params apply and the list view
            // adds the row itself.
            convertView = mInflater.inflate(R.layout.message_list_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.message_title);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.message_description);
            holder.timeView = (TextView) convertView.findViewById(R.id.message_time);
            convertView.setTag(holder);
        } else {
            // Recycled rows already carry their holder in the tag.
            holder = (ViewHolder) convertView.getTag();
        }
        MessageNew.DataBean message = mMessages.get(position);
        holder.titleView.setText(message.getTitle());
        holder.descriptionView.setText(message.getDescription());
        // Every field is rewritten on each bind, which is what keeps a recycled row from showing
        // stale text.
        holder.timeView.setText(message.getTime());
        return convertView;
    }

    private static class ViewHolder {
        /**
         * Holds only the three views this adapter writes to.
         */
        TextView titleView;
        TextView descriptionView;
        TextView timeView;
    }
}
