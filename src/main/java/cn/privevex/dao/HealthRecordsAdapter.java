/*
 * Binds HealthRecordsItem titles to item_health_record rows and sizes each title view to a quarter
 * of the width passed in, so four entries fill that width. The title TextView itself is stored as
 * the row's tag, with no holder object, and recycled rows reuse it.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.HealthRecordsItem;

import java.util.List;

/**
 * 首页健康档案入口，横向排列，每项宽度为总宽度的四分之一。
 */
public class HealthRecordsAdapter extends BaseAdapter {

    private final List<HealthRecordsItem> mRecords;
    /**
     * Used as pixels, because it ends up in LayoutParams.width; it is divided by 4 at bind time.
     */
    private final int mWidth;
    private final LayoutInflater mInflater;

    public HealthRecordsAdapter(Context context, List<HealthRecordsItem> records, int width) {
        mRecords = records;
        mWidth = width;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mRecords.size();
    }

    @Override
    public HealthRecordsItem getItem(int position) {
        return mRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView;
        if (convertView == null) {
            // attachToRoot is false so the row gets the parent's layout params before its width is
            // changed below.
            convertView = mInflater.inflate(R.layout.item_health_record, parent, false);
            titleView = (TextView) convertView.findViewById(R.id.health_record_title);
            // 宽度只在创建时设置，复用的行保持原宽度
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            // Integer division drops the remainder: a width of 1079 gives 269 per item, leaving 3
            // pixels unused across four items.
            params.width = mWidth / 4;
            titleView.setLayoutParams(params);
            // The tag is the TextView itself, so the reuse branch casts it straight back.
            convertView.setTag(titleView);
        } else {
            titleView = (TextView) convertView.getTag();
        }
        // The text is set on every bind, both new and recycled, so a reused row shows the item at
        // the current position.
        titleView.setText(mRecords.get(position).getTitle());
        return convertView;
    }
}
