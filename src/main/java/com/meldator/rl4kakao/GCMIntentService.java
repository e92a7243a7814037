/*
 * Turns incoming push messages into status-bar notifications and passes new push registration IDs
 * on to the Kakao push server. The base class calls onRegistered with a new ID, and
 * registerKakaoPush sends it to Kakao, flagging it as registered on the server only on success.
 * onMessage checks the stored push setting and, when it is on, builds the notification through
 * sendNotification. Push_On is shared with RunTheLand.setPush, which writes the same
 * "pref"/"PUSH_ON" setting that this class reads.
 */
package com.meldator.rl4kakao;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.cocos2dx.plugin.KakaoAndroid;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Reloaded from preferences on every message, so the stored setting wins over any value
	 * assigned elsewhere.
	 */
	public static boolean Push_On;
    
	public static final int NOTIFICATION_ID = 1;
	
    public GCMIntentService(){
        // A fixed identifier string is handed to the base class constructor.
        super("fluted-gantry-648");
    }

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.e("onMessage", String.valueOf(intent.getExtras().getString("msg")));
		
		SharedPreferences mPrefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
		// Defaults to true, so notifications show until the user has turned push off.
		Push_On = mPrefs.getBoolean("PUSH_ON", true);
		
		if (Push_On)
		{
  			Bundle extras = intent.getExtras();
  			sendNotification(extras);
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.e("REG ID", "GCM INTENT SERVICE ERROR");
	}

	@Override
	protected void onError(Context context, String regId) {
		Log.e("REG ID", "GCM INTENT SERVICE ERROR");
	}

	
	@Override
	protected void onRegistered(Context context, final String regId) {
		Log.e("REG ID", regId);
						
		registerKakaoPush(context, regId);
	}
	
	void registerKakaoPush(final Context context, final String regId) 
	{
		// An empty ID means there is no registration yet, so nothing is sent.
		if(!regId.equalsIgnoreCase(""))
		{
			final Kakao kakao = KakaoAndroid.getInstance().getKakao();
			
			try 
			{
				kakao.registerPushToken(regId,
					    new KakaoResponseHandler(context) {

					    @Override
					    protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
					    // The device is flagged as registered only when Kakao reports status 0 and
					    // its stored token matches this ID; an error leaves the flag false, so
					    // RunTheLand.registerGcm sends the ID again later.
					    if (kakaoStatus == 0 &&
					    regId.equals(kakao.getPushToken()))
					    {
								GCMRegistrar.setRegisteredOnServer(context, true);
					    }
					}

					@Override
					protected void onError(int httpStatus,int kakaoStatus, JSONObject result) {}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void notifyAllListeners(final boolean registerd)
	{
	}
	
	private void sendNotification(Bundle extras) {
		String msg = getStringFromBundle(extras.getString("msg"));
		String ticker = getStringFromBundle(extras.getString("ticker"));
		String title = getStringFromBundle(extras.getString("title"));
		
		// The id serves as both the PendingIntent request code and the notification ID, so a push
		// that reuses an id replaces the earlier notification; a missing id gives 0, and a
		// non-numeric id or color makes Integer.parseInt throw.
		int id = getIntegerFromBundle(extras.getString("id"));
		int color = getIntegerFromBundle(extras.getString("color"));
		NotificationManager mNotificationManager = (NotificationManager) 
				this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notifyIntent =  new Intent(this, RunTheLand.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT );
		
		// Empty fields fall back: with only msg "Hi", the title is the app name and the ticker is
		// "Hi".
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.icon)
		        .setContentTitle(title.isEmpty() ? getApplicationContext().getString(R.string.app_name) : title)
		        .setTicker(ticker.isEmpty() ? msg : ticker)
		        .setContentText(msg)
		        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
		        .setAutoCancel(true)
		        .setOnlyAlertOnce(false);
		
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(id, mBuilder.build());
	}
	
	private String getStringFromBundle(String str)
	{
		return str == null ? "" : str;
	}
	
	private int getIntegerFromBundle(String str)
	{
		return str == null ? 0 : Integer.parseInt(str);
	}
	
	private boolean getBooleanFromBundle(String str)
	{
		return !str.equals("false");
	}
}
