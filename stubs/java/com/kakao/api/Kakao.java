package com.kakao.api;

import org.json.JSONObject;

/**
 * Stand-in for the Kakao SDK's service: it keeps the push token it is given.
 */
public class Kakao {

    private String pushToken = null;

    public void registerPushToken(String token, KakaoResponseHandler handler) {
        this.pushToken = token;
        handler.onComplete(200, 0, new JSONObject());
    }

    public String getPushToken() {
        return pushToken;
    }
}
