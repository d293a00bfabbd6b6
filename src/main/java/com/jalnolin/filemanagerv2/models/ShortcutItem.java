/*
 * A home-screen category tile with icon, title, count and path, made Parcelable so it can travel
 * in intents or bundles. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.jalnolin.filemanagerv2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category tile of the home screen (images, audio, ...) with its file count.
 */
public class ShortcutItem implements Parcelable {
    public int icon;
    public String title;
    public int count;
    public String path;

    public ShortcutItem() {
    }

    protected ShortcutItem(Parcel in) {
        // The read order int, string, int, string must match writeToParcel exactly, or the values
        // land in the wrong fields.
        icon = in.readInt();
        title = in.readString();
        count = in.readInt();
        path = in.readString();
    }

    public static final Creator<ShortcutItem> CREATOR = new Creator<ShortcutItem>() {
        @Override
        public ShortcutItem createFromParcel(Parcel in) {
            return new ShortcutItem(in);
        }

        @Override
        public ShortcutItem[] newArray(int size) {
            return new ShortcutItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        dest.writeString(title);
        dest.writeInt(count);
        dest.writeString(path);
    }
}
