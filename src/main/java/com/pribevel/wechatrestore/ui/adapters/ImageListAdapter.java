/*
 * Shows image files from an UnqliteArray with a size label, in one of two modes fixed at
 * construction. In recovered mode a tap opens the image viewer. Otherwise a tap toggles selection
 * and a long press opens the viewer. count holds the row total RecyclerView was last told about,
 * and notifyChanged moves it to the array size. Selections live in a map keyed by adapter
 * position, and each toggle is reported to an optional listener. addImages must set the array
 * before addImage, selectAll or any notify has an effect.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageListItemHolder> {

    /**
     * Row total reported through getItemCount. Items appended to the array stay hidden until
     * notifyChanged catches this up.
     */
    AtomicInteger count = new AtomicInteger(0);


    private UnqliteArray files;

    private boolean isRecoverd;

    /**
     * Keyed by adapter position, so an entry describes a slot in the array, not the file's
     * identity.
     */
    Map<Integer, File> selectedImages = new HashMap<>();

    /**
     * Prints at most two fraction digits and no integer digit below one, so 0.5 prints ".5" and
     * 1234.5678 prints "1234.57".
     */
    DecimalFormat filesizeFormat = new DecimalFormat(".##");

    private ImageSelectChangedListener imageSelectChangedListener;

    public ImageListAdapter(boolean isRecoverd) {
        this.isRecoverd = isRecoverd;
    }

    @Override
    @NonNull
    public ImageListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.rv_image_list, parent, false);

        return new ImageListItemHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageListItemHolder holder, int position) {
        if(files != null) {
            File file = files.get(position);
            GlideApp.with(WxRApplication.getContext())
                    .load(file)
                    .fitCenter()
                    .into(holder.ivImage);
            // Decimal kilobytes of 1000 bytes, so 2500 bytes shows "2.5KB".
            double filesize = file.length()/1000.0;
            holder.tvFileSize.setText(filesizeFormat.format(filesize) + "KB");
            // Holders are recycled, so the selection look is restored from the map on every bind.
            holder.setSelected(selectedImages.containsKey(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRecoverd) {//已恢复的图片点击后直接打开预览
                        File f = files.get(position);
                        NavigateUtil.goImageViewActivity(v.getContext(), f.getAbsolutePath(), isRecoverd);
                    }else {
                        // The holder flag is flipped first and the map is then made to match it,
                        // so the listener sees the state after the toggle.
                        holder.setSelected(!holder.isSelected());
                        if (holder.isSelected()) {
                            selectedImages.put(position, files.get(position));
                        } else {
                            selectedImages.remove(position);
                        }
                        if (imageSelectChangedListener != null) {
                            imageSelectChangedListener.onImageSelectChanged(holder.isSelected(), position, files.get(position), selectedImages.size());
                        }
                    }
                }
            });
            // The long-press preview exists only in selection mode, where a tap is taken by
            // selection.
            if(!isRecoverd) {
                holder.itemView.setLongClickable(true);
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        File f = files.get(position);
                        NavigateUtil.goImageViewActivity(v.getContext(), f.getAbsolutePath(), isRecoverd);
                        // Returning true keeps the click listener from also running after the long press.
                        return true;
                    }
                });
            }
        }
    }

    public void addImage(File img) {
        // Throws if addImages has not set files yet; notifyChanged brings count up to the new size.
        files.add(img);
        notifyChanged();

    }

    public void addImages(UnqliteArray imgs) {
        files = imgs;
        notifyChanged();
    }

    /**
     * Does nothing while the array is unset or its size equals count. For example, with count 10
     * and 15 files, count becomes 10 + 5 and rows 10–14 are announced as inserted. With 8 files,
     * count drops to 8 and the whole list is refreshed.
     */
    public void notifyChanged(){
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
     * Marks every array index, including ones not yet counted into rows, then refreshes all rows
     * so bound holders redraw as selected.
     */
    public void selectAll() {
        for (int i = 0; i< files.size(); i++) {
            selectedImages.put(i, files.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedImages.clear();
        notifyDataSetChanged();
    }

    /**
     * HashMap.values() is a live view, so later toggles show through it, and its order is not tied
     * to position.
     */
    public Collection<File> getSelectedImages() {
        return selectedImages.values();
    }

    @Override
    public int getItemCount() {
        return count.get();
    }

    public class ImageListItemHolder extends RecyclerView.ViewHolder {

        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;

        private boolean selected = false;

        public ImageListItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
        }

        /**
         * Both the frame and the check icon turn visible together or are removed from layout
         * together.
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

    public ImageSelectChangedListener getImageSelectChangedListener() {
        return imageSelectChangedListener;
    }

    public ImageListAdapter setImageSelectChangedListener(ImageSelectChangedListener imageSelectChangedListener) {
        this.imageSelectChangedListener = imageSelectChangedListener;
        return this;
    }

    public interface ImageSelectChangedListener {
        /**
         * selectedSize is the map size after the change has been applied.
         */
        void onImageSelectChanged(boolean isSelected, int pos, File file, int selectedSize);
    }
}
