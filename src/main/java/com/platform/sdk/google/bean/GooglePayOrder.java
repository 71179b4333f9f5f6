/*
 * Plain mutable holder for one Google payment order's fields, all kept as strings; each getter
 * returns the value its setter last stored, and every field stays null until set, since the class
 * does no validation or conversion.
 */
package com.platform.sdk.google.bean;

public class GooglePayOrder {

	/**
	 * The amount is a string, so any numeric parsing or range check happens outside this class.
	 */
	private String amount;// 支付金额
	private String ext;// 订单的原单号
	private String groupid;
	private String pl;// 平台方式
	private String productId;// 谷歌产品id
	/**
	 * The setter stores any string, so nothing here limits it to inapp or subs.
	 */
	private String productType;// 支付方式 inapp 和 subs
	private String sign;// 签名
	private String token;// 通过Google支付流程购买商品后获得的token

	public String getAmount() {
		return amount;
	}

	public String getExt() {
		return ext;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getPl() {
		return pl;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	public String getSign() {
		return sign;
	}

	public String getToken() {
		return token;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setPl(String pl) {
		this.pl = pl;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
