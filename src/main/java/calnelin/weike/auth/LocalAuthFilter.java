/*
 * Splits pens into locally trusted and untrusted lists using two SharedPreferences files that
 * ServerVerifier.verify fills. WKFilter marks keys the server has answered for, and
 * WKAuthorization holds a Base64 copy of each MAC the server approved. filter reads both files
 * without a network call. clearFilter and clearAuthorization each wipe one file.
 */
package calnelin.weike.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import calnelin.weike.auth.model.AuthResult;
import calnelin.weike.bluetooth.BluetoothLinkManager;
import calnelin.weike.bluetooth.StringPair;

/**
 * 本地白名单验证
 */
public final class LocalAuthFilter {

    /**
     * A pair found in WKFilter lands in authorized only when its WKAuthorization entry decodes to
     * exactly pair.second; if that entry is missing or differs, the pair lands in neither list.
     */
    public static AuthResult filter(Context context, ArrayList<StringPair> pairs) {
        AuthResult result = new AuthResult();
        if (context == null || pairs.size() == 0) {
            result.setStatus(0);
            result.setAuthorized(null);
            result.setUnauthorized(null);
        } else {
            ArrayList<StringPair> authorized = new ArrayList<StringPair>();
            ArrayList<StringPair> unauthorized = new ArrayList<StringPair>();
            SharedPreferences sharedPreferencesAuth = context.getSharedPreferences("WKAuthorization", 0);
            SharedPreferences sharedPreferenceFilter = context.getSharedPreferences("WKFilter", 0);

            // Walks from the end, so both lists come out in reverse input order; for example,
            // unknown pairs [A,B] yield unauthorized [B,A].
            for (int i=pairs.size()-1; i>=0; --i) {
                StringPair filterPair = pairs.get(i);
                if (!sharedPreferenceFilter.contains(filterPair.first)) {
                    //不在本地白名单中
                    unauthorized.add(new StringPair(filterPair.first,filterPair.second));
                } else {
                    if (sharedPreferencesAuth.contains(filterPair.first)) {
                        //本地已经保存了授权结果
                        String t = sharedPreferencesAuth.getString(filterPair.first, null);
                        byte btmp[] = BluetoothLinkManager.base64Decode(t.getBytes());
                        t = new String(btmp);
                        if (filterPair.second != null && t.equals(filterPair.second)) {
                            authorized.add(new StringPair(filterPair.first,filterPair.second));
                        }
                    }
                }
            }

            // Status 1 means the lookup ran, even when both lists are empty.
            result.setStatus(1);
            result.setAuthorized(authorized);
            result.setUnauthorized(unauthorized);
        }
        return result;
    }

    public static void clearFilter(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferenceFilter = context.getSharedPreferences("WKFilter", 0);
            sharedPreferenceFilter.edit().clear().commit();
        }
    }

    public static void clearAuthorization(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferencesAuth = context.getSharedPreferences("WKAuthorization", 0);
            sharedPreferencesAuth.edit().clear().commit();
        }
    }
}
