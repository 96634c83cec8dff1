/*
 * Receives the chosen coupon ids and the sum of their balances.
 */
package com.melvilia.gamesdk.pay.coupon;

import java.util.List;

public interface OnCouponSelectedListener {
	void onSelected(List<String> couponIds, double amount);
}
