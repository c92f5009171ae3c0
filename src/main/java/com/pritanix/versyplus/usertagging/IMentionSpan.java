/*
 * A character style that colours a user mention in edited text and can be written to and read from
 * a Parcel. Besides the colour it carries a flag for a mention still being searched.
 * UserTaggingTextWatcher sets that flag, and its getIMentions skips flagged spans.
 */
package com.pritanix.versyplus.usertagging;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class IMentionSpan extends CharacterStyle implements UpdateAppearance, Parcelable {

    private int mColor;
    /**
     * True while the span marks text typed after the trigger char whose search is not yet
     * resolved.
     */
    private boolean mIsComposingIMention;

    public IMentionSpan(int color) {
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false); //TODO move to theme
        ds.setColor(mColor);
    }

    public void setIsIncomplete(boolean bool) {
        mIsComposingIMention = bool;
    }

    public boolean getIsIncomplete() {
        return mIsComposingIMention;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the colour, then the flag, in the same order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mColor);
        // The boolean is stored as a byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        dest.writeByte(this.mIsComposingIMention ? (byte) 1 : (byte) 0);
    }

    protected IMentionSpan(Parcel in) {
        this.mColor = in.readInt();
        this.mIsComposingIMention = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild spans and arrays from a Parcel.
     */
    public static final Parcelable.Creator<IMentionSpan> CREATOR = new Parcelable.Creator<IMentionSpan>() {
        @Override
        public IMentionSpan createFromParcel(Parcel source) {
            return new IMentionSpan(source);
        }

        @Override
        public IMentionSpan[] newArray(int size) {
            return new IMentionSpan[size];
        }
    };
}
