/*
 * Binds MessageAlarm.DataBean entries to message_list_item rows with title, description and time.
 * It shares that layout with the other message adapters but never sets the layout's source view,
 * which keeps whatever the layout gives it. Views are found once per inflated row and cached in a
 * tagged holder.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.MessageAlarm;

import java.util.List;

/**
 * 健康提醒列表：每行显示标题、内容和时间。
 */
public class MessageAlarmAdapter extends BaseAdapter {

    /**
     * Held by reference, so the caller's later changes appear after notifyDataSetChanged.
     */
    private final List<MessageAlarm.DataBean> mMessages;
    private final LayoutInflater mInflater;

    public MessageAlarmAdapter(Context context, List<MessageAlarm.DataBean> messages) {
        mMessages = messages;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public MessageAlarm.DataBean getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so it does not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot false lets the parent's layout params apply while the list view adds
            // the row itself.
            convertView = mInflater.inflate(R.layout.message_list_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.message_title);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.message_description);
            holder.timeView = (TextView) convertView.findViewById(R.id.message_time);
            convertView.setTag(holder);
        } else {
            // Recycled rows take their holder from the tag and skip the three lookups.
            holder = (ViewHolder) convertView.getTag();
        }
        MessageAlarm.DataBean message = mMessages.get(position);
        holder.titleView.setText(message.getTitle());
        holder.descriptionView.setText(message.getDescription());
        // All three texts are reset on every bind, so a recycled row never shows a previous item's
        // values.
        holder.timeView.setText(message.getTime());
        return convertView;
    }

    private static class ViewHolder {
        /**
         * Three fields, one for each view this adapter fills; message_source is not looked up.
         */
        TextView titleView;
        TextView descriptionView;
        TextView timeView;
    }
}
