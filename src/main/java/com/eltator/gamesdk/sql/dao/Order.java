/*
 * Plain bean for one order_info row, as written and read by OrderDbUtils. It carries no row id, so
 * rows are matched by orderId together with isReportFail.
 */
package com.eltator.gamesdk.sql.dao;

/**
 * isReportFail: 0 支付后待查询的订单，1 媒体上报失败的订单
 */
public class Order {
    private String orderId;
    private String payParams;
    private int isReportFail;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayParams() {
        return payParams;
    }

    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }

    public int getIsReportFail() {
        return isReportFail;
    }

    public void setIsReportFail(int isReportFail) {
        this.isReportFail = isReportFail;
    }
}
