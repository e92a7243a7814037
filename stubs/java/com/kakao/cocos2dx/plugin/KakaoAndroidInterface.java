package com.kakao.cocos2dx.plugin;

/**
 * Stand-in for the Kakao cocos2d-x plugin's interface, as RunTheLand implements it.
 */
public interface KakaoAndroidInterface {

    public void sendMessage(String type, String operator, String message);

    public void kakaoCocos2dxExtension(String params);
}
