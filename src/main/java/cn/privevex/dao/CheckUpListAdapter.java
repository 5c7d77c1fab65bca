/*
 * Feeds a list view from CheckUpData.ListBean entries, showing each entry's checkUpDepart text in
 * a check_up_list_item row. Rows are recycled: the TextView is looked up once per inflated row,
 * kept in a holder stored as the view's tag, and reused on later binds.
 */
package cn.privevex.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.CheckUpData;
import cn.privevex.service.ImageLoaderService;

import java.util.List;

/**
 * 体检结果列表，每行显示体检科室。
 */
public class CheckUpListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    private final List<CheckUpData.ListBean> mCheckUps;
    private final LayoutInflater mInflater;
    private final ImageLoaderService mImageLoaderService;

    public CheckUpListAdapter(Context context, List<CheckUpData.ListBean> checkUps,
                              ImageLoaderService imageLoaderService) {
        mCheckUps = checkUps;
        mInflater = LayoutInflater.from(context);
        mImageLoaderService = imageLoaderService;
    }

    @Override
    public int getCount() {
        return mCheckUps.size();
    }

    @Override
    public CheckUpData.ListBean getItem(int position) {
        return mCheckUps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with attachToRoot false, so the parent's layout params apply while the list
            // view stays in charge of adding the row.
            convertView = mInflater.inflate(R.layout.check_up_list_item, parent, false);
            holder.checkUpView = (TextView) convertView.findViewById(R.id.check_up_tv);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no findViewById is needed on this
            // path.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.checkUpView.setText(mCheckUps.get(position).getCheckUpDepart());
        return convertView;
    }

    private static class ViewHolder {
        /**
         * Caches the looked-up view so binding a recycled row skips the view lookup.
         */
        TextView checkUpView;
    }
}
