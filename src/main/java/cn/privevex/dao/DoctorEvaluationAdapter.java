/*
 * Adapter for doctor evaluation entries, each showing the doctor's name, time, avatar and a
 * coloured type label. Tapping a row's evaluation text opens a rating dialog built in showDialog.
 * Confirming sends the star rating through UserService with the stored token. On success, the
 * score is written back into the same item object from the caller's list, and the list is
 * refreshed.
 */
package cn.privevex.dao;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.model.DoctorEvaluationItem;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.service.UserService;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;

import java.util.List;

public class DoctorEvaluationAdapter extends BaseAdapter {
	public final Context mContext;
	public final LayoutInflater mInflater;
	public final List<DoctorEvaluationItem> doctorEvaluationList;
	public final ImageLoaderService mImageLoaderService;
	String score;
	
	public DoctorEvaluationAdapter(Context context, List<DoctorEvaluationItem> doctorEvaluationItemList,ImageLoaderService imageLoaderService) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		doctorEvaluationList = doctorEvaluationItemList;
		mImageLoaderService = imageLoaderService;
	}

	@Override
	public int getCount() {
		return doctorEvaluationList.size();
	}

	@Override
	public Object getItem(int position) {
		return doctorEvaluationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.doctor_evaluation_item, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.uName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.date = (TextView) convertView.findViewById(R.id.tv_time);
			holder.details = (ImageView) convertView.findViewById(R.id.iv_details);
			holder.evaluation = (TextView) convertView.findViewById(R.id.tv_evaluation);
			holder.sign = (TextView) convertView.findViewById(R.id.iv_sign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.uName.setText(doctorEvaluationList.get(position).getDoctorName());
		holder.date.setText(doctorEvaluationList.get(position).getDatetime());
		// The avatar string is passed to the loader as the URL as it stands, with no server prefix
		// added.
		mImageLoaderService.displayImage(doctorEvaluationList.get(position).getAvatar(), holder.avatar,mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar),null);
		holder.sign.setText(doctorEvaluationList.get(position).getItemType());
		// Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
		// IllegalArgumentException for other text. A malformed item colour therefore stops this
		// row from binding.
		holder.sign.setBackgroundColor(Color.parseColor(doctorEvaluationList.get(position).getItemColor()));
		holder.details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Listeners are set again on every bind because a recycled row would otherwise keep a
		// listener that captured an earlier position. The anonymous class reads the final position
		// parameter.
		holder.evaluation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(doctorEvaluationList.get(position));
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView avatar,details;
		TextView uName,date,sign,evaluation;
	}

	private void showDialog(final DoctorEvaluationItem item){
		// The custom layout is set on the window only after show(). Showing an AlertDialog
		// installs its own content, which would overwrite a layout set earlier. The views are then
		// looked up in that window.
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();  
		dialog.show();  
		Window win=dialog.getWindow();  
		win.setContentView(R.layout.dialog_evaluation); 
		final TextView tv_title = (TextView) win.findViewById(R.id.tv_title);
		final RatingBar rBar = (RatingBar) win.findViewById(R.id.ratingbar);
		Button close=(Button)win.findViewById(R.id.bt_close);
		Button bt_sure =(Button) win.findViewById(R.id.bt_sure);
		
		rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				score =""+rBar.getRating();
				// The thresholds are tested from low to high. A rating of 2.5 fails the first two
				// tests and shows 一般 (average). A rating of 0 shows 很差 (very poor), and 5 shows 很好
				// (very good).
				if(rBar.getRating()<=1) {
					tv_title.setText("很差");
				}else if(rBar.getRating() <= 2){
					tv_title.setText("差");
				}else if(rBar.getRating() <= 3){
					tv_title.setText("一般");
				}else if(rBar.getRating() <= 4){
					tv_title.setText("好");
				}else if( rBar.getRating() <= 5){
					tv_title.setText("很好");
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The value is the float rating as text; for example, 4 stars gives "4.0". The
				// same string is stored on the item after success.
				final String value = "" + rBar.getRating();
				// The dialog is dismissed right after this call without waiting. Only the handler
				// reports the outcome, through PromptUtil, using the success text or the failure
				// text followed by the returned data.
				new UserService(mContext).tryUpdateEvaluate(PreferenceUtils.getPreferToken(mContext), String.valueOf(item.getId()), value, new ResponseHandler() {
					@Override
					public void onRequestSucceeded(Object data) {
						PromptUtil.show(mContext, "评价成功");
						item.setScore(value);
						// This rebinds the visible rows so the changed item's score is taken up.
						notifyDataSetChanged();
					}

					@Override
					public void onRequestFailed(Object data) {
						PromptUtil.show(mContext, "评价失败：" + data);
					}
				});
				dialog.dismiss();
			}
		});
	}
}
