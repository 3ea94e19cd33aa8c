/*
 * Shows the online support chat screen: onCreate builds a list of the user's typed messages, each
 * row showing the avatar at AppConfig.avatarUrl, and then starts a support session chosen by the
 * "type" extra. The send button only appends text to the local list and refreshes the adapter. The
 * shared session listener writes the connection outcome into statusText. Without a network
 * connection no session is started at all.
 */
package com.fendabex.android.invest.ui.customer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.OnSessionBeginListener;
import com.moor.imkf.utils.Utils;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线客服聊天：按技能组（type 为 "peedId"，参数 PeerId）或排班入口（type 为 "schedule"）进入，
 * 显示接入状态和用户发出的消息，用户消息旁是其客服头像（AppConfig.avatarUrl）。
 */
public class ChatActivity extends BaseActivity {
    /**
     * Backs the adapter directly, so every add to it must be followed by notifyDataSetChanged for
     * the list to show it.
     */
    private final List<String> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView statusText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackNavigation();
        setCenterTitle("在线客服");
        statusText = (TextView) findViewById(R.id.chat_status);
        // getView is overridden so every new or recycled row loads the same avatar, while the base
        // ArrayAdapter puts the message text into R.id.chat_text.
        adapter = new ArrayAdapter<String>(this, R.layout.kf_chat_item, R.id.chat_text, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ImageLoader.load((SimpleDraweeView) view.findViewById(R.id.chat_avatar), AppConfig.avatarUrl);
                return view;
            }
        };
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);

        final EditText input = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // Input made only of whitespace trims to empty and is dropped, so no blank rows are
            // added and the field keeps its content.
            if (!text.isEmpty()) {
                messages.add(text);
                adapter.notifyDataSetChanged();
                input.setText("");
            }
        });

        // One listener serves both session kinds, and its callbacks only replace the status line.
        OnSessionBeginListener sessionListener = new OnSessionBeginListener() {
            @Override
            public void onSuccess() {
                statusText.setText("客服已接入，请描述您的问题");
            }

            @Override
            public void onFailed() {
                statusText.setText("客服接入失败，请稍后再试");
            }
        };
        // Checked first, so an offline device shows the net_enable text and never calls
        // IMChatManager, whatever the type extra holds.
        if (!Utils.isNetWorkConnected(this)) {
            statusText.setText(R.string.net_enable);
        } else if ("peedId".equals(getIntent().getStringExtra("type"))) {
            statusText.setText("正在接入客服…");
            IMChatManager.getInstance().beginSession(getIntent().getStringExtra("PeerId"), sessionListener);
        } else if ("schedule".equals(getIntent().getStringExtra("type"))) {
            statusText.setText("正在接入客服…");
            // The schedule path needs three extras, which Scheduledialog supplies; any missing one
            // arrives here as null.
            IMChatManager.getInstance().beginScheduleSession(getIntent().getStringExtra("scheduleId"),
                    getIntent().getStringExtra("processId"), getIntent().getStringExtra("currentNodeId"), sessionListener);
        } else {
            // Any other or absent type starts no session and only shows the prompt.
            statusText.setText("请描述您的问题");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }
}
