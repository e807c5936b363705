/*
 * Binds conversation records to RecyclerView rows. Each row shows the contact name looked up
 * through AppData's current user data, a digest text run through TextProcessor, a date and a
 * Glide-loaded thumbnail, and a tap opens the chat screen for that conversation's username. The
 * constructor and setrConversations both copy the given list, so later edits to the caller's list
 * don't reach the adapter. setrConversations sends no notification, so the caller must notify the
 * RecyclerView before the new rows appear.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribevel.wechatrestore.core.beans.tables.RConversation;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui.viewholder.ConversationItem;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationAdatper extends RecyclerView.Adapter<ConversationItem> {

    private List<RConversation> rConversations;
    private TextProcessor textProcessor;
    private Context context;
    private LayoutInflater layoutInflater;

    public ConversationAdatper(Context context, List<RConversation> rConversations, TextProcessor textProcessor) {
        this.context = context;
        this.textProcessor = textProcessor;
        this.rConversations = new ArrayList<>(rConversations);
        layoutInflater = LayoutInflater.from(context);
    }

    public ConversationAdatper setrConversations(List<RConversation> rConversations) {
        this.rConversations = new ArrayList<>(rConversations);
        return this;
    }

    /**
     * With an empty digest user, the digest is processed as it is. Otherwise the digest is a
     * format string filled with that user's contact name. For example, "%s: hi" with a user whose
     * name resolves to "Ann" becomes "Ann: hi" before processing.
     */
    private String getConversationContent(RConversation rConversation) {
        return TextUtils.isEmpty(rConversation.getDigestUser()) ?
                textProcessor.processMessage(rConversation.getDigest()) :
                textProcessor.processMessage(String.format(
                        rConversation.getDigest(),
                        AppData.getCurrentUserData().getContactName(rConversation.getDigestUser()))
                );
    }

    /**
     * The stored time is read as milliseconds since the epoch and printed as year/month/day in the
     * device time zone, so 0 gives "1970/01/01" in UTC.
     */
    private String getConversationTime(RConversation rConversation) {

        Date dt = new Date(rConversation.getConversationTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(dt);
    }

    @Override
    @NonNull
    public ConversationItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View itemview = layoutInflater.inflate(R.layout.lv_conversation, parent,false);
        return new ConversationItem(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationItem holder, int position) {
        RConversation rConversation = rConversations.get(position);
        holder.tvConversationName.setText(AppData.getCurrentUserData().getContactName(rConversation.getUsername()));
        holder.tvConversationContent.setText(getConversationContent(rConversation));
        holder.tvConversationTime.setText(getConversationTime(rConversation));
        GlideApp.with(context)
                .load(AppData.getCurrentUserData().getUserThumImgUrl(rConversation.getUsername()))
                .placeholder(R.drawable.afo)
                .fitCenter()
                .into(holder.ivConversationPic);

        // The listener is replaced on every bind, so a tap always uses the conversation bound to
        // this holder most recently.
        holder.itemView.setOnClickListener(v-> NavigateUtil.goChatMessageActivity(v.getContext(), rConversation.getUsername()));
    }

    @Override
    public int getItemCount() {
        return rConversations.size();
    }
}
