/*
 * Red packet record carried between screens as a Parcelable; PacketListFragment reads a list of
 * them from its arguments. The Parcel constructor reads the nine fields in exactly the order
 * writeToParcel writes them, and CREATOR ties the two together.
 */
package com.garlevan.dianlc.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红包
 */
public class ExpInfo implements Parcelable {
    /**
     * Amounts and dates are strings, so they are shown exactly as received, with no number or date
     * parsing here.
     */
    private String amount;
    private String couponId;
    /**
     * The only int field, carried with writeInt and readInt; every other field travels as a
     * string.
     */
    private int status;
    private String couponCode;
    private String expectProfit;
    private String minInvestAmount;
    private String validFrom;
    private String validThru;
    private String description;

    public ExpInfo() {
    }

    /**
     * Reads fields back in write order. Moving one read or write without the other shifts every
     * later value into the wrong field.
     */
    private ExpInfo(Parcel in) {
        amount = in.readString();
        couponId = in.readString();
        status = in.readInt();
        couponCode = in.readString();
        expectProfit = in.readString();
        minInvestAmount = in.readString();
        validFrom = in.readString();
        validThru = in.readString();
        description = in.readString();
    }

    /**
     * flags are not used. The field order here is the contract that the Parcel constructor
     * follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(couponId);
        dest.writeInt(status);
        dest.writeString(couponCode);
        dest.writeString(expectProfit);
        dest.writeString(minInvestAmount);
        dest.writeString(validFrom);
        dest.writeString(validThru);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Used by Bundle and Intent readers to rebuild ExpInfo objects and arrays of them.
     */
    public static final Creator<ExpInfo> CREATOR = new Creator<ExpInfo>() {
        @Override
        public ExpInfo createFromParcel(Parcel in) {
            return new ExpInfo(in);
        }

        @Override
        public ExpInfo[] newArray(int size) {
            return new ExpInfo[size];
        }
    };

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getExpectProfit() {
        return expectProfit;
    }

    public void setExpectProfit(String expectProfit) {
        this.expectProfit = expectProfit;
    }

    public String getMinInvestAmount() {
        return minInvestAmount;
    }

    public void setMinInvestAmount(String minInvestAmount) {
        this.minInvestAmount = minInvestAmount;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidThru() {
        return validThru;
    }

    public void setValidThru(String validThru) {
        this.validThru = validThru;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
