/*
 * Lets an input view's saved state survive a Parcel round trip. The public constructor builds it
 * from the live view. writeToParcel flattens the six fields in a fixed order, and CREATOR rebuilds
 * an instance through the Parcel constructor, which reads them back in that same order. The nested
 * parcelable is carried whole, so the parent class's state travels inside this one.
 */
package com.dc.angry.plugin_lp_dianchu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved state of an input view: its text, the seconds left on the captcha countdown, the right
 * icon's visibility and type, when it was saved, and the state of the view's parent class.
 */
public class EditerIconBean implements Parcelable {
    public final String editerText;
    public final long timeCount;
    public final int rightIconVisibility;
    public final int rightIconType;
    public final long restoreTime;
    public final Parcelable parcelable;

    public EditerIconBean(String editerText, long timeCount, int rightIconVisibility, int rightIconType,
                          long restoreTime, Parcelable parcelable) {
        this.editerText = editerText;
        this.timeCount = timeCount;
        this.rightIconVisibility = rightIconVisibility;
        this.rightIconType = rightIconType;
        this.restoreTime = restoreTime;
        this.parcelable = parcelable;
    }

    /**
     * Reads must follow writeToParcel's order exactly: string, long, int, int, long, parcelable.
     * Swapping two reads would shift every later value into the wrong field.
     */
    protected EditerIconBean(Parcel in) {
        editerText = in.readString();
        timeCount = in.readLong();
        rightIconVisibility = in.readInt();
        rightIconType = in.readInt();
        restoreTime = in.readLong();
        // This class's loader resolves the nested state's class. A null nested state is written as
        // null and read back as null.
        parcelable = in.readParcelable(EditerIconBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(editerText);
        dest.writeLong(timeCount);
        dest.writeInt(rightIconVisibility);
        dest.writeInt(rightIconType);
        dest.writeLong(restoreTime);
        dest.writeParcelable(parcelable, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EditerIconBean> CREATOR = new Creator<EditerIconBean>() {
        @Override
        public EditerIconBean createFromParcel(Parcel in) {
            return new EditerIconBean(in);
        }

        @Override
        public EditerIconBean[] newArray(int size) {
            // Gives an empty array of the requested size for the Parcelable machinery to fill.
            return new EditerIconBean[size];
        }
    };
}
