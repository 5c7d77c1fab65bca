/*
 * Edits a single name string passed in with a title and returns it to the caller. init fills the
 * field from the "userName" extra with the cursor at the end, and keeps the save button clickable
 * only while the field is non-empty. Saving puts the trimmed text in the result under "userName"
 * with result code 2004 and closes the screen; back closes it without setting a result.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.view.ClearEditText;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_name)
public class EditNameActivity extends Activity {

    @ViewById(R.id.edit_name_title_tv)
    protected TextView mTitleView;

    @ViewById(R.id.edit_name_et)
    protected ClearEditText mNameView;

    @ViewById(R.id.edit_name_save)
    protected RelativeLayout mSaveLayout;
    
    private String titleString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard is shown as soon as the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // The same page name is used here and in onPause, so the analytics start and end events
        // pair up.
        MobclickAgent.onPageStart("修改昵称");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("修改昵称");
        MobclickAgent.onPause(this);
    }

    @AfterViews
    protected void init() {
        // The caller must pass both "title" and "userName". A missing extras bundle or a missing
        // userName fails here, before the screen is usable.
        Bundle data = getIntent().getExtras();
        titleString = data.getString("title");
        mTitleView.setText(titleString);
        mNameView.setText(data.getString("userName"));
        // The cursor is placed after the last character, so typing continues the existing name.
        mNameView.setSelection(data.getString("userName").length());
        // Added after setText, so filling in the initial name does not fire it. Until the first
        // edit, the save button keeps the clickable state it has from the layout.
        mNameView.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field disables saving, so an empty name cannot be returned.
                if(s.length() == 0)
                    mSaveLayout.setClickable(false);
                else
                    mSaveLayout.setClickable(true);
            }
        });
    }

    @Click({
            R.id.edit_name_save, R.id.title_back
    })
    protected void onBtnClicked(View view) {
        switch (view.getId()) {
            case R.id.edit_name_save:
            	Intent intent=new Intent();
            	// The title decides which activity class is set on the returned intent; the
            	// comparison is exact, so any other title takes the second class.
            	if(titleString.equals("姓名")){
            		intent.setClass(this, IHealthActivity.class);
            	}else{
            		intent.setClass(this, HospitalRecordDetalActivity_.class);
            	}
            	intent.putExtra("userName", mNameView.getText().toString().trim());
            	// The trimmed name is also stored under "user_name" when it is the user's name.
            	if (titleString.equals("姓名")) {
            		PreferenceUtils.modifyStringValueInPreferences(this, "user_name", mNameView.getText().toString().trim());
            	}
                // No break follows: the save case falls into the back case, so finish() closes the
                // screen right after the result is set.
                setResult(2004,intent);
            case R.id.title_back:
            	finish();
                break;
            default:
                break;
        }
    }
}
