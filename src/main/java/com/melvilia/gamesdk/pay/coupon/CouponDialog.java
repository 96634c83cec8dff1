/*
 * Shows the player's coupons in a list dialog, fetched from the server after the dialog is
 * created, for use on the order in payInfo. Ids passed in as selectedIds start out selected. Taps
 * toggle coupons under a stacking rule and ignore coupons whose minimum exceeds the order amount.
 * Confirm reports the chosen ids and their summed balances to OnCouponSelectedListener; when the
 * list is empty, it instead finishes the host activity and opens FloatingPanelActivity. onCreate
 * sets the layout before initViews looks up views, and initViews runs before initAdapter uses
 * listView.
 */
package com.melvilia.gamesdk.pay.coupon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.NumberUtils;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.core.util.ToastUtils;
import com.melvilia.gamesdk.http.ErrorMessages;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.web.FloatingPanelActivity;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.pay.order.PayApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可用优惠券选择对话框
 */
public class CouponDialog extends BaseDialog {
	private DyPayInfo payInfo;
	private ImageView backImage;
	private TextView confirmView;
	private ListView listView;
	private View emptyLayout;

	private CouponAdapter adapter;
	/**
	 * Shared by reference with the adapter; only requestCoupons fills it and only initAdapter
	 * clears it.
	 */
	private List<Coupon> coupons = new ArrayList<Coupon>();
	/**
	 * Ids to mark as selected when the list loads; may be null.
	 */
	private List<String> selectedIds;
	private OnCouponSelectedListener listener;
	
	public CouponDialog(Context context, DyPayInfo payInfo, List<String> selectedIds, OnCouponSelectedListener listener) {
		super(context);
		this.payInfo = payInfo;
		this.selectedIds = selectedIds;
		this.listener = listener;
	}
	
	public static void show(Context context, DyPayInfo payInfo, List<String> selectedIds, OnCouponSelectedListener listener) {
		CouponDialog dialog = new CouponDialog(context, payInfo, selectedIds, listener);
		DialogUtils.showDialog(context, dialog);
	}
	
	private void initViews() {
		backImage = this.findViewByName("back_iv");
		listView = this.findViewByName("list_view");
		emptyLayout = this.findViewByName("empty_layout");
		confirmView = this.findViewByName("confirm_tv");
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// coupons stays empty until a non-empty response arrives, so a tap before loading
				// finishes or after a failed load takes the else branch.
				if(coupons.size() > 0) {
					List<String> selectedIds = new ArrayList<String>();
					double amount = 0;
					for(int i=0; i< coupons.size(); i++) {
						Coupon coupon = coupons.get(i);
						if(coupon.isSelected()) {
							selectedIds.add(coupon.getId());
							// Example: selected balances "5" and "3" give an amount of 8.0; with
							// nothing selected, the listener gets an empty list and 0.
							amount += NumberUtils.parseDouble(coupon.getBalance());
						}
					}
					if(listener != null) {
						listener.onSelected(selectedIds, amount);
					}
					dismiss();
				} else {
					// The host is finished only when it is an Activity; the panel is then started
					// with 1 from the dialog's own context.
					if(getHostContext() instanceof Activity) {
						((Activity)getHostContext()).finish();
					}
					FloatingPanelActivity.start(getContext(), 1);
					dismiss();
				}
			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Coupon coupon = coupons.get(position);
				double miniRecharge = NumberUtils.parseDouble(coupon.getMiniRecharge());
				// This is the same test the adapter uses to grey out a row, so a tap on a disabled
				// coupon changes nothing.
				if(payInfo.getAmount() < miniRecharge * 100) {
					return;
				}
				
				// The tapped coupon toggles. Another coupon keeps its selection only if it is
				// selected and both it and the tapped coupon have overlay 1; otherwise it is
				// cleared. Example: with stackable A selected, tapping stackable B leaves A and B
				// selected, and tapping non-stackable C then clears both and selects C.
				for(int i=0; i< coupons.size(); i++) {
					Coupon other = coupons.get(i);
					if(position == i) {
						other.setSelected(!other.isSelected());
					} else if(other.getOverlay() == 1 && 
							other.isSelected() &&
							coupon.getOverlay() == other.getOverlay()) {
						// 是否可叠加，1是可叠加
					} else {
						other.setSelected(false);
					}
				}
				// Redraws the rows so the selection art follows the updated flags.
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void initAdapter() {
		coupons.clear();
		// The adapter gets this same coupons list, so later additions only need
		// notifyDataSetChanged.
		adapter = new CouponAdapter(this.getContext(), coupons, payInfo.getAmount());
		listView.setAdapter(adapter);
		Handler handler = new Handler();
		// The request starts 150 ms later, on the looper of the thread running onCreate.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestCoupons();
			}
		}, 150);
	}
	
	private void requestCoupons() {
		// The loading dialog is dismissed first in both onSuccess and onError.
		LoadingDialogHelper.show(getContext());
		PayApi payApi = new PayApi();
		payApi.getCoupons(new ResponseCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LoadingDialogHelper.dismiss();
				if(JsonUtils.isSuccess(result)) {
					JSONObject resultJson = JsonUtils.parseObject(result);
					JSONArray dataArray = resultJson.optJSONArray("data");
					if(dataArray != null && dataArray.length() > 0) {
						for(int i=0; i< dataArray.length(); i++) {
							JSONObject coupon = dataArray.optJSONObject(i);
							Coupon couponEntity = new Coupon();
							couponEntity.setId(coupon.optString("id"));
							couponEntity.setName(coupon.optString("name"));
							couponEntity.setAmount(coupon.optDouble("amount"));
							couponEntity.setBalance(coupon.optString("balance"));
							couponEntity.setStartTime(coupon.optLong("start_time"));
							couponEntity.setEndTime(coupon.optLong("end_time"));
							couponEntity.setMiniRecharge(coupon.optString("mini_recharge"));
							couponEntity.setOverlay(coupon.optInt("overlay"));
							couponEntity.setSplit(coupon.optInt("split"));
							couponEntity.setStatus(coupon.optInt("status"));
							couponEntity.setRestTime(coupon.optInt("rest_time"));
							
							// Restores the caller's earlier selections, matched by id.
							if(selectedIds != null && selectedIds.contains(couponEntity.getId())) {
								couponEntity.setSelected(true);
							}
							
							coupons.add(couponEntity);
						}
						adapter.notifyDataSetChanged();
						emptyLayout.setVisibility(View.GONE);
						confirmView.setText("确定");
					} else {
						// An empty data array, an unsuccessful response and a network error all
						// switch confirm to the get-coupons action.
						emptyLayout.setVisibility(View.VISIBLE);
						confirmView.setText("去领券");
					}
				} else {
					ToastUtils.showToast(JsonUtils.getErrorText(result));
					emptyLayout.setVisibility(View.VISIBLE);
					confirmView.setText("去领券");
				}
			}

			@Override
			public void onError(Throwable t, boolean isOnCallback) {
				LoadingDialogHelper.dismiss();
				ToastUtils.showToast(ErrorMessages.getErrorText(t));
				emptyLayout.setVisibility(View.VISIBLE);
				confirmView.setText("去领券");
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutRes(getContext(), "dy_coupon_list_layout"));
		initViews();
		initAdapter();
	}
}
