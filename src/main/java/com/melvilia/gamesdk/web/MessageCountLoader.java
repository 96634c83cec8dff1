/*
 * Fetches the counts behind the red dot for the current game and user, adds them up and reports
 * the sum to a listener. The five counters in the response data are summed. A non-success response
 * or a request error reports 0, and a null listener is skipped.
 */
package com.melvilia.gamesdk.web;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.http.HttpRequest;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.core.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 加载红点数量
 */
public class MessageCountLoader {
    public void loadMessageCounts(final RedDotListener redDotListener) {
        Map<String, String> map = new HashMap<>();
        map.put("game_id", UserSession.getInstance().getGameId());
        map.put("userkey", UserSession.getInstance().getUserId());
        HttpRequest.post(map, "member/get_statistic_nums", new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // optInt gives 0 for missing keys. For example, data with gift 2, notice 1 and
                // message 3, and the other two keys absent, sums to 6.
                int count = 0;
                if (JsonUtils.isSuccess(response)) {
                    JSONObject data = JsonUtils.parseData(response);
                    int gift_pack_nums = data.optInt("gift_pack_nums");   // 礼包
                    int content_nums = data.optInt("content_nums");
                    int notice_nums = data.optInt("notice_nums");   // 公告
                    int message_nums = data.optInt("message_nums"); // 通知
                    int gameZoneNums = data.optInt("game_zone_nums");// 游戏空间
                    count = gift_pack_nums + content_nums + notice_nums + message_nums + gameZoneNums;
                }
                if (redDotListener != null) {
                    redDotListener.onCountLoaded(count);
                }
            }

            @Override
            public void onError(Throwable err, boolean isOnCallBack) {
                // Errors report 0 rather than keeping an old value, so the red dot clears when the
                // request fails.
                if (redDotListener != null) {
                    redDotListener.onCountLoaded(0);
                }
            }
        });
    }

    public interface RedDotListener {
        void onCountLoaded(int count);
    }
}
