/*
 * Wraps one private SharedPreferences file named "user" that keeps login state, server-supplied
 * addresses, third-party identifiers and small flags between app runs. Most members are get/set
 * pairs on fixed keys. Each setter commits synchronously, and each getter returns a default (empty
 * string, true, false or 0) when its key is absent. Passwords work differently: setUser stores a
 * salted PBKDF2 string under the username itself. checkPassword then re-derives that string with
 * the salt embedded in it, so both depend on the format hashPassword produces.
 */
package com.calsavia.xlhybird.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SpHelper {

    private Context mContext;
    /**
     * Opened once in the constructor; every accessor reads and writes through this single file.
     */
    private SharedPreferences mSp;

    //记住登录用到的一些key
    private static final String KEY_AUTO_LOGIN = "autoLogin";
    private static final String KEY_INV = "invitation";
    private static final String KEY_TOKEN = "token";

    private static final String KEY_USER_STRING = "userString";

    private static final String KEY_FOLDER_PATH = "folderPath";

    private static final String KEY_FIRST_APP = "firstApp";

    private static final String KEY_CLEAR = "clear";

    private static final String KEY_ROOM_ID = "room_id";

    private static final String KEY_VIDEOID = "VideoId";

    private static final String KEY_AUTH = "Auth";

    private static final String KEY_ADDRESS = "Address";

    private static final String KEY_BASE_WEB_URL = "base_web_url";

    private static final String KEY_SGF_URL2 = "sgf_url2";

    private static final String KEY_INV_URL = "inv_url";

    private static final String KEY_PIC_URL = "pic_url";

    private static final String KEY_ASSET_ADD_URL = "asset_add_url";

    private static final String KEY_ASSET_READD_URL = "asset_readd_url";

    private static final String KEY_WX_id = "wxId";

    private static final String KEY_BUG_ID = "bugId";

    private static final String KEY_XIAOMI_ID = "xiaomiID";

    private static final String KEY_XIAOMI_KEY = "xiaomiKey";

    private static final String KEY_MCH_ID = "mch_id";


    /**
     * Public so callers can build the JSON object that setUser reads; both this field and the
     * password must be present, or setUser returns false without writing.
     */
    public static  final String KEY_USER_NAME= "username";

    public static  final String KEY_PASSWORD= "password";

    //密码只保存加盐哈希：前缀、盐、哈希
    private static final String PASSWORD_HASH = "pbkdf2:";

    public SpHelper(Context context) {
        this.mContext = context;
        // MODE_PRIVATE limits the file to this app; repeated instances open the same named file.
        mSp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public boolean setUser(JSONObject jsonObject) {
        SharedPreferences.Editor editor = mSp.edit();
        boolean commit = false;
        try {
            // A fresh 16-byte salt on each call means saving the same password twice yields
            // different stored strings, so checkPassword must reuse the stored salt rather than
            // hash anew.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // The username itself is the preference key, so user entries sit beside the fixed keys
            // in the same file, and saving again under a name replaces its earlier entry.
            editor.putString(jsonObject.getString(KEY_USER_NAME), hashPassword(jsonObject.getString(KEY_PASSWORD), salt));
            // commit writes before returning and reports success; a missing JSON field throws
            // before this line, leaving the result false and nothing written.
            commit = editor.commit();
        } catch (JSONException e) {
        }
        return commit;
    }

    /**
     * Derives 256 bits with PBKDF2-HMAC-SHA1 over 10000 iterations and joins prefix, salt and hash
     * with colons. Example: the 16-byte salt encodes to 24 Base64 characters and the 32-byte hash
     * to 44, giving 7 + 24 + 1 + 44 = 76 characters. The result is fixed for a given password and
     * salt, which lets checkPassword compare whole strings.
     */
    private static String hashPassword(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return PASSWORD_HASH + Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked, so neither caller declares it, and the JSONException catch in
            // setUser does not intercept it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 比对输入的密码与getUser保存的密码；旧版本保存的明文按原样比对
     */
    public static boolean checkPassword(String stored, String password) {
        // stored must be non-null; for a name never saved, getUser gives an empty string, which
        // takes this branch and matches only an empty password.
        if (!stored.startsWith(PASSWORD_HASH)) {
            return stored.equals(password);
        }
        // Base64 output never contains a colon, so the last colon separates salt from hash, and
        // the salt is the text between the prefix and that colon.
        byte[] salt = Base64.decode(stored.substring(PASSWORD_HASH.length(), stored.lastIndexOf(':')), Base64.NO_WRAP);
        // Rehashing with the stored salt reproduces the entire stored string exactly when the
        // password matches; MessageDigest.isEqual compares without stopping at the first differing
        // byte.
        return MessageDigest.isEqual(hashPassword(password, salt).getBytes(), stored.getBytes());
    }

    /**
     * 获取指定用户保存的密码（加盐哈希）
     */
    public String getUser(String userName) {
        // Returns the full prefixed string, or legacy plaintext, for use as the stored argument of
        // checkPassword.
        return mSp.getString(userName, "");
    }

    /**
     * 设置记住密码
     */

    public void setAutoUser(String userOpenId) {
        // commit blocks until the write finishes; its result is dropped here and in the other
        // plain setters, unlike clearAutoUser.
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_AUTO_LOGIN, userOpenId);
        editor.commit();
    }

    /*获取记住密码的userId*/
    public String getAutoUser() {
        // An empty string signals that no user is remembered.
        return mSp.getString(KEY_AUTO_LOGIN, "");
    }

    /*清除记住密码的userId*/
    public boolean clearAutoUser() {
        SharedPreferences.Editor editor = mSp.edit();
        // Removing the key has the same effect on getAutoUser as storing an empty string, because
        // its default is empty.
        editor.remove(KEY_AUTO_LOGIN);
        return editor.commit();
    }

    /*设置邀请码*/
    public void setInv(String inv) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_INV, inv);
        editor.commit();
    }

    /*获取邀请码*/
    public String getInv() {
        return mSp.getString(KEY_INV, "");
    }

    /*设置令牌*/
    public void setToken(String token) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    /*获取令牌*/
    public String getToken() {
        return mSp.getString(KEY_TOKEN, "");
    }

    public void setKeyUserString(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_USER_STRING, string);
        editor.commit();
    }

    public String getKeyUserString() {
        return mSp.getString(KEY_USER_STRING, "");
    }

    public void setKeyFolderPath(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_FOLDER_PATH, string);
        editor.commit();
    }

    public String getKeyFolderPath() {
        return mSp.getString(KEY_FOLDER_PATH, "");
    }

    /**
     * 设置是否第一次进入app
     */
    public void setKeyFirstApp(boolean aBoolean) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(KEY_FIRST_APP, aBoolean);
        editor.commit();
    }

    /**
     * 获取是否第一次进入app
     */
    public boolean getKeyFirstApp() {
        // Defaults to true, so a fresh install reads as a first launch until false is committed.
        return mSp.getBoolean(KEY_FIRST_APP, true);
    }

    public void setKeyClear(boolean aBoolean) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(KEY_CLEAR, aBoolean);
        editor.commit();
    }

    public boolean getKeyClear() {
        // Defaults to false when never set.
        return mSp.getBoolean(KEY_CLEAR, false);
    }

    public void setKeyRoomId(int aInt){
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(KEY_ROOM_ID, aInt);
        editor.commit();
    }
    public int getKeyRoomId(){
        // Returns 0 when no room id was saved, so a stored 0 cannot be told apart from none.
        return mSp.getInt(KEY_ROOM_ID,0);
    }
    public void setKeyVideoid(String string){
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_VIDEOID, string);
        editor.commit();
    }
    public String getKeyVideoid(){
        return mSp.getString(KEY_VIDEOID,"");
    }
    public void setKeyAuth(String string){
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_AUTH, string);
        editor.commit();
    }
    public String getKeyAuth(){
        return mSp.getString(KEY_AUTH,"");
    }

    public void setKeyAddress(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_ADDRESS, string);
        editor.commit();
    }

    public String getKeyAddress() {
        return mSp.getString(KEY_ADDRESS, "");
    }


    /**
     * Stores whatever address the caller supplies; the getter defaults to empty rather than to the
     * matching UrlConstants value.
     */
    public void setKeyBaseWebUrl(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_BASE_WEB_URL, string);
        editor.commit();
    }

    public String getKeyBaseWebUrl() {
        // An empty result means no address was saved, so callers need their own fallback.
        return mSp.getString(KEY_BASE_WEB_URL, "");
    }

    public void setKeySgfUrl2(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_SGF_URL2, string);
        editor.commit();
    }

    public String getKeySgfUrl2() {
        return mSp.getString(KEY_SGF_URL2, "");
    }

    public void setKeyInvUrl(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_INV_URL, string);
        editor.commit();
    }

    public String getKeyInvUrl() {
        return mSp.getString(KEY_INV_URL, "");
    }

    public void setKeyPicUrl(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_PIC_URL, string);
        editor.commit();
    }

    public String getKeyPicUrl() {
        return mSp.getString(KEY_PIC_URL, "");
    }

    public void setKeyAssetAddUrl(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_ASSET_ADD_URL, string);
        editor.commit();
    }

    public String getKeyAssetAddUrl() {
        return mSp.getString(KEY_ASSET_ADD_URL, "");
    }

    public void setKeyAssetReaddUrl(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_ASSET_READD_URL, string);
        editor.commit();
    }

    public String getKeyAssetReaddUrl() {
        return mSp.getString(KEY_ASSET_READD_URL, "");
    }

    public void setKey_WX_id(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_WX_id, string);
        editor.commit();
    }

    public String getKEY_WX_id() {
        // Getter named differently from its setter setKey_WX_id; both use the same key.
        return mSp.getString(KEY_WX_id, "");
    }

    public void setKeyBugId(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_BUG_ID, string);
        editor.commit();
    }

    public String getKeyBugId() {
        return mSp.getString(KEY_BUG_ID, "");
    }

    public void setKeyXiaomiId(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_XIAOMI_ID, string);
        editor.commit();
    }

    public String getKeyXiaomiId() {
        return mSp.getString(KEY_XIAOMI_ID, "");
    }

    public void setKeyXiaomiKey(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_XIAOMI_KEY, string);
        editor.commit();
    }

    public String getKeyXiaomiKey() {
        return mSp.getString(KEY_XIAOMI_KEY, "");
    }

    public void setKeyMchId(String string) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_MCH_ID, string);
        editor.commit();
    }

    /**
     * Like the other string getters, returns an empty string when the key is absent.
     */
    public String getKeyMchId() {
        return mSp.getString(KEY_MCH_ID, "");
    }


}
