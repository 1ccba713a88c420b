/*
 * A list choice that can travel inside an Intent or Bundle as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order and types (text, then intValue, then
 * check as one byte), or the values come back wrong.
 */
package com.garlatia.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a multi-choice list: the text shown, its value and whether it is checked.
 */
public class MultipleSelectBean implements Parcelable {
    private String text;
    private int intValue;
    private boolean check;

    public MultipleSelectBean() {
    }

    /**
     * Reads in the same order writeToParcel writes, and any nonzero byte restores check as true.
     */
    protected MultipleSelectBean(Parcel in) {
        text = in.readString();
        intValue = in.readInt();
        check = in.readByte() != 0;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(intValue);
        // The boolean is stored as one byte: 1 for true and 0 for false.
        dest.writeByte((byte) (check ? 1 : 0));
    }

    /**
     * Android rebuilds Parcelable objects through the public static field named CREATOR.
     */
    public static final Creator<MultipleSelectBean> CREATOR = new Creator<MultipleSelectBean>() {
        @Override
        public MultipleSelectBean createFromParcel(Parcel in) {
            return new MultipleSelectBean(in);
        }

        @Override
        public MultipleSelectBean[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new MultipleSelectBean[size];
        }
    };
}
