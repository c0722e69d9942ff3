/*
 * Image-based checkbox that shows one of two mipmap images according to its checked flag. Clicks
 * reach toggle through SafeClickListener's onSafeClick, and toggle swaps the image, flips the
 * flag, then notifies the optional OnCheckListener. setCheckStatus and setEnable change the image
 * without notifying anyone. The flag survives view-state saving through the nested Parcelable
 * SavedState.
 */
package com.dc.angry.plugin_lp_dianchu.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.dc.angry.abstraction.ui.LTRImageView;
import com.dc.angry.api.R;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;

public class CheckBoxView extends LTRImageView {

    /**
     * While the view is enabled, true pairs with the dc_box_select image and false with
     * dc_box_nomol.
     */
    public boolean checked;
    public OnCheckListener listener;

    public CheckBoxView(Context context) {
        super(context);
        initView();
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called from every constructor, so each instance starts unchecked, shows the unchecked image
     * and has a click handler.
     */
    public final void initView(){
        setImageResource(R.mipmap.dc_box_nomol);
        checked = false;
        setOnClickListener(new SafeClickListener("", "") {
            @Override
            public void onSafeClick(View v) {
                toggle();
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle(){
        // The image is chosen from the old value before the flip, so a false flag ends up showing
        // dc_box_select with checked now true.
        if(checked){
            setImageResource(R.mipmap.dc_box_nomol);
        }else{
            setImageResource(R.mipmap.dc_box_select);
        }
        checked = !checked;
        // The listener runs after the flag changes, so isChecked inside onCheckChanged returns the
        // new value. With no listener set, the toggle is silent.
        if(null != listener){
            listener.onCheckChanged(this);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState, since any other Parcelable throws
        // ClassCastException. The checked value is applied 20 ms later through setCheckStatus, so
        // no listener fires on restore.
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.superState);
        postDelayed(() -> setCheckStatus(ss.checked),20);
    }

    /**
     * Sets the flag and its matching image directly, without notifying the listener; toggle is the
     * path that notifies.
     */
    public void setCheckStatus(boolean select) {
        this.checked = select;
        if(checked){
            setImageResource(R.mipmap.dc_box_select);
        }else{
            setImageResource(R.mipmap.dc_box_nomol);
        }
    }

    /**
     * Disabling turns off clicks and shows the unchecked image but leaves checked as it is, so
     * isChecked may still return true. Re-enabling redraws the image from the flag.
     */
    public void setEnable(boolean isEnable){
        setClickable(isEnable);
        if(isEnable){
            if(checked){
                setImageResource(R.mipmap.dc_box_select);
            }else{
                setImageResource(R.mipmap.dc_box_nomol);
            }
        }else{
            setImageResource(R.mipmap.dc_box_nomol);
        }
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }

    public interface OnCheckListener{
        void onCheckChanged(CheckBoxView view);
    }

    @Override
    public CheckBoxView.SavedState onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        return new CheckBoxView.SavedState(checked,parcelable);
    }

    /**
     * Parcelable holder for the checked flag plus the superclass state, written and read in the
     * same order.
     */
    public static class SavedState implements Parcelable {
        public boolean checked;
        public Parcelable superState;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(boolean check, Parcelable parcelable) {
            this.checked = check;
            this.superState = parcelable;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flag goes out as one byte before the super state, and the Parcel constructor
            // must read them back in this same order.
            dest.writeByte((byte) (checked ? 1 : 0));
            dest.writeParcelable(superState, flags);
        }

        public SavedState(Parcel in) {
            checked = in.readByte() != 0;
            // Uses View's class loader to unpack the superclass state.
            superState = in.readParcelable(View.class.getClassLoader());
        }
    }
}
