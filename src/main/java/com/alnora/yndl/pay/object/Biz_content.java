package com.alnora.yndl.pay.object;

/**
 * The biz_content JSON of an Alipay order string (read with Gson: field names = JSON keys), plus the
 * order string, product name and period the group purchase screen keeps with each product.
 */
public class Biz_content {

	private String body;
	private String total_amount;
	private String total_amount_label;

	public transient String orderString;
	public transient String productName;
	public transient int period;

	public String getBody() {
		return body;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	/** The price text to show instead of total_amount; "" when the order has none. */
	public String getTotal_amount_label() {
		return total_amount_label == null ? "" : total_amount_label;
	}

}
