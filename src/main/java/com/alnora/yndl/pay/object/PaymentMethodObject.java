/*
 * Holds one payment method's display name and icon resource id for a list row.
 */
package com.alnora.yndl.pay.object;

public class PaymentMethodObject
{
	public String name;
	public int icon_resid;
}
