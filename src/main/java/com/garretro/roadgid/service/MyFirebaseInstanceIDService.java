/*
 * Obtains the FCM registration token, saves it in preferences and reports it to the push server on
 * a background thread. If no push id is stored yet, registTokenThread registers a new user and
 * saves the id from the reply; otherwise updateTokenThread sends the stored id with the token.
 * Both requests carry firmware model and version taken from the stored device version string, a
 * language code, a nonce, a timestamp and a SHA-1 signature over the keys and these values. A
 * failed token fetch is retried after a long delay, up to three attempts in all.
 */
package com.garretro.roadgid.service;

import com.alibaba.fastjson.JSONObject;
import com.garretro.roadgid.activity.DeviceFWUpdate;
import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.StringUtil;
import com.garretro.roadgid.util.Utils;
import com.exception.CrashApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.MessageDigest;
import java.util.HashMap;

public class MyFirebaseInstanceIDService {

    /**
     * Shared by all attempts and never reset: 3 drops to 2 and retries, 2 to 1 and retries, 1 to 0
     * and stops, so there are at most three fetches.
     */
    static int getTokenCount = 3; //fcm获取token3次

    public static void onTokenRefresh() {
        // The token arrives asynchronously; the listener runs when the Task completes.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            LuLog.e("IDService", "Fetching FCM registration token failed:"+task.getException());

                            getTokenCount--;
                            if(getTokenCount > 0){//延时后重新请求
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // 20*100000 ms is 2,000,000 ms, about 33 minutes;
                                            // sleeping on a new thread keeps the listener's thread
                                            // free.
                                            Thread.sleep(20*100000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Starts a fresh fetch that uses the decremented shared
                                        // counter.
                                        onTokenRefresh();
                                    }
                                }).start();
                            }
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        LuLog.d("IDService", "Refreshed token: " + token);
                        // Saved before the server call, so the token is kept even if reporting it
                        // fails.
                        Utils.setValueToPrefrence(CrashApplication.g_application, Utils.pushTokenPrefence, token);

                        sendRegistrationToServer(token);
                    }
                });

    }

    private static void sendRegistrationToServer(String token) {
        LuLog.i("IDService", "token:"+token);
        String lastId = Utils.getValueFromPrefrence(CrashApplication.g_application,Utils.pushIdPrefence);
        // A null or empty stored id means this device has not registered yet.
        if(lastId== null || "".equals(lastId)){ //用户注册
            LuLog.d("IDService","新用户注册");
            new Thread(new registTokenThread(token)).start();
        }else{ //若在本地已经存在用户ID，修改用户信息
            new Thread(new updateTokenThread(lastId,token)).start();
        }

    }

    //更新token或者语言
    static class updateTokenThread implements Runnable{
        private String id;
        private String token;

        public updateTokenThread(String id, String token) {
            this.id = id;
            this.token = token;
        }

        @Override
        public void run() {
            String curDeviceVersion = Utils.getValueFromPrefrence(CrashApplication.g_application, Utils.curDeviceVersionPrefence);
            // The version string must hold at least one underscore; a value such as "A" splits
            // into one part and nothing is sent.
            if (curDeviceVersion.split("_").length < 2) {
                return;
            }
            String urlPath = DeviceFWUpdate.pushServerUrl+"push/api/appUserUpdate";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id",id);
            params.put("pushToken", token);
            if(StringUtil.isNotEmpty(curDeviceVersion)){
                // Only the first two parts are used: "M1_V2_3" gives model "M1" and version "V2".
                String firmWareModel = curDeviceVersion.split("_")[0];
                String firmWareVersion = curDeviceVersion.split("_")[1];
                params.put("firmWareModel", DeviceFWUpdate.encodeUrl(firmWareModel));
                params.put("firmWareVersion", DeviceFWUpdate.encodeUrl(firmWareVersion));
            }
            String localLanguage = CrashApplication.g_application.getResources().getConfiguration().locale.getLanguage();
            // Matches the end of the language code: zh maps to 1, ru to 3, vi to 4, anything else
            // to 2.
            if (localLanguage.endsWith("zh")) {
                params.put("sysLanguage", "1");
            } else if (localLanguage.endsWith("ru")) {
                params.put("sysLanguage", "3");
            } else if (localLanguage.endsWith("vi")) {
                params.put("sysLanguage", "4");
            } else {
                params.put("sysLanguage", "2");
            }

            // nonce is in milliseconds and cur_time in seconds, taken from two separate clock
            // reads.
            String nonce = String.valueOf(System.currentTimeMillis());
            String curTimeStr = String.valueOf(System.currentTimeMillis() / 1000);
            String apiKey = "YOUR_API_KEY";
            String secretKey = "YOUR_SECRET_KEY";

            // The signature input is the plain concatenation apiKey + nonce + cur_time +
            // secretKey; only the key, nonce, time and resulting sign go into the request.
            String original = apiKey + nonce + curTimeStr + secretKey;
            String sign = "";
            try {
                MessageDigest md1 = MessageDigest.getInstance("SHA-1");
                byte[] sha1= md1.digest(original.getBytes("UTF-8"));
                StringBuilder sb1 = new StringBuilder();
                for (byte b : sha1) {
                    // Each byte becomes two lowercase hex digits, so the 20-byte SHA-1 digest
                    // gives a 40-character sign.
                    sb1.append(String.format("%02x", b & 0xff));
                }
                sign = sb1.toString().toLowerCase();
            } catch (Exception e) {
                // On failure sign stays empty and the request is still sent.
                e.printStackTrace();
            }
            params.put("api_key", apiKey);
            params.put("nonce", nonce);
            params.put("cur_time", curTimeStr);
            params.put("sign", sign);

            // An empty result is treated as no reply and leaves preferences unchanged.
            String submitPostData = HttpUtils.submitPostData(urlPath, params, "UTF-8");
            LuLog.d("IDService","updateTokenThread:"+submitPostData);
            if(StringUtil.isNotEmpty(submitPostData)){
                JSONObject jsonObject = JSONObject.parseObject(submitPostData);
                // retCode 0 counts as success, and the same id is stored again.
                if((int)jsonObject.get("retCode") == 0){
                    Utils.setValueToPrefrence(CrashApplication.g_application, Utils.pushIdPrefence,id);
                }
            }

        }
    }

    //用户注册
    static class registTokenThread implements Runnable{
        private String token;

        public registTokenThread(String token) {
            this.token = token;
        }

        @Override
        public void run() {
            String curDeviceVersion = Utils.getValueFromPrefrence(CrashApplication.g_application, Utils.curDeviceVersionPrefence);
            // Same version check as the update path.
            if (curDeviceVersion.split("_").length < 2) {
                return;
            }
            String urlPath = DeviceFWUpdate.pushServerUrl+"push/api/appUserRegister";
            HashMap<String, String> params = new HashMap<String, String>();
            // Registration sends userType and no id; the id comes back in the reply's data object.
            params.put("userType", "1");
            params.put("pushToken", token);
            if(StringUtil.isNotEmpty(curDeviceVersion)){
                String firmWareModel = curDeviceVersion.split("_")[0];
                String firmWareVersion = curDeviceVersion.split("_")[1];
                params.put("firmWareModel", DeviceFWUpdate.encodeUrl(firmWareModel));
                params.put("firmWareVersion", DeviceFWUpdate.encodeUrl(firmWareVersion));
            }
            String localLanguage = CrashApplication.g_application.getResources().getConfiguration().locale.getLanguage();
            if (localLanguage.endsWith("zh")) {
                params.put("sysLanguage", "1");
            } else if (localLanguage.endsWith("ru")) {
                params.put("sysLanguage", "3");
            } else if (localLanguage.endsWith("vi")) {
                params.put("sysLanguage", "4");
            } else {
                params.put("sysLanguage", "2");
            }

            String nonce = String.valueOf(System.currentTimeMillis());
            String curTimeStr = String.valueOf(System.currentTimeMillis() / 1000);
            String apiKey = "YOUR_API_KEY";
            String secretKey = "YOUR_SECRET_KEY";

            String original = apiKey + nonce + curTimeStr + secretKey;
            String sign = "";
            try {
                MessageDigest md1 = MessageDigest.getInstance("SHA-1");
                byte[] sha1= md1.digest(original.getBytes("UTF-8"));
                StringBuilder sb1 = new StringBuilder();
                for (byte b : sha1) {
                    sb1.append(String.format("%02x", b & 0xff));
                }
                sign = sb1.toString().toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("api_key", apiKey);
            params.put("nonce", nonce);
            params.put("cur_time", curTimeStr);
            params.put("sign", sign);

            String submitPostData = HttpUtils.submitPostData(urlPath, params, "UTF-8");
            LuLog.d("IDService","registTokenThread:"+submitPostData);
            //得到ID
            if(StringUtil.isNotEmpty(submitPostData)){
                JSONObject jsonObject = JSONObject.parseObject(submitPostData);
                if((int)jsonObject.get("retCode") == 0){
                    // Storing the returned id makes later token refreshes take the update path.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String id = data.get("id").toString();
                    Utils.setValueToPrefrence(CrashApplication.g_application, Utils.pushIdPrefence,id);
                }
            }
        }
    }

}
