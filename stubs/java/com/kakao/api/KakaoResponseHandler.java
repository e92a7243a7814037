package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Kakao SDK's response handler.
 */
public abstract class KakaoResponseHandler {

    public KakaoResponseHandler(Context context) {}

    protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
