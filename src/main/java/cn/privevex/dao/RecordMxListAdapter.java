/*
 * Binds record entries to rows of the same item layout as the list adapter next to it, taking each
 * title from the entry's table name. Five exact table names are recognised. Two of them also show
 * a department line, filled from getTableCnName or a fallback text, and the rest hide that line.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.HealthyRecordMxData;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.util.StringUtil;

import java.util.List;

public class RecordMxListAdapter extends BaseAdapter {

    public final Context mContext;
    public final LayoutInflater mInflater;
    public final List<HealthyRecordMxData.DataBean.ListBean> mCounts;
    private final ImageLoaderService mImageLoaderService;

    public RecordMxListAdapter(Context context, List<HealthyRecordMxData.DataBean.ListBean> CountDatas,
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
        // A non-null convertView is assumed to carry a ViewHolder tag set here; views are inflated
        // against the parent without being attached to it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_record_item, parent, false);

            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_department = (TextView) convertView.findViewById(R.id.tv_department);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Read once and matched by exact, case-sensitive text against the five names below.
        String tableName = mCounts.get(position).getTableEnName();

        // An empty or unknown table name shows no title or department, so a recycled row does
        // not keep the text it showed before.
        holder.tv_name.setText("");
        holder.tv_department.setVisibility(View.GONE);
        // An empty name skips every branch and keeps the cleared title and hidden department set
        // above.
        if (!StringUtil.isEmpty(tableName)) {
            if (tableName.equals("t_emer_recipel")) {
                holder.tv_name.setText("门急诊处方");
                holder.tv_department.setVisibility(View.GONE);
            } else if (tableName.equals("t_outhosp")) {
                holder.tv_name.setText("出院记录");
                holder.tv_department.setVisibility(View.GONE);
            } else if (tableName.equals("t_check_rec")) {
                holder.tv_name.setText("检查记录");
                holder.tv_department.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(mCounts.get(position).getTableCnName())) {
                    holder.tv_department.setText(mCounts.get(position).getTableCnName());
                } else {
                    holder.tv_department.setText("暂无检查项目");
                }
            } else if (tableName.equals("t_test_rec")) {
                holder.tv_name.setText("检验记录");
                holder.tv_department.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(mCounts.get(position).getTableCnName())) {
                    holder.tv_department.setText(mCounts.get(position).getTableCnName());
                } else {
                    holder.tv_department.setText("暂无检查项目");
                }
            } else if (tableName.equals("t_inhosp_medi_rec")) {
                // Like the prescription and discharge branches, this one hides the department
                // line.
                holder.tv_name.setText("就诊住院病案首页");
                holder.tv_department.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_department;
        TextView tv_time;
    }


}
