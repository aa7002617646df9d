/*
 * Plain holder for one investment row: each setter stores its value unchanged and each getter
 * returns it, with no checks or conversion.
 */
package com.garlevan.dianlc.entity;

/**
 * 我的理财：一笔投资
 */
public class MyFinanceInfo {
    private int productId;
    private String productName;
    /**
     * Period and status are ints; their units and codes are not interpreted in this class.
     */
    private int productPeriod;
    private String productRate;
    private int status;
    /**
     * Money and rate values are strings, so the text given to the setter passes through untouched,
     * with no rounding.
     */
    private String sumSettled;
    private String expectedProfit;
    /**
     * The date fields are strings too; no date parsing or ordering happens here.
     */
    private String cashInAt;
    private String productEndAt;
    private String updatedAt;

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductPeriod() {
        return productPeriod;
    }

    public void setProductPeriod(int productPeriod) {
        this.productPeriod = productPeriod;
    }

    public String getProductRate() {
        return productRate;
    }

    public void setProductRate(String productRate) {
        this.productRate = productRate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSumSettled() {
        return sumSettled;
    }

    public void setSumSettled(String sumSettled) {
        this.sumSettled = sumSettled;
    }

    public String getExpectedProfit() {
        return expectedProfit;
    }

    public void setExpectedProfit(String expectedProfit) {
        this.expectedProfit = expectedProfit;
    }

    public String getCashInAt() {
        return cashInAt;
    }

    public void setCashInAt(String cashInAt) {
        this.cashInAt = cashInAt;
    }

    public String getProductEndAt() {
        return productEndAt;
    }

    public void setProductEndAt(String productEndAt) {
        this.productEndAt = productEndAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
