package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.ConversationAdatper;
import com.pribevel.wechatrestore.utils.CacheUtil;

/**
 * The current account's conversations; digests stay masked unless chats may be viewed.
 */
public class ConversationListActivity extends BaseActivity {

    /**
     * Shared with the adapter, so changing it here changes how every row is drawn.
     */
    private VipTextProcessor textProcessor = new VipTextProcessor();
    private ConversationAdatper conversationAdatper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation_list;
    }

    @Override
    protected void initView() {
        super.initView();
        // Requires a current account in AppData; a null one throws here.
        UserData userData = AppData.getCurrentUserData();
        setToolbarTitle(userData.getContactName(userData.getUsername())).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        RecyclerView rvConversation = findViewById(R.id.rvConversation);
        rvConversation.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the processor, not a copy of its flag; onResume sets the flag after
        // this.
        conversationAdatper = new ConversationAdatper(this, userData.getConversations(), textProcessor);
        rvConversation.setAdapter(conversationAdatper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on resume so the list reflects a VIP bought on the pay screen.
        textProcessor.setCanViewText(CacheUtil.canViewChat());
        // Rows already on screen keep their old masking until they are redrawn.
        conversationAdatper.notifyDataSetChanged();
    }
}
