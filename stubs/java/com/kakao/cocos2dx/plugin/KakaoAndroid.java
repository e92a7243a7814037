package com.kakao.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kakao.api.Kakao;
import com.kakao.api.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Kakao cocos2d-x plugin. Kakao's service is not here, so every command is
 * answered with an error through the plugin.
 */
public class KakaoAndroid {

    public static KakaoAndroidInterface plugin = null;

    public static Uri uri = null;

    private static KakaoAndroid _instance = null;

    private Kakao kakao = new Kakao();

    public static KakaoAndroid getInstance() {
        if (_instance == null) {
            _instance = new KakaoAndroid();
        }
        return _instance;
    }

    public Kakao getKakao() {
        return kakao;
    }

    /**
     * Runs a command given as JSON, e.g. { "action" : "login" }.
     * 
     * @throws JSONException
     *             if params is not JSON.
     */
    public void execute(Activity activity, String params) throws JSONException {
        JSONObject command = new JSONObject(params);
        JSONObject message = new JSONObject();
        message.put("error", "Kakao service is not available");

        plugin.sendMessage(command.optString("action"), "onError", message.toString());
    }

    public void resume(Activity activity) {
        Logger.getInstance().i("resume");
    }

    public void activityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.getInstance().i("activityResult(" + requestCode + "," + resultCode + ")");
    }
}
