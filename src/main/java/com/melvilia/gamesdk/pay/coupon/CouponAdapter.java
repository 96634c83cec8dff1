/*
 * Draws each row of the coupon selection list from the same list object that the dialog fills from
 * the server. The order amount given at construction decides, per row, whether the coupon is
 * usable. Unusable rows are greyed and lose their check box. Usable rows are orange and show
 * selected or unselected art according to the coupon's selected flag. Rows are recycled, so each
 * branch sets every color, background and visibility that the other branch changes.
 */
package com.melvilia.gamesdk.pay.coupon;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.util.DateUtils;
import com.melvilia.gamesdk.core.util.NumberUtils;
import com.melvilia.gamesdk.core.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced by the constructor's list, which is kept by reference, so items the caller adds
	 * later appear after notifyDataSetChanged.
	 */
	private List<Coupon> coupons = new ArrayList<Coupon>();
	/**
	 * Order amount, in the same units as miniRecharge * 100 in the usability test.
	 */
	private long amount = 0;

	public CouponAdapter(Context context, List<Coupon> coupons, long amount) {
		this.context = context;
		this.coupons = coupons;
		this.amount = amount;
	}

	public Coupon getCoupon(int position) {
		return coupons.get(position);
	}
	
	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return getCoupon(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when there is no recycled view to reuse; the child views are still looked
		// up by resource name on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getLayoutRes(context, "dy_coupon_list_item"), parent, false);
		}
		
		TextView moneyView = (TextView) convertView.findViewById(ResourceHelper.getIdRes(context, "money_tv"));
		TextView titleView = (TextView) convertView.findViewById(ResourceHelper.getIdRes(context, "title_tv"));
		TextView couponNameView = (TextView) convertView.findViewById(ResourceHelper.getIdRes(context, "coupon_name_tv"));
		TextView dateView = (TextView) convertView.findViewById(ResourceHelper.getIdRes(context, "date_tv"));
		TextView discountView = (TextView) convertView.findViewById(ResourceHelper.getIdRes(context, "full_discount_tv"));
		TextView overlayView = (TextView) convertView.findViewById(ResourceHelper.getIdRes(context, "overlay_tv"));
		ImageView bgImage = (ImageView) convertView.findViewById(ResourceHelper.getIdRes(context, "coupon_bg_iv"));
		ImageView rightImage = (ImageView) convertView.findViewById(ResourceHelper.getIdRes(context, "check_box_iv"));
		
		Coupon coupon = coupons.get(position);
		
		String money = "￥" + coupon.getBalance();
		Spannable ssb = new SpannableString(money);
		// The span covers only index 0, the ￥ sign, and shrinks it to 10dp while the balance keeps
		// the layout's text size.
		ssb.setSpan(new AbsoluteSizeSpan(10, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		moneyView.setText(ssb);
		
		titleView.setText(coupon.getName());
		// The end time is multiplied by 1000, turning seconds into milliseconds before formatting.
		String date = DateUtils.formatDateTime(coupon.getEndTime() * 1000);
		dateView.setText(date);

		double miniRecharge = NumberUtils.parseDouble(coupon.getMiniRecharge());
		// A zero or negative minimum means there is no threshold. Otherwise the row reads 满6元减5
		// for miniRecharge "6" and balance "5".
		if(miniRecharge <= 0) {
			discountView.setText("无充值限制");
		} else {
			String discount = String.format("满%s元减%s", coupon.getMiniRecharge(), coupon.getBalance());
			discountView.setText(discount);
		}
		
		if(coupon.getOverlay() == 1) {
			overlayView.setText("可叠加");
		} else {
			overlayView.setText("不可叠加");
		}

		// Example: amount 500 with miniRecharge "6" gives 500 < 600, so the row is disabled; with
		// miniRecharge "0", any amount of 0 or more passes. CouponDialog's click handler applies
		// the same test, so disabled rows cannot be selected.
		if(amount < miniRecharge * 100) {
			// 金额不够，不可用
			bgImage.setImageResource(ResourceHelper.getDrawableRes(context, "dy_sdk_coupon_disable"));
			rightImage.setVisibility(View.GONE);
			moneyView.setTextColor(Color.parseColor("#9d9d9d"));
			couponNameView.setTextColor(Color.parseColor("#9d9d9d"));
			titleView.setTextColor(Color.parseColor("#9d9d9d"));
			dateView.setTextColor(Color.parseColor("#9d9d9d"));
			discountView.setTextColor(Color.parseColor("#9d9d9d"));
			overlayView.setTextColor(Color.parseColor("#9d9d9d"));
			discountView.setBackgroundResource(ResourceHelper.getDrawableRes(context, "dy_sdk_9d9d9d_2_border"));
			overlayView.setBackgroundResource(ResourceHelper.getDrawableRes(context, "dy_sdk_9d9d9d_2_border"));
		} else {
			moneyView.setTextColor(Color.parseColor("#FF9600"));
			couponNameView.setTextColor(Color.parseColor("#FF9600"));
			titleView.setTextColor(Color.parseColor("#FF9600"));
			dateView.setTextColor(Color.parseColor("#FF9600"));
			discountView.setTextColor(Color.parseColor("#FF9600"));
			overlayView.setTextColor(Color.parseColor("#FF9600"));
			discountView.setBackgroundResource(ResourceHelper.getDrawableRes(context, "dy_sdk_yellow_c_2"));
			overlayView.setBackgroundResource(ResourceHelper.getDrawableRes(context, "dy_sdk_yellow_c_2"));
			// This must be reset to visible because a recycled view may come from a disabled row
			// that hid it.
			rightImage.setVisibility(View.VISIBLE);
			
			if(coupon.isSelected()) {
				bgImage.setImageResource(ResourceHelper.getDrawableRes(context, "dy_sdk_coupon_sel"));
				rightImage.setImageResource(ResourceHelper.getDrawableRes(context, "dy_sdk_pay_check_sel"));
			} else {
				bgImage.setImageResource(ResourceHelper.getDrawableRes(context, "dy_sdk_coupon_no_sel"));
				rightImage.setImageResource(ResourceHelper.getDrawableRes(context, "dy_sdk_pay_check_nor"));
			}
		}
		
		return convertView;
	}
}
