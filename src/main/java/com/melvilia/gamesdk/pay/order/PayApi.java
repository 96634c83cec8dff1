/*
 * Wraps the payment server endpoints. Each method builds a fresh string parameter map and passes
 * it with an endpoint path to HttpRequest.post, which reports through the caller's
 * ResponseCallback. Five of the six methods send the user id from UserSession, and four of those
 * also send the game id. queryPayState sends only the order number.
 */
package com.melvilia.gamesdk.pay.order;

import com.melvilia.gamesdk.core.util.CommonUtils;
import com.melvilia.gamesdk.core.util.MoneyFormatter;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.http.HttpRequest;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.PAY_TYPE;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 支付相关接口
 */
public final class PayApi {
	/**
	 * 获取最优优惠券
	 * @param amount
	 * @param responseCallback
	 */
	public void getOptimalCoupon(long amount, ResponseCallback<String> responseCallback) {
		Map<String, String> params = new HashMap<String, String>();
		// The amount goes through MoneyFormatter here, whereas verifyRealName sends the raw number
		// as text.
		params.put("order_amount", MoneyFormatter.formatMoney(amount));
		params.put("userKey", UserSession.getInstance().getUserId());
		params.put("game_id", UserSession.getInstance().getGameId());
		HttpRequest.post(params, "member/pay_coupon_optimal", responseCallback);
	}

	/**
	 * 获取所有可用优惠券
	 * @param responseCallback
	 */
	public void getCoupons(ResponseCallback<String> responseCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userKey", UserSession.getInstance().getUserId());
		params.put("game_id", UserSession.getInstance().getGameId());
		HttpRequest.post(params, "member/pay_coupons", responseCallback);
	}

	/**
	 * 下订单
	 * @param payType
	 * @param payInfo
	 * @param couponIds
	 * @param responseCallback
	 */
	public void placeOrder(PAY_TYPE payType, DyPayInfo payInfo, List<String> couponIds, ResponseCallback<String> responseCallback) {
		// makersId comes from CommonUtils.getAppId rather than from UserSession.
		String makersId = CommonUtils.getAppId();

		Map<String, String> params = new HashMap<String, String>();
		params.put("makersId", makersId);
		params.put("payType", payType.toString());
		params.put("userKey", UserSession.getInstance().getUserId());
		// cashFee is the raw amount from payInfo, unformatted, so 600 is sent as "600".
		params.put("cashFee", payInfo.getAmount() + "");
		params.put("gameOrderId", payInfo.getGameOrderId());
		params.put("roleId", payInfo.getRoleId());
		params.put("roleName", payInfo.getRoleName());
		params.put("productId", payInfo.getProductId());
		params.put("productIntro", payInfo.getProductIntroWithAppName());
		params.put("turn", payInfo.getTurn()+"");
		params.put("zoneId", payInfo.getZoneId());
		params.put("zoneName", payInfo.getZoneName());
		params.put("vip", payInfo.getVip() + "");
		params.put("roleLevel", payInfo.getRoleLevel() + "");
		params.put("power", payInfo.getPower() + "");

		// coupon_ids is omitted for a null or empty list; otherwise it is a JSON array string such
		// as ["a","b"].
		if(couponIds != null && couponIds.size() > 0) {
			params.put("coupon_ids", new JSONArray(couponIds).toString());
		}

		// Added last, so any extra key with the same name as one set above replaces it.
		params.putAll(payInfo.getExtralMap());

		HttpRequest.post(params, "order/place", responseCallback);
	}

	/**
	 * 获取订单状态
	 * @param orderId
	 * @param responseCallback
	 */
	public void queryPayState(String orderId, ResponseCallback<String> responseCallback) {
		Map<String, String> params = new HashMap<String, String>();
		// Only the order number is sent, with no user key or game id.
		params.put("orderNum", orderId);
		HttpRequest.post(params, "order/paystate", responseCallback);
	}

	/**
	 * 验证实名制信息
	 * @param amount
	 * @param responseCallback
	 */
	public void verifyRealName(long amount, ResponseCallback<String> responseCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userKey", UserSession.getInstance().getUserId());
		params.put("game_id", UserSession.getInstance().getGameId());
		params.put("order_amount", amount + "");
		HttpRequest.post(params, "order/real_verify", responseCallback);
	}

	/**
	 * 获取支付方式
	 * @param responseCallback
	 */
	public void getPayTypes(ResponseCallback<String> responseCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userKey", UserSession.getInstance().getUserId());
		params.put("game_id", UserSession.getInstance().getGameId());
		HttpRequest.post(params, "member/pay_type", responseCallback);
	}
}
