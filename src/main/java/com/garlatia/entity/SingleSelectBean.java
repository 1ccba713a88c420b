/*
 * Holds one row of a single-choice list, the shown text plus a string value and an int value for
 * the caller, and lets the row travel inside an Intent or Bundle through Parcelable. writeToParcel
 * and the Parcel constructor must read and write the same fields in the same order.
 */
package com.garlatia.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a single-choice list: the text shown and the value handed back to the caller.
 */
public class SingleSelectBean implements Parcelable {
    private String text;
    private String stringValue;
    private int intValue;

    public SingleSelectBean() {
    }

    /**
     * Reads text, stringValue and intValue in exactly the order writeToParcel writes them;
     * reordering either side shifts every field read after it.
     */
    protected SingleSelectBean(Parcel in) {
        text = in.readString();
        stringValue = in.readString();
        intValue = in.readInt();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(stringValue);
        dest.writeInt(intValue);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild rows from a Parcel, one at a
     * time or as an array.
     */
    public static final Creator<SingleSelectBean> CREATOR = new Creator<SingleSelectBean>() {
        @Override
        public SingleSelectBean createFromParcel(Parcel in) {
            return new SingleSelectBean(in);
        }

        @Override
        public SingleSelectBean[] newArray(int size) {
            return new SingleSelectBean[size];
        }
    };
}
