/*
 * Lets a topic id and its recommendation id travel in an Intent, either as a Parcel (id, then
 * recId) or as a Serializable.
 */
package com.pelsatra.reader.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The discovery topic a recommendation opens.
 */
public class TopicInfo implements Parcelable, Serializable {
    public int id;
    public String recId;

    public TopicInfo() {
    }

    /**
     * id is read before recId, matching writeToParcel. Swapping the order would read the string
     * slot as an int.
     */
    protected TopicInfo(Parcel in) {
        id = in.readInt();
        recId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(recId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicInfo> CREATOR = new Creator<TopicInfo>() {
        @Override
        public TopicInfo createFromParcel(Parcel in) {
            return new TopicInfo(in);
        }

        @Override
        public TopicInfo[] newArray(int size) {
            return new TopicInfo[size];
        }
    };
}
