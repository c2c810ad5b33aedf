/*
 * Carries one notification through the app and across Parcel boundaries. The no-argument
 * constructor plus the setters builds it from the server list. writeToParcel and the Parcel
 * constructor move it between components, and Android rebuilds it through CREATOR. Several getters
 * use names other than their setters and some fields have setters only, yet all eleven fields
 * still travel in the parcel.
 */
package com.teltetix.inventivehr.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of NotificationDashboard's NotificationList. Parcelable, since NotificationFragment
 * keeps the list in its arguments. The adapter reads ID as getNotificationId, SourceModule as
 * getType, NotificationDate as getDate and IsRead as getReadStatus.
 */
public class NotificationItem implements Parcelable {
    private String userId;
    private String flag;
    private String id;
    private String sourceModule;
    private String title;
    private String message;
    private String notificationDate;
    private String isRead;
    private String senderId;
    private String sourceRequestId;
    private String senderName;

    public NotificationItem() {
    }

    /**
     * Reads the eleven strings in exactly the order writeToParcel wrote them. A Parcel carries no
     * field names, so swapping or adding a field on one side without the other shifts every later
     * value into the wrong field.
     */
    protected NotificationItem(Parcel in) {
        userId = in.readString();
        flag = in.readString();
        id = in.readString();
        sourceModule = in.readString();
        title = in.readString();
        message = in.readString();
        notificationDate = in.readString();
        isRead = in.readString();
        senderId = in.readString();
        sourceRequestId = in.readString();
        senderName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the order the Parcel constructor reads them back, so the two lists
        // must stay in step.
        dest.writeString(userId);
        dest.writeString(flag);
        dest.writeString(id);
        dest.writeString(sourceModule);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(notificationDate);
        dest.writeString(isRead);
        dest.writeString(senderId);
        dest.writeString(sourceRequestId);
        dest.writeString(senderName);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field carries a file descriptor, so no special marshalling flag is
        // reported.
        return 0;
    }

    /**
     * Android's Parcelable contract looks up this public static CREATOR field by name to rebuild
     * single items and arrays.
     */
    public static final Creator<NotificationItem> CREATOR = new Creator<NotificationItem>() {
        @Override
        public NotificationItem createFromParcel(Parcel in) {
            return new NotificationItem(in);
        }

        @Override
        public NotificationItem[] newArray(int size) {
            // Allocates an array of nulls of the given size; the framework fills the slots.
            return new NotificationItem[size];
        }
    };

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getNotificationId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return sourceModule;
    }

    public void setSourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getReadStatus() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSourceRequestId(String sourceRequestId) {
        this.sourceRequestId = sourceRequestId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
