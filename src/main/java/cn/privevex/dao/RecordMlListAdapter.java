/*
 * Binds record entries, in the given order, to rows showing organisation name, department, record
 * type and a formatted time. The stored time string is divided by 1000 before DateUtilsNew formats
 * it with a full date-time pattern.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.HealthyRecordMlData;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.util.DateUtilsNew;

import java.util.List;

public class RecordMlListAdapter extends BaseAdapter {

    public final Context mContext;
    public final LayoutInflater mInflater;
    public final List<HealthyRecordMlData.ListBean> mCounts;
    private final ImageLoaderService mImageLoaderService;

    public RecordMlListAdapter(Context context, List<HealthyRecordMlData.ListBean> CountDatas,
                               ImageLoaderService imageLoaderService) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCounts = CountDatas;
        mImageLoaderService = imageLoaderService;
    }

    @Override
    public int getCount() {
        return mCounts.size();
    }

    @Override
    public Object getItem(int position) {
        return mCounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A non-null convertView is assumed to be one this adapter inflated and tagged with a
        // ViewHolder. Inflating against the parent without attaching applies the layout's
        // parameters without adding the view twice.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_record_item, parent, false);

            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_department = (TextView) convertView.findViewById(R.id.tv_department);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(mCounts.get(position).getOrgName());
        holder.tv_department.setText(mCounts.get(position).getDepartName());
        // A fixed suffix is appended to the type name.
        holder.tv_type.setText(mCounts.get(position).getDiagTypeName() + "记录");
        // getDiagTime must be a decimal long or parseLong throws; integer division drops the
        // remainder, so "12345678" becomes 12345, which is passed on as text.
        long time=Long.parseLong(mCounts.get(position).getDiagTime())/1000;
        String timeS= DateUtilsNew.gerUnixTime2String(time+"","yyyy-MM-dd HH:mm:ss");

        holder.tv_time.setText(timeS);

        return convertView;
    }


    class ViewHolder {
        TextView tv_name;
        TextView tv_department;
        TextView tv_time;
        TextView tv_type;
    }


}
