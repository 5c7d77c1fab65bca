/*
 * Shows a list of Message objects in reverse order, so position 0 is the last element of the
 * caller's list. Each row displays a title, description, time and labelled source, and rows are
 * recycled through a tagged holder so each row view is inflated and looked up once.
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

public class MessageListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Message> mMessages;
    private final LayoutInflater mInflater;

    public MessageListAdapter(Context context, List<Message> messages) {
        mContext = context;
        mMessages = messages;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Message getItem(int position) {
        // Position is mirrored into the list: with 3 messages, position 0 reads index 2 and
        // position 2 reads index 0.
        return mMessages.get(getCount() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the same mirrored index, so it names the element's place in the caller's list,
        // not the row.
        return getCount() - 1 - position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder_ mHolder_;
        // A reused view is accepted only if it carries a holder tag; otherwise a new row is
        // inflated and its four text views are cached on it.
        if (convertView != null && convertView.getTag() != null) {
            mHolder_ = (Holder_) convertView.getTag();
        } else {
            mHolder_ = new Holder_();
            convertView = mInflater.inflate(R.layout.message_list_item, null);
            mHolder_.titleView = (TextView) convertView.findViewById(R.id.message_title);
            mHolder_.descriptionView = (TextView) convertView.findViewById(R.id.message_description);
            mHolder_.timeView = (TextView) convertView.findViewById(R.id.message_time);
            mHolder_.sourceView = (TextView) convertView.findViewById(R.id.message_source);
            convertView.setTag(mHolder_);
        }
        // Every field uses the mirrored index that getItem uses, so the row always matches getItem
        // for this position.
        mHolder_.titleView.setText(mMessages.get(getCount() - 1 - position).getTitle());
        mHolder_.descriptionView.setText(mMessages.get(getCount() - 1 - position).getDescription());
        mHolder_.timeView.setText(mMessages.get(getCount() - 1 - position).getTime());
        mHolder_.sourceView.setText("来源:" + mMessages.get(getCount() - 1 - position).getSource());
        return convertView;
    }

    private static class Holder_ {
        TextView titleView;
        TextView descriptionView;
        TextView timeView;
        TextView sourceView;
    }
}
