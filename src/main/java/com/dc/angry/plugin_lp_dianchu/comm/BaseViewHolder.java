/*
 * Row holder for RecyclerView adapters that caches child views by id and offers chainable setters
 * for common widget properties. Each setter finds its view through findView, which searches
 * itemView once per id and then serves the cached reference, and each returns the holder so calls
 * can be chained. create inflates a layout into a new holder and records its layout id, while from
 * wraps an existing view and leaves that id at 0. Two methods show or collapse the whole row by
 * changing its layout params and visibility.
 */
package com.dc.angry.plugin_lp_dianchu.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    //  用于存放holder的view，通过viewId取出来使用，免去了每次判空创建new对象等等的方法
    public final SparseArray<View> views = new SparseArray<>();
    /**
     * Layout resource inflated by create; 0 for holders built by from or by the constructor.
     */
    public int layoutId;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public int getLayoutId() {
        return layoutId;
    }

    public static BaseViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // Inflates against parent to get matching layout params but does not attach; RecyclerView
        // adds the view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        BaseViewHolder holder = new BaseViewHolder(itemView);
        holder.layoutId = layoutId;
        return holder;
    }

    public static BaseViewHolder from(View itemView) {
        return new BaseViewHolder(itemView);
    }

    /**
     * The cast is unchecked, so a wrong expected type throws ClassCastException where the caller
     * assigns the result, and an id missing from the row yields null.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // Only a null cache entry triggers a search, so a missing id is searched again on each
        // call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText2(int viewId, CharSequence text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public BaseViewHolder setTextRes(int viewId, int textId) {
        TextView textView = findView(viewId);
        textView.setText(textId);
        return this;
    }

    public BaseViewHolder linkify(int viewId) {
        // Turns web addresses, email addresses, phone numbers and map addresses in the text into
        // clickable links.
        Linkify.addLinks((TextView) findView(viewId), Linkify.ALL);
        return this;
    }

    /**
     * Applies one typeface to several text views; the subpixel flag is OR-ed in so that existing
     * paint flags are kept.
     */
    public BaseViewHolder setTypeface(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = findView(viewId);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public BaseViewHolder setProgress2(int viewId, int progress) {
        ProgressBar view = findView(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * Sets max before progress so the value is not clamped to the old max: with max 100, progress
     * 150 and a new max of 200 would otherwise end at 100.
     */
    public BaseViewHolder setProgressMax(int viewId, int progress, int max) {
        ProgressBar view = findView(viewId);
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public BaseViewHolder setMax2(int viewId, int max) {
        ProgressBar view = findView(viewId);
        view.setMax(max);
        return this;
    }

    public BaseViewHolder setRating2(int viewId, float rating) {
        RatingBar view = findView(viewId);
        view.setRating(rating);
        return this;
    }

    /**
     * Same order as setProgressMax: max first, then rating, so the rating is not limited by the
     * old maximum.
     */
    public BaseViewHolder setRatingMax(int viewId, float rating, int max) {
        RatingBar view = findView(viewId);
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public BaseViewHolder setTag2(int viewId, Object tag) {
        View view = findView(viewId);
        view.setTag(tag);
        return this;
    }

    /**
     * The key must be a resource id; the platform rejects other keys.
     */
    public BaseViewHolder setTagByKey(int viewId, int key, Object tag) {
        View view = findView(viewId);
        view.setTag(key, tag);
        return this;
    }

    public BaseViewHolder setChecked2(int viewId, boolean checked) {
        // The view must implement Checkable, as CheckBox and Switch do, or the cast throws.
        Checkable view = (Checkable) findView(viewId);
        view.setChecked(checked);
        return this;
    }

    /**
     * 关于事件的
     */
    public BaseViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        // Replaces any click listener set earlier on that child and also makes it clickable.
        view.setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setOnTouchListener2(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public BaseViewHolder setOnLongClickListener2(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }


    /**
     * INVISIBLE keeps the view's space in the layout; setVisible uses GONE, which frees it.
     */
    public BaseViewHolder setVisibleOrHidden(int viewId, boolean visible) {
        View view = findView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Expects a resolved color value such as 0xFFFF0000, not a resource id; setTextColorRes takes
     * resource ids.
     */
    public BaseViewHolder setTextColor2(int viewId, int textColor) {
        TextView textView = findView(viewId);
        textView.setTextColor(textColor);
        return this;
    }

    public BaseViewHolder setTextColorRes(int viewId, int textColorRes) {
        TextView textView = findView(viewId);
        // Resolves a color resource id through the item view's own context resources.
        textView.setTextColor(itemView.getContext().getResources().getColor(textColorRes));
        return this;
    }

    public BaseViewHolder setImageDrawable2(int viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setImageRes(int viewId, int imageRes) {
        ImageView view = findView(viewId);
        view.setImageResource(imageRes);
        return this;
    }

    public BaseViewHolder setImageBitmap2(int viewId, Bitmap bitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /**
     * Takes a color value, not a resource id; setBackgroundRes takes drawable or color resources.
     */
    public BaseViewHolder setBackgroundColor2(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setSelected2(int viewId, boolean selected) {
        View view = findView(viewId);
        view.setSelected(selected);
        return this;
    }

    public BaseViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * Alpha runs from 0 for transparent to 1 for opaque.
     */
    public BaseViewHolder setAlpha2(int viewId, float value) {
        View view = findView(viewId);
        view.setAlpha(value);
        return this;
    }

    /**
     * Showing sets existing params to wrap content in both directions, or installs params with
     * full width and wrap-content height when there are none.
     */
    public void setItemVisible(boolean visible) {
        if (itemView != null) {
            if (visible) {
                // Existing params are edited in place, so their type and any other fields are
                // kept.
                if(itemView.getLayoutParams()!=null) {
                    ((itemView).getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ((itemView).getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                else {
                    // New params are AbsListView.LayoutParams, with the width filling the parent.
                    itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                itemView.setVisibility(View.VISIBLE);

            } else {
                // 隐藏时宽度铺满，高度压缩为 1
                if(itemView.getLayoutParams()!=null) {
                    ((itemView).getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                    ((itemView).getLayoutParams()).height = 1;

                }
                else {
                    itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as setItemVisible, except that showing a row which already has params gives it full
     * width rather than wrap-content width.
     */
    public void setItemVisibleMatchWidth(boolean visible) {
        if (itemView != null) {
            if (visible) {
                if(itemView.getLayoutParams()!=null) {
                    ((itemView).getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                    ((itemView).getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                else {
                    itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                itemView.setVisibility(View.VISIBLE);

            } else {
                // 隐藏时宽度铺满，高度压缩为 1
                if(itemView.getLayoutParams()!=null) {
                    ((itemView).getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                    ((itemView).getLayoutParams()).height = 1;

                }
                else {
                    itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                itemView.setVisibility(View.GONE);
            }
        }
    }
}
