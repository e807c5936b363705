package com.pribevel.wechatrestore.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * A row of the conversation list: avatar, name, digest and date.
 */
public class ConversationItem extends RecyclerView.ViewHolder {
    public TextView tvConversationName;
    public TextView tvConversationContent;
    public TextView tvConversationTime;
    public ImageView ivConversationPic;

    /**
     * Each view is looked up once. The row layout must contain all four ids, or the matching field
     * stays null.
     */
    public ConversationItem(View itemView) {
        super(itemView);
        tvConversationName = itemView.findViewById(R.id.tvConversationName);
        tvConversationContent = itemView.findViewById(R.id.tvConversationContent);
        tvConversationTime = itemView.findViewById(R.id.tvConversationTime);
        ivConversationPic = itemView.findViewById(R.id.ivConversationPic);
    }
}
