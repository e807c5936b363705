/*
 * Shows the chat history between the current account and one contact, read from the loaded WeChat
 * data. initView leaves at once when no account or data is loaded. Otherwise it registers with
 * EventBus, reads the messages on the database thread and passes them to onGetChatMessage on the
 * main thread as a ChatMessageLoaded event. Whether message content is visible comes from
 * CacheUtil.canViewChat, checked again on every resume, so a change in that setting shows when the
 * user returns.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.ChatMessageAdapter;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatMessageActivity extends BaseActivity {

    private String talker;
    private RecyclerView rvChatMessage;
    private LinearLayout llTopTip;
    private TextView tvEmptyMessageTip;
    private ChatMessageAdapter chatMessageAdapter;
    private List<RMessage> chatMessages = new ArrayList<>();
    /**
     * Handed to the adapter so audio playback goes through one player that onPause can stop.
     */
    private Mp3Palyer mp3Palyer = new Mp3Palyer();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_message;
    }

    @Override
    protected void initView() {
        super.initView();
        if(AppData.getCurrentUserData() == null || AppData.getWxData() == null){
            finish();
        }else {
            EventBus.getDefault().register(this);

            Intent intent = getIntent();
            if (intent != null) {
                talker = intent.getStringExtra("talker");
                showPgDialog();
                // The result reaches the adapter only through onGetChatMessage, which runs on the
                // main thread after initView returns, so the adapter created below exists by then.
                ThreadUtil.runDbThread(() -> getChatMessage());
            }

            setToolbarTitle(AppData.getCurrentUserData().getContactName(talker)).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
            rvChatMessage = findViewById(R.id.rvMessage);
            llTopTip = findViewById(R.id.llTopTip);
            tvEmptyMessageTip = findViewById(R.id.tvEmptyMessageTip);
            rvChatMessage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            chatMessageAdapter = new ChatMessageAdapter(this, AppData.getCurrentUserData().getUsername(), mp3Palyer,new VipTextProcessor());
            chatMessageAdapter.setCanViewMessage(CacheUtil.canViewChat());
            rvChatMessage.setAdapter(chatMessageAdapter);
            chatMessageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        chatMessageAdapter.setCanViewMessage(CacheUtil.canViewChat());
        chatMessageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Lets the video player take the back press first, for example to leave full screen; the
        // activity closes only when the player does not handle it.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops video and audio when the screen leaves the foreground, so playback does not
        // continue behind other screens.
        JZVideoPlayer.releaseAllVideos();
        mp3Palyer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so EventBus no longer delivers events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取与联系人的聊天记录
     */
    public void getChatMessage() {
        // Runs on the database thread, so it only stores the list and posts it as an event instead
        // of touching views.
        chatMessages = AppData.getCurrentUserData().getChatMessage(this, talker);
        postEvent(new ChatMessageLoaded(chatMessages));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetChatMessage(ChatMessageLoaded data) {
        chatMessageAdapter.setMessages(data.getMessages());
        chatMessageAdapter.notifyDataSetChanged();
        // An empty history shows the empty-message tip and hides the top tip; otherwise the
        // reverse, and INVISIBLE keeps the empty tip's space in the layout.
        if (chatMessageAdapter.getItemCount() == 0) {
            tvEmptyMessageTip.setVisibility(View.VISIBLE);
            llTopTip.setVisibility(View.GONE);
        } else {
            tvEmptyMessageTip.setVisibility(View.INVISIBLE);
            llTopTip.setVisibility(View.VISIBLE);
        }
        dismissPgDialog();
    }

    public void goPayActivity(View view) {
        goBuyVipActivity(false);
    }

    /**
     * Carries the loaded list from the database thread to the main-thread subscriber.
     */
    public class ChatMessageLoaded {

        private List<RMessage> messages;

        public ChatMessageLoaded(List<RMessage> messages) {
            this.messages = messages;
        }

        public List<RMessage> getMessages() {
            return messages;
        }
    }
}
