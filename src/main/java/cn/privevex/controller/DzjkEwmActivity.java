/*
 * Shows a person's name, card number and a QR code drawn from a barcode string. initView reads the
 * "name", "cardNo" and "barcode" extras. A supplied barcode is drawn at once; otherwise it is
 * requested from UserService by card number, and the response handler parses the reply into
 * HealthyDzjkkData and draws it. createQRCodeBitmap turns any string into a black-on-white bitmap
 * with ZXing. Tapping the code or the refresh area always re-requests by card number, even when
 * the screen opened with a barcode.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.model.HealthyDzjkkData;
import cn.privevex.service.UserService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.DensityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_dzjk_ewm)
public class DzjkEwmActivity extends Activity implements View.OnClickListener{
	@ViewById(R.id.rl_back)
	RelativeLayout rlBack;
	@ViewById(R.id.tv_name)
	TextView tvName;
	@ViewById(R.id.tv_num)
	TextView tvNum;
	@ViewById(R.id.l_refresh)
	LinearLayout lRefresh;
	@ViewById(R.id.iv_ewm)
	ImageView ivEwm;
	/**
	 * Set in onCreate, so it exists before initView or any click can start a request.
	 */
	private UserService mUserService;
	public String name; 
	public String cardNo;
	public String barcode;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features have to be requested before the content view is set, so this call stays
		// in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUserService = ActivityUtil.getApplication(this).getUserService(this);
	}
	@AfterViews
	public void initView(){
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			name= bundle.getString("name");
			cardNo= bundle.getString("cardNo");
			barcode = bundle.getString("barcode");
		}
		// An empty or missing barcode extra falls back to a network lookup by card number. If
		// cardNo is also absent, the request is still made, with null.
		if(!StringUtil.isEmpty(barcode)){
			ivEwm.setImageBitmap(createQRCodeBitmap(barcode));
		}else{
		tryGetQRCodeByIDCard(cardNo);
		}
		tvName.setText(name);
		tvNum.setText(cardNo);
		lRefresh.setOnClickListener(this);
		ivEwm.setOnClickListener(this);
		rlBack.setOnClickListener(this);
	}
	private void tryGetQRCodeByIDCard(String idNo) {
		// Without a connection only the tip is shown. No loading indicator or request is started,
		// so nothing needs dismissing.
		if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
			LoadingUtil.show(this);
			mUserService.tryGetQRCodeByIDCard(idNo, getDzjkResponseHandler());
		}
	}
	
	private ResponseHandler getDzjkResponseHandler() {
		ResponseHandler responseHandler = new ResponseHandler() {
			
			@Override
			public void onRequestSucceeded(Object data) {
				
				Log.d("--onSuccess--",data.toString());
				// Any parse or rendering error lands in the catch, which still dismisses the
				// loading indicator so it does not stay on screen. When parsing fails, the current
				// image is left unchanged.
				try{
					HealthyDzjkkData dzjkkData = JSONObject.parseObject(data.toString(), HealthyDzjkkData.class);
					String barCode = dzjkkData.getBarcode();
					ivEwm.setImageBitmap(createQRCodeBitmap(barCode));
					LoadingUtil.dismiss();
				}catch(Exception ex){
					LoadingUtil.dismiss();
					ex.printStackTrace();
				}
			}

			@Override
			public void onRequestFailed(Object data) {
				LoadingUtil.dismiss();
				// A null failure payload dismisses the indicator without any prompt.
				if (data != null) {
					PromptUtil.show(DzjkEwmActivity.this, data.toString());
				} 
			}
		};
		return responseHandler;
	}
	/**
	 * Returns null when ZXing rejects the content, and setImageBitmap then clears the image.
	 */
	public Bitmap createQRCodeBitmap(String content){
		Bitmap qrBitmap = null;
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// Level H keeps the code readable with roughly 30% of it damaged. UTF-8 lets non-ASCII
		// content be encoded.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// One size is used for both sides, so the matrix and the bitmap come out square.
		final int QRCODE_SIZE = DensityUtil.dip2px(this, 360);
		try {
			BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, hints);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			// Holds one ARGB int per module in row-major order. With width 720, cell (3, 2) goes
			// to index 2 * 720 + 3 = 1443, matching setPixels with stride width below.
			int[] pixels = new int[width * height];
			// Set modules to black, background to white
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y))
						pixels[y * width + x] = 0xff000000;
					else
						pixels[y * width + x] = 0xffffffff;
				}
			}

			qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException e) {
			Log.d("catch",e.toString());
			e.printStackTrace();
		}
		return qrBitmap;
	}

	@Override
	public void onClick(View v) {
		// The image and the refresh area trigger the same lookup by card number.
		switch(v.getId()){
		case R.id.rl_back:
			finish();
			break;
		case R.id.iv_ewm:
			tryGetQRCodeByIDCard(cardNo);
			break;
		case R.id.l_refresh:
			tryGetQRCodeByIDCard(cardNo);
			break;
		}
	}

}
