/*
 * Binds Message objects to message_list_item rows with title, description, time and a source line.
 * Rows appear in the list's own order, since the adapter does no sorting. The four TextViews are
 * found once per inflated row and cached in a holder tagged on the view, so recycled rows skip the
 * lookups.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.Message;

import java.util.List;

/**
 * 家人提醒消息，按时间顺序显示，最新的在最下面。
 */
public class FamilyMindAdapter extends BaseAdapter {

    /**
     * Held by reference, so updates to the caller's list show after notifyDataSetChanged.
     */
    private final List<Message> mMessages;
    private final LayoutInflater mInflater;

    public FamilyMindAdapter(Context context, List<Message> messages) {
        mMessages = messages;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Message getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so an id follows the slot, not the message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot is false so the row takes the parent's layout params without being
            // added to it here.
            convertView = mInflater.inflate(R.layout.message_list_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.message_title);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.message_description);
            holder.timeView = (TextView) convertView.findViewById(R.id.message_time);
            holder.sourceView = (TextView) convertView.findViewById(R.id.message_source);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse the holder saved in their tag.
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = mMessages.get(position);
        holder.titleView.setText(message.getTitle());
        holder.descriptionView.setText(message.getDescription());
        holder.timeView.setText(message.getTime());
        // The source label is prepended by string concatenation, so a null source shows as the
        // label followed by "null".
        holder.sourceView.setText("来源:" + message.getSource());
        return convertView;
    }

    private static class ViewHolder {
        /**
         * One field for each TextView in message_list_item that this adapter fills.
         */
        TextView titleView;
        TextView descriptionView;
        TextView timeView;
        TextView sourceView;
    }
}
