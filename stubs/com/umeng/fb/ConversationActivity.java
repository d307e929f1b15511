/* Stand-in for the Umeng feedback SDK's conversation screen, which no registry serves, in a plain form
 * built in code: the conversation so far (the user's replies at the right, the developer's at the left),
 * a text field and a send button. A sent text becomes a user reply of the default conversation and is
 * synced at once; an empty one is refused with a toast. */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class ConversationActivity extends Activity implements View.OnClickListener, Conversation.SyncListener {

    private Conversation mConversation;
    private LinearLayout mList;
    private EditText mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        mConversation = new FeedbackAgent(this).getDefaultConversation();
        mList = new LinearLayout(this);
        mList.setId(android.R.id.list);
        mList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(mList);
        mText = new EditText(this);
        mText.setId(android.R.id.edit);
        mText.setHint("请输入您的意见");
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(this);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(mText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
        show();
        mConversation.sync(this);
    }

    private void show() {
        mList.removeAllViews();
        for (Reply reply : mConversation.getReplyList()) {
            TextView view = new TextView(this);
            view.setText(reply.content);
            view.setGravity(reply instanceof DevReply ? Gravity.START : Gravity.END);
            mList.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        String text = mText.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        mConversation.addUserReply(text);
        mText.setText("");
        show();
        mConversation.sync(this);
    }

    @Override
    public void onReceiveDevReply(List<DevReply> replys) {
        show();
    }

    @Override
    public void onSendUserReply(List<Reply> replys) {
    }
}
