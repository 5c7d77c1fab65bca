/*
 * Lists the push messages kept in the preferences. init parses the stored JSON into Message
 * objects and hands them to a MessageListAdapter in an XListView with pull refresh and pull load
 * turned off. It shows the empty view when there are no messages. A tap passes the tapped
 * message's title to FamilyMindActivity as the "title" extra.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.MessageListAdapter;
import cn.privevex.model.Message;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.view.XListView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The stored push messages, newest first. A tap opens that sender's messages in
 * FamilyMindActivity.
 */
@EActivity(R.layout.activity_messagelist_new)
public class MessageListActivity extends Activity implements AdapterView.OnItemClickListener {

    @ViewById(R.id.msglist_title)
    protected TextView msglistTitleView;
    @ViewById(R.id.msglist_list)
    protected XListView messageListView;
    @ViewById(R.id.l_no_message)
    protected LinearLayout NoResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void init() {
        // The title comes from the "source" extra of the intent that started this screen.
        msglistTitleView.setText(getIntent().getStringExtra("source"));

        // The list is parsed once here and is not reloaded while the screen stays open.
        List<Message> messages = JSON.parseArray(PreferenceUtils.getPreferMessages(this), Message.class);
        messageListView.setPullRefreshEnable(false);
        messageListView.setPullLoadEnable(false);
        messageListView.setAdapter(new MessageListAdapter(this, messages));
        messageListView.setOnItemClickListener(this);
        // The empty view is shown only when the parsed list has no entries; otherwise it is
        // hidden.
        NoResult.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition skips the XListView header row and goes through the adapter's
        // newest-first getItem.
        Object item = parent.getItemAtPosition(position);
        // A tap that does not resolve to a Message, such as a tap on the header row, does nothing.
        if (!(item instanceof Message)) {
            return;
        }
        Intent intent = new Intent(this, FamilyMindActivity.class);
        intent.putExtra("title", ((Message) item).getTitle());
        startActivity(intent);
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }
}
