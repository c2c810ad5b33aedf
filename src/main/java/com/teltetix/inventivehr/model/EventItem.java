/*
 * Mutable event record with several pairs of accessors over one field, plus date ordering for
 * sorting. getSubTitle and getSubtitle, getPhotoUrl and getImage, and setItemType and setListType
 * each share one field. Sorting uses only fullDate; the date string is never compared.
 */
package com.teltetix.inventivehr.model;

import java.util.Date;

/**
 * A birthday or holiday from DashboardInfo, stored in Event_Table by EventDao. The server's Id
 * (DashboardFragment setId(String)) is the Event_Id EventDao reads with getEventId; the list type
 * (setListType) is the ITEM_TYPE it reads with getItemType; setId(int) is the table row id.
 * Items sort by date.
 */
public class EventItem implements Comparable<EventItem> {
    private int id;
    private String eventId;
    private String eventType;
    private String title;
    private String subTitle;
    private String description;
    private String photoUrl;
    private String date;
    private Date fullDate;
    private String mobile;
    private int itemType;

    /**
     * The overload is chosen by argument type: setId(7) writes this int id, while setId("7") goes
     * to eventId.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Same effect as setEventId; the String overload never touches the int id.
     */
    public void setId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubtitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getImage() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getFullDate() {
        return fullDate;
    }

    public void setFullDate(Date fullDate) {
        this.fullDate = fullDate;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setListType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int compareTo(EventItem other) {
        // If either fullDate is null the result is 0, so the pair counts as equal rather than
        // throwing.
        if (fullDate == null || other.fullDate == null) {
            return 0;
        }
        // Otherwise the earlier fullDate sorts first; a Date one day before another gives a
        // negative result.
        return fullDate.compareTo(other.fullDate);
    }
}
