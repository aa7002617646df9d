/*
 * Plain holder for one product's fields; setters store values unchanged and getters return them.
 * Most values are strings and period and progress are ints. Only the two minimum amounts are
 * doubles, so they are the only fields ready for arithmetic.
 */
package com.garlevan.dianlc.entity;

/**
 * 产品
 */
public class Product {
    private String prodCodeId;
    private String name;
    private String companyName;
    private String expectYearReturn;
    private int period;
    /**
     * Stored as given, with no range check in this class.
     */
    private int progress;
    /**
     * The raised and available amounts and the investor count are strings, passed through without
     * parsing.
     */
    private String maxRaisedAmount;
    private String availableAmount;
    private String investCount;
    /**
     * minApplyAmount and minAddAmount are doubles, so comparisons with them follow binary floating
     * point; e.g. 0.1 + 0.2 is not exactly 0.3.
     */
    private double minApplyAmount;
    private double minAddAmount;
    private String productSecurity;

    public String getProdCodeId() {
        return prodCodeId;
    }

    public void setProdCodeId(String prodCodeId) {
        this.prodCodeId = prodCodeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getExpectYearReturn() {
        return expectYearReturn;
    }

    public void setExpectYearReturn(String expectYearReturn) {
        this.expectYearReturn = expectYearReturn;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getMaxRaisedAmount() {
        return maxRaisedAmount;
    }

    public void setMaxRaisedAmount(String maxRaisedAmount) {
        this.maxRaisedAmount = maxRaisedAmount;
    }

    public String getAvailableAmount() {
        return availableAmount;
    }

    public void setAvailableAmount(String availableAmount) {
        this.availableAmount = availableAmount;
    }

    public String getInvestCount() {
        return investCount;
    }

    public void setInvestCount(String investCount) {
        this.investCount = investCount;
    }

    public double getMinApplyAmount() {
        return minApplyAmount;
    }

    public void setMinApplyAmount(double minApplyAmount) {
        this.minApplyAmount = minApplyAmount;
    }

    public double getMinAddAmount() {
        return minAddAmount;
    }

    public void setMinAddAmount(double minAddAmount) {
        this.minAddAmount = minAddAmount;
    }

    public void setProductSecurity(String productSecurity) {
        this.productSecurity = productSecurity;
    }
}
