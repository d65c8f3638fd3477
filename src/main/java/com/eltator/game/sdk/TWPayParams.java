/*
 * Mutable holder for one payment's fields, which the game sets before EltatorPay.pay. EltatorPay
 * stores it as JSON through JsonUtils, and TwWorker parses it back from JSON. getPayInfo renders
 * every field into one line for logging.
 */
package com.eltator.game.sdk;

public class TWPayParams {
	private String orderID;
	/**
	 * Free text; GameActivity puts a JSON object with a notifyUrl here.
	 */
	private String extension;
	private int coinNum;
	/**
	 * A double, so a price of 6 prints as "6.0" in getPayInfo.
	 */
	private double price;
	private String roleId;
	private String roleName;
	private String productName;
	private String productDesc;

	/**
	 * Unset fields print literally, so a fresh object gives "orderID=null price=0.0 coinNum=0
	 * ...".
	 */
	public String getPayInfo() {
		return "orderID=" + orderID + " price=" + price + " coinNum=" + coinNum + " productName=" + productName
				+ " productDesc=" + productDesc + " roleId=" + roleId + " roleName=" + roleName + " extension=" + extension;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
}
