/*
 * Carries a category between screens either as a Parcel or through Java serialization. The parcel
 * constructor reads the six fields in the same order writeToParcel writes them: pid, sid, title,
 * sortLevel, cover, counts.
 */
package com.pelsatra.reader.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A book category: parent id, own id, name, level in the category tree, and what the category
 * grid shows (cover, book count).
 */
public class SortInfo implements Parcelable, Serializable {
    public int pid;
    public int sid;
    public String title;
    public int sortLevel;
    public String cover;
    public int counts;

    public SortInfo() {
    }

    /**
     * The reads must match writeToParcel field for field. A field added at a different position in
     * the two methods makes every later value come from the wrong slot.
     */
    protected SortInfo(Parcel in) {
        pid = in.readInt();
        sid = in.readInt();
        title = in.readString();
        sortLevel = in.readInt();
        cover = in.readString();
        counts = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeInt(sid);
        dest.writeString(title);
        dest.writeInt(sortLevel);
        dest.writeString(cover);
        dest.writeInt(counts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up CREATOR to rebuild a SortInfo from a Parcel. newArray serves typed arrays
     * of it.
     */
    public static final Creator<SortInfo> CREATOR = new Creator<SortInfo>() {
        @Override
        public SortInfo createFromParcel(Parcel in) {
            return new SortInfo(in);
        }

        @Override
        public SortInfo[] newArray(int size) {
            return new SortInfo[size];
        }
    };
}
