// Stand-in for Firebase's Timestamp in this project (Firebase is not served here).
package com.google.firebase;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Date;

public final class Timestamp implements Comparable<Timestamp>, Parcelable {
    private final long seconds;
    private final int nanoseconds;

    /**
     * No range check here; Firebase's constructor throws IllegalArgumentException when nanoseconds
     * fall outside 0 to 999,999,999 or seconds fall outside its supported range.
     */
    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public Timestamp(Date date) {
        this(Math.floorDiv(date.getTime(), 1000L), (int) Math.floorMod(date.getTime(), 1000L) * 1000000);
    }

    public static Timestamp now() { return new Timestamp(new Date()); }

    public Date toDate() { return new Date(seconds * 1000L + nanoseconds / 1000000); }

    @Override public int compareTo(Timestamp o) {
        return seconds != o.seconds ? Long.compare(seconds, o.seconds) : Integer.compare(nanoseconds, o.nanoseconds);
    }

    @Override public boolean equals(Object o) { return o instanceof Timestamp && compareTo((Timestamp) o) == 0; }

    @Override public int hashCode() { return Long.hashCode(seconds) * 31 + nanoseconds; }

    @Override public String toString() { return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")"; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(seconds);
        dest.writeInt(nanoseconds);
    }

    public static final Creator<Timestamp> CREATOR = new Creator<Timestamp>() {
        @Override public Timestamp createFromParcel(Parcel in) { return new Timestamp(in.readLong(), in.readInt()); }
        @Override public Timestamp[] newArray(int size) { return new Timestamp[size]; }
    };
}
