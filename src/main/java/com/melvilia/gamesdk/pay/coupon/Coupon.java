/*
 * Holds one coupon as parsed from the server's coupon list, plus a local selected flag that the
 * dialog toggles and the adapter reads to draw the row.
 */
package com.melvilia.gamesdk.pay.coupon;

public class Coupon {
	private String id;
	private String name;
	private double amount;
	/**
	 * Kept as text; it is displayed as is and summed with NumberUtils.parseDouble when coupons are
	 * confirmed.
	 */
	private String balance;
	private long startTime;
	/**
	 * Multiplied by 1000 by the adapter before formatting, so it is read as seconds.
	 */
	private long endTime;
	/**
	 * Minimum recharge; callers multiply it by 100 before comparing it with the order amount, so
	 * "6" means 600 in that amount's units.
	 */
	private String miniRecharge;
	/**
	 * A value of 1 marks a coupon that may be combined with other coupons of value 1.
	 */
	private int overlay;
	private int split;
	private int status;
	private int restTime;
	
	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getMiniRecharge() {
		return miniRecharge;
	}

	public void setMiniRecharge(String miniRecharge) {
		this.miniRecharge = miniRecharge;
	}

	public int getOverlay() {
		return overlay;
	}

	public void setOverlay(int overlay) {
		this.overlay = overlay;
	}

	public void setSplit(int split) {
		this.split = split;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRestTime(int restTime) {
		this.restTime = restTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
