/*
 * Lists video files from an UnqliteArray using the same row layout, count bookkeeping and two
 * modes as the image list: recovered mode previews on tap, and selection mode toggles on tap and
 * previews on long press. The size label switches from KB to MB above 1000 KB. The tap handler
 * uses the File read at bind time, while the long-press handler reads the array again by position.
 * addFiles replaces the whole array, and notifyChanged then announces inserted rows or refreshes
 * everything.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.obleren.unqlite.UnqliteArray;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListItemHolder>{



    private UnqliteArray files;


    private boolean isRecoverd;
    /**
     * Keyed by adapter position. Filled by taps and selectAll, emptied by cancelSelectAll.
     */
    Map<Integer, File> selectedFiles = new HashMap<>();
    /**
     * Row total given to RecyclerView, kept in step with the array only through notifyChanged.
     */
    private AtomicInteger count = new AtomicInteger(0);
    DecimalFormat filesizeFormat = new DecimalFormat(".##");
    private VideoSelectChangedListener videoSelectChangedListener;

    public VideoListAdapter(boolean isRecoverd) {
        this.isRecoverd = isRecoverd;
    }
    @Override
    @NonNull
    public VideoListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.rv_image_list, parent, false);

        return new VideoListItemHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoListItemHolder holder, int position) {
        if(files != null) {
            File file = files.get(position);
            GlideApp.with(WxRApplication.getContext())
                    .load(file)
                    .fitCenter()
                    .into(holder.ivImage);
            String unit = "KB";
            // For example, 2,500,000 bytes is 2500 KB, which exceeds 1000 and is shown as "2.5MB".
            // Exactly 1000 KB stays "1000KB".
            double filesize = file.length()/1000.0;
            if (filesize > 1000) {
                filesize /= 1000.0;
                unit = "MB";
            }
            holder.tvFileSize.setText(filesizeFormat.format(filesize) + unit);
            // Recycled holders get their selection look from the map, not from their previous
            // item.
            holder.setSelected(selectedFiles.containsKey(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRecoverd) {//已恢复的视频点击后直接打开预览

                        NavigateUtil.goVideoViewActivity(v.getContext(), file.getAbsolutePath(), isRecoverd);
                    }else {
                        holder.setSelected(!holder.isSelected());
                        if (holder.isSelected()) {
                            selectedFiles.put(position, file);
                        } else {
                            selectedFiles.remove(position);
                        }
                        if (videoSelectChangedListener != null) {
                            videoSelectChangedListener.onVideoSelectChanged(holder.isSelected(), position, file, selectedFiles.size());
                        }
                        // Debug log of each toggled file's path under the tag "wx-video".
                        Log.d("wx-video", file.getAbsolutePath());
                    }
                }
            });
            if(!isRecoverd) {
                holder.itemView.setLongClickable(true);
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        File f = files.get(position);
                        NavigateUtil.goVideoViewActivity(v.getContext(), f.getAbsolutePath(), isRecoverd);
                        // Returning true keeps the click listener from also running after the long press.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * If the new array is shorter than count, notifyChanged falls back to a full refresh.
     */
    public void addFiles(UnqliteArray videos) {
        files = videos;
        notifyChanged();
    }

    /**
     * With count 4 and 9 files, rows 4–8 are inserted. With 2 files, count becomes 2 and every row
     * is refreshed. An unset array or equal sizes change nothing.
     */
    public void notifyChanged() {
        if (files != null) {
            int i = count.get();
            int size = files.size();
            if (i < size){
                count.set(size);
                notifyItemRangeInserted(i,size - i);
            } else if (i > size) {
                count.set(size);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Requires addFiles to have run, because it reads the array size directly.
     */
    public void selectAll() {
        for (int i = 0; i< files.size(); i++) {
            selectedFiles.put(i, files.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    public Collection<File> getSelectedFiles() {
        return selectedFiles.values();
    }

    @Override
    public int getItemCount() {
        return count.get();
    }

    public class VideoListItemHolder extends RecyclerView.ViewHolder {

        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;

        private boolean selected = false;

        public VideoListItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
        }

        /**
         * The selected flag drives the toggle in the tap handler, and the two overlay views follow
         * it.
         */
        public void setSelected(boolean isselected){
            selected = isselected;
            if(isselected){
                selectFrame.setVisibility(View.VISIBLE);
                selectCheckIcon.setVisibility(View.VISIBLE);
            }else{
                selectFrame.setVisibility(View.GONE);
                selectCheckIcon.setVisibility(View.GONE);
            }
        }

        public boolean isSelected() {
            return selected;
        }
    }

    public VideoSelectChangedListener getVideoSelectChangedListener() {
        return videoSelectChangedListener;
    }

    public VideoListAdapter setVideoSelectChangedListener(VideoSelectChangedListener videoSelectChangedListener) {
        this.videoSelectChangedListener = videoSelectChangedListener;
        return this;
    }

    public interface VideoSelectChangedListener {
        void onVideoSelectChanged(boolean isSelected, int pos, File file, int selectedSize);
    }
}
