/*
 * Holds the logged-in account's credentials, shop and bank details and latest news timestamps as
 * plain public fields, which Workspace fills on login or registration.
 */
package com.dranefen.kaidianbao.preference;

import com.dranefen.kaidianbao.model.Model;

public class UserSession extends Model {
	private static final long serialVersionUID = 1L;

	public String phoneNumber;
	public String password;
	public String checkoutcode;
	public String accountid;
	public String weixinCode;
	public String shopName;
	public String shopAddress;
	public String shopTel;
	public String shopPhoto;
	public String shopCount;
	public String bankName;
	public String bankCard;
	public String userName;
	public String bankMessage;
	public long updatetime;
	public long ordertime;
	public long paymenttime;
	public long shipmenttime;

	/**
	 * Sets every text field to an empty string and every time to 0, so a new session has no null
	 * fields before Workspace copies server values in.
	 */
	public UserSession() {
		this.phoneNumber = "";
		this.password = "";
		this.checkoutcode = "";
		this.accountid = "";
		this.weixinCode = "";
		this.shopName = "";
		this.shopAddress = "";
		this.shopTel = "";
		this.shopPhoto = "";
		this.shopCount = "";
		this.bankName = "";
		this.bankCard = "";
		this.userName = "";
		this.bankMessage = "";
		this.updatetime = 0;
		this.ordertime = 0;
		this.paymenttime = 0;
		this.shipmenttime = 0;
	}

}
