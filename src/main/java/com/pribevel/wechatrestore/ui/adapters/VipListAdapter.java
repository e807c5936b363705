package com.pribevel.wechatrestore.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Products to buy, one selected at a time; tapping a row selects it.
 */
public class VipListAdapter extends RecyclerView.Adapter<VipListAdapter.VipItemHolder> {

    private List<ProductData> list = new ArrayList<>();
    /**
     * -1 means nothing is selected; getSelectedItem treats any index outside the list the same
     * way.
     */
    private int selectedIndex = -1;
    private OnVipSelectChangedListener onVipSelectChangedListener;

    public void setOnVipSelectChangedListener(OnVipSelectChangedListener onVipSelectChangedListener) {
        this.onVipSelectChangedListener = onVipSelectChangedListener;
    }

    /**
     * Replaces the rows; nothing is selected afterwards.
     */
    public void setList(List<ProductData> list) {
        // The list is copied, so later changes to the caller's list don't reach the adapter.
        this.list = new ArrayList<>(list);
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * The index is not checked: an index outside the list selects nothing. The listener is called
     * only from a tap, never from here.
     */
    public void selectItem(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * null when nothing is selected
     */
    public ProductData getSelectedItem() {
        return selectedIndex < 0 || selectedIndex >= list.size() ? null : list.get(selectedIndex);
    }

    @Override
    @NonNull
    public VipItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_vip_item, parent, false);
        return new VipItemHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull VipItemHolder holder, int position) {
        ProductData productData = list.get(position);
        holder.tvVipName.setText(productData.getName());
        holder.tvVipPrice.setText("￥" + productData.getCurrentprice());
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            // The holder's current position is used, not the bound one, since the row may have
            // moved. A row being removed gives NO_POSITION (-1), which selects nothing.
            selectItem(holder.getAdapterPosition());
            if (onVipSelectChangedListener != null) {
                // Called after the selection has changed, with the newly selected product, or
                // null.
                onVipSelectChangedListener.onVipSelectedChanged(getSelectedItem());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnVipSelectChangedListener {
        void onVipSelectedChanged(ProductData vipListItemData);
    }

    static class VipItemHolder extends RecyclerView.ViewHolder {
        TextView tvVipName;
        TextView tvVipPrice;

        VipItemHolder(View itemView) {
            super(itemView);
            tvVipName = itemView.findViewById(R.id.tvVipName);
            tvVipPrice = itemView.findViewById(R.id.tvVipPrice);
        }
    }
}
