/*
 * Generic RecyclerView adapter that shows a list of items followed by any number of footer
 * layouts, and leaves each row's binding to the subclass's convert. Footers take the positions
 * after the last item and get view types counting up from FOOTER_TYPE_BASE, which
 * onCreateViewHolder maps back to their layout ids. Ordinary rows use view type 0 and the
 * adapter's single layoutId. Item rows get their click listener in onBindViewHolder, and the first
 * parent seen in onCreateViewHolder is kept for click callbacks.
 */
package com.dc.angry.plugin_lp_dianchu.comm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description base适配器
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Footer view types start here, far above the 0 that ordinary rows get from the default
     * getItemViewType.
     */
    public static final int FOOTER_TYPE_BASE = 2000000;

    /**
     * Maps footer view type to layout resource id; keys are added in increasing order, so index
     * order matches footer order.
     */
    public final SparseArrayCompat<Integer> footerLayouts = new SparseArrayCompat<>();

    public ItemClickListener<T> itemClickListener;

    public Context context;

    public List<T> items;

    public View headerView;

    public int layoutId;

    public LayoutInflater inflater;

    /**
     * Parent from the first onCreateViewHolder call; passed as the parent to item click callbacks.
     */
    public ViewGroup attachedParent;

    /**
     * Every row inflates layoutId; the list is kept by reference, not copied.
     */
    public BaseRecyclerAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = list;
    }

    /**
     * 不需要点击事件时覆盖此方法
     *
     * @return 是否允许item点击
     */
    public boolean isClickable(int viewType) {
        return true;
    }

    public void setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;

    }

    /**
     * With a header view, onCreateViewHolder wraps this one view for every holder whatever the
     * view type, and layoutId stays 0.
     */
    public BaseRecyclerAdapter(Context context, List<T> items, View header) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.headerView = header;
        this.items = items;
    }

    /**
     * 绑定数据，这个方法在{@link #onCreateViewHolder(ViewGroup, int)}之后调用
     *
     * @param holder     当前要绑定的{@link BaseViewHolder holder}
     * @param itemEntity item 数据对象，footer 时为 null
     */
    public abstract void convert(BaseViewHolder holder, T itemEntity);

    /**
     * Copies data before clearing so that passing the adapter's own list back in does not empty
     * it; null clears, and with no current list the caller's list is adopted by reference.
     */
    public void setData(List<T> data) {
        if (this.items != null) {
            if (data != null) {
                List<T> list = new ArrayList<>(data);
                this.items.clear();
                this.items.addAll(list);
            } else {
                this.items.clear();
            }

        } else {
            this.items = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Positions at or past the item count belong to footers; items must be non-null here.
     */
    public boolean isFooter(int position) {
        return position >= items.size();
    }

    /**
     * Null lists and out-of-range positions, negative ones included, are ignored without
     * notifying.
     */
    public void removeItem(int position) {
        if (null != items && items.size() > position && position > -1) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // With a null list no rows are reported, footers included.
        return items != null ? items.size() + footerLayouts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            // Example: 3 items and two footers (types 2000000 and 2000001): position 4 gives index
            // 1, so type 2000001.
            return footerLayouts.keyAt(position - items.size());
        }
        return super.getItemViewType(position);
    }

    public void addFooterLayout(int layoutResId) {
        // The type is the current footer count plus the base, so after clearFooters the keys
        // restart at the base.
        footerLayouts.put(footerLayouts.size() + FOOTER_TYPE_BASE, layoutResId);
    }

    public ItemClickListener<T> getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // Footers bind with a null item and get no click listener.
        if (isFooter(position)) {
            convert(holder, null);
            return;
        }

        bindClickListener(position, holder);
        convert(holder, items.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        BaseViewHolder baseViewHolder;
        if (headerView != null) {
            baseViewHolder = BaseViewHolder.from(headerView);
        } else {
            // Item rows have view type 0, which no footer key matches, so they fall through to
            // layoutId.
            Integer layoutResId = footerLayouts.get(viewType);
            if (layoutResId != null) {
                baseViewHolder = BaseViewHolder.create(context, parent, layoutResId);
            } else {
                baseViewHolder = BaseViewHolder.create(context, parent, layoutId);
            }
        }
        if (attachedParent == null) {
            attachedParent = parent;
        }
        return baseViewHolder;
    }

    public void clearFooters() {
        footerLayouts.clear();
    }

    /**
     * Unlike setData, adopts the caller's list by reference and refreshes everything.
     */
    public void replaceData(List<T> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public int positionOf(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    @Deprecated
    public void bindLegacyClick(final ViewGroup parent, final BaseViewHolder holder, final int viewType) {
        if (!isClickable(viewType)) {
            return;
        }
        // Reads the position from the holder at click time rather than at bind time.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                final int adapterPosition = positionOf(holder);
                itemClickListener.onItemClick(parent, view, items.get(adapterPosition), adapterPosition);
            }
        });
    }

    public void bindClickListener(final int position, final BaseViewHolder holder) {
        // A listener is attached only if one is set at bind time; it keeps this bind's position
        // and reads the item at that index when tapped.
        if (!isClickable(getItemViewType(position))) {
            return;
        }
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    itemClickListener.onItemClick(attachedParent, view, items.get(position), position);
                }
            });
        }
    }

    /**
     * Swaps the whole list but signals a change at only one position.
     */
    public void setItemsAt(List<T> items, int position) {
        this.items = items;
        notifyItemChanged(position);
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        // Returns null for a null list or an out-of-range position instead of throwing.
        if (null != items && items.size() > position && position > -1) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void appendItems(List<T> items) {
        // A null list is ignored; otherwise a copy is appended, or adopted when the adapter had no
        // list, so later edits to the caller's list do not reach the adapter.
        if (items != null) {
            items = new ArrayList<>(items);
            if (this.items != null) {
                this.items.addAll(items);
            } else {
                this.items = items;
            }
            notifyDataSetChanged();
        }
    }

}
