/*
 * Holds the parts of a message dialog and writes them to a Parcel in a fixed order: title id,
 * message format, message arguments, negative button id, positive button id. The private Parcel
 * constructor reads them back in the same order, and CREATOR uses it when the saved state is
 * restored.
 */
package com.samsung.smartview.ui.dialog.messagedialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a message dialog shows; saved with the dialog's state so it survives re-creation. A resource
 * id of 0 means the part is not shown.
 */
public class MessageDialogContent implements Parcelable {

    int titleId;

    String messageFormat;

    /**
     * Written with writeArray, so each argument must be a type that a Parcel can write. It is read
     * back with this class's class loader.
     */
    Object[] messageArgs;

    int negativeButtonId;

    int positiveButtonId;

    public MessageDialogContent() {
    }

    /**
     * Reads in exactly the order that writeToParcel writes. A change on one side must be made on
     * the other, or every later field is read wrong.
     */
    private MessageDialogContent(Parcel in) {
        titleId = in.readInt();
        messageFormat = in.readString();
        messageArgs = in.readArray(MessageDialogContent.class.getClassLoader());
        negativeButtonId = in.readInt();
        positiveButtonId = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleId);
        dest.writeString(messageFormat);
        dest.writeArray(messageArgs);
        dest.writeInt(negativeButtonId);
        dest.writeInt(positiveButtonId);
    }

    public static final Creator<MessageDialogContent> CREATOR = new Creator<MessageDialogContent>() {
        @Override
        public MessageDialogContent createFromParcel(Parcel in) {
            return new MessageDialogContent(in);
        }

        @Override
        public MessageDialogContent[] newArray(int size) {
            return new MessageDialogContent[size];
        }
    };
}
