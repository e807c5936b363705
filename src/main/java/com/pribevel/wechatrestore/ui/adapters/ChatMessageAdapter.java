package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.messages.ContentParserFactory;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.EmojiContent;
import com.pribevel.wechatrestore.core.services.messages.content.FileContent;
import com.pribevel.wechatrestore.core.services.messages.content.ImageContent;
import com.pribevel.wechatrestore.core.services.messages.content.LinkContent;
import com.pribevel.wechatrestore.core.services.messages.content.LocationContent;
import com.pribevel.wechatrestore.core.services.messages.content.LocationSharingContent;
import com.pribevel.wechatrestore.core.services.messages.content.MiniProgramShareContent;
import com.pribevel.wechatrestore.core.services.messages.content.NameCardContent;
import com.pribevel.wechatrestore.core.services.messages.content.QunliaoRecordContent;
import com.pribevel.wechatrestore.core.services.messages.content.RedEnvelopContent;
import com.pribevel.wechatrestore.core.services.messages.content.SpeakContent;
import com.pribevel.wechatrestore.core.services.messages.content.SystemMessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.TextContent;
import com.pribevel.wechatrestore.core.services.messages.content.VideoContent;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * A chat's messages, each parsed into its content when first shown: received ones on the left,
 * the account's own on the right, system notices centred. Texts and names are masked unless
 * viewing is allowed.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageHolder> {

    /**
     * The content kinds; each has two view types, kind * 2 on the left and kind * 2 + 1 on the
     * right.
     */
    private static final List<Class<?>> KINDS = Arrays.asList(TextContent.class, ImageContent.class,
            SpeakContent.class, VideoContent.class, EmojiContent.class, LocationContent.class,
            LinkContent.class, FileContent.class, NameCardContent.class, RedEnvelopContent.class,
            SystemMessageContent.class, LocationSharingContent.class, MiniProgramShareContent.class,
            QunliaoRecordContent.class);

    private Context context;
    private String myUsername;
    private Mp3Palyer mp3Palyer;
    private TextProcessor textProcessor;
    private List<RMessage> messages = new ArrayList<>();
    /**
     * Parsed contents, one slot per message, null until that position is first asked for; it must
     * always have exactly messages.size() slots.
     */
    private MessageContent[] contents = new MessageContent[0];

    public ChatMessageAdapter(Context context, String myUsername, Mp3Palyer mp3Palyer, TextProcessor textProcessor) {
        this.context = context;
        this.myUsername = myUsername;
        this.mp3Palyer = mp3Palyer;
        this.textProcessor = textProcessor;
    }

    /**
     * Only switches the masking; rows already on screen keep their text until they are bound
     * again.
     */
    public void setCanViewMessage(boolean canView) {
        textProcessor.setCanViewText(canView);
    }

    /**
     * A fresh array of the new size drops every parsed content. The list itself is kept, not
     * copied, and nothing is notified here, so the caller has to refresh the adapter.
     */
    public void setMessages(List<RMessage> messages) {
        this.messages = messages;
        contents = new MessageContent[messages.size()];
    }

    /**
     * Parses a message once and reuses the result, so getItemViewType and onBindViewHolder never
     * parse the same message twice.
     */
    private MessageContent getContent(int position) {
        if (contents[position] == null) {
            RMessage message = messages.get(position);
            contents[position] = (MessageContent) ContentParserFactory.getContentParser(message).parseContent(message);
        }
        return contents[position];
    }

    @Override
    public int getItemViewType(int position) {
        MessageContent content = getContent(position);
        // Classes are matched exactly, so each class a parser returns must be listed in KINDS. For
        // example, a TextContent (index 0) from this account gives 0 * 2 + 1 = 1, and a received
        // ImageContent (index 1) gives 2.
        return KINDS.indexOf(content.getClass()) * 2 + (myUsername.equals(content.getRealUsername()) ? 1 : 0);
    }

    private int dp(int dp) {
        // Truncates to whole pixels: 160 dp at density 2.0 gives 320 px, and 1 dp at density 0.75
        // gives 0.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    @NonNull
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType / 2 gives back the kind's index, and viewType % 2 below picks the side.
        Class<?> kind = KINDS.get(viewType / 2);
        View body;
        // Images and emojis share a bare ImageView; its size is set on every bind.
        if (kind == ImageContent.class || kind == EmojiContent.class) {
            body = new ImageView(context);
        } else if (kind == SpeakContent.class) {
            // The icon is child 0 and the duration is child 1; onBindViewHolder reads them by
            // these indexes.
            LinearLayout voice = new LinearLayout(context);
            voice.setGravity(Gravity.CENTER_VERTICAL);
            voice.addView(new ImageView(context));
            voice.addView(new TextView(context));
            body = voice;
        } else if (kind == VideoContent.class) {
            body = new JZVideoPlayerStandard(context);
            // Every video box has the same fixed size of 160 x 120 dp.
            body.setLayoutParams(new FrameLayout.LayoutParams(dp(160), dp(120)));
        } else {
            body = new TextView(context);
        }
        // A notice is its own item view, so the holder finds no avatar or name, and both stay
        // null.
        if (kind == SystemMessageContent.class) {
            TextView notice = (TextView) body;
            notice.setGravity(Gravity.CENTER);
            notice.setPadding(dp(16), dp(8), dp(16), dp(8));
            notice.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MessageHolder(notice, notice);
        }
        // Even view types use the left layout and odd ones use the right, which holds the
        // account's own messages.
        View row = LayoutInflater.from(context).inflate(viewType % 2 == 0 ? R.layout.rv_message_left : R.layout.rv_message_right, parent, false);
        ((ViewGroup) row.findViewById(R.id.flMessage)).addView(body);
        return new MessageHolder(row, body);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        MessageContent content = getContent(position);
        String username = content.getRealUsername();
        // Only rows that have an avatar get a name, a picture and a tap to the contact.
        if (holder.ivAvatar != null) {
            holder.tvName.setText(textProcessor.processUsername(AppData.getCurrentUserData().getContactName(username)));
            GlideApp.with(context).load(AppData.getCurrentUserData().getUserThumImgUrl(username))
                    .placeholder(R.drawable.afo).fitCenter().into(holder.ivAvatar);
            holder.ivAvatar.setOnClickListener(v -> NavigateUtil.goContactInfoActivity(context, username));
        }
        if (content instanceof ImageContent) {
            ImageContent image = (ImageContent) content;
            // The thumbnail's size is taken as dp. New params are set on every bind because a
            // recycled view may still carry another image's size.
            holder.body.setLayoutParams(new FrameLayout.LayoutParams(dp(image.getThumbWidth()), dp(image.getThumbHeight())));
            GlideApp.with(context).load(image.getThumbPath()).fitCenter().into((ImageView) holder.body);
            holder.body.setOnClickListener(v -> NavigateUtil.goImageViewActivity(context, image.getBigImgPath(), false));
        } else if (content instanceof EmojiContent) {
            EmojiContent emoji = (EmojiContent) content;
            holder.body.setLayoutParams(new FrameLayout.LayoutParams(dp(80), dp(80)));
            // A local emoji file is preferred over its CDN url.
            GlideApp.with(context).load(emoji.getFilepath() != null ? emoji.getFilepath() : emoji.getCdnurl())
                    .fitCenter().into((ImageView) holder.body);
        } else if (content instanceof SpeakContent) {
            SpeakContent speak = (SpeakContent) content;
            ImageView ivVoice = (ImageView) ((ViewGroup) holder.body).getChildAt(0);
            ivVoice.setImageResource(R.drawable.v9);
            ((TextView) ((ViewGroup) holder.body).getChildAt(1)).setText(speak.getLength() / 1000 + "\"");
            // Mp3Palyer stops any voice already playing before it starts this one.
            holder.body.setOnClickListener(v -> mp3Palyer.play(speak.getFilePath(), ivVoice));
        } else if (content instanceof VideoContent) {
            VideoContent video = (VideoContent) content;
            JZVideoPlayerStandard player = (JZVideoPlayerStandard) holder.body;
            // The inline player is given no title.
            player.setUp(video.getVideoPath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            GlideApp.with(context).load(video.getThumbPath()).fitCenter().into(player.thumbImageView);
        } else {
            ((TextView) holder.body).setText(getText(content));
            // A view type holds one kind only, so this listener can only be on a file message's
            // view.
            if (content instanceof FileContent) {
                holder.body.setOnClickListener(v -> NavigateUtil.goFileViewActivity(context, ((FileContent) content).getFilePath()));
            }
        }
    }

    /**
     * The text a text-like kind shows: its tag and its masked value.
     */
    private String getText(MessageContent content) {
        // Texts and system notices get no tag. Whatever reaches the last branch is cast to
        // QunliaoRecordContent, so each new text-like kind needs its own branch before it.
        String tag = "";
        String value;
        if (content instanceof TextContent) {
            value = ((TextContent) content).getContent();
        } else if (content instanceof SystemMessageContent) {
            value = ((SystemMessageContent) content).getMessage();
        } else if (content instanceof LocationContent) {
            tag = "[位置]";
            value = ((LocationContent) content).getLabel();
        } else if (content instanceof LinkContent) {
            tag = "[链接]";
            value = ((LinkContent) content).getTitle();
        } else if (content instanceof FileContent) {
            tag = "[文件]";
            value = ((FileContent) content).getFilename();
        } else if (content instanceof NameCardContent) {
            tag = "[名片]";
            value = ((NameCardContent) content).getNickname();
        } else if (content instanceof RedEnvelopContent) {
            tag = "[红包]";
            value = ((RedEnvelopContent) content).getSendertitle();
        } else if (content instanceof LocationSharingContent) {
            tag = "[位置共享]";
            value = ((LocationSharingContent) content).getText();
        } else if (content instanceof MiniProgramShareContent) {
            tag = "[小程序]";
            value = ((MiniProgramShareContent) content).getTitle();
        } else {
            tag = "[聊天记录]";
            value = ((QunliaoRecordContent) content).getTitle();
        }
        // A null value leaves just the tag; only the value is masked, never the tag.
        return tag + (value == null ? "" : textProcessor.processMessage(value));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * A message's row: avatar, name and the kind's view; a system notice is its text alone.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        View body;

        /**
         * body is the kind's view inside flMessage, or the notice itself.
         */
        MessageHolder(View itemView, View body) {
            super(itemView);
            this.body = body;
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
