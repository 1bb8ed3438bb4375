/*
 * Asks the server which pen MACs are authorized and caches the answer for LocalAuthFilter. verify
 * encrypts the colon-stripped MAC list with a fresh 16-character session key and sends that key
 * RSA-encrypted alongside it. It then RSA-decrypts the key returned by the server and uses it to
 * decrypt the reply's data JSON. The reply maps each MAC to a code, and those codes fill the
 * AuthResult lists and the WKFilter and WKAuthorization preferences. The public key is loaded
 * before each request.
 */
package calnelin.weike.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import calnelin.weike.auth.model.AuthResult;
import calnelin.weike.bluetooth.BluetoothLinkManager;
import calnelin.weike.bluetooth.ScreenMapper;
import calnelin.weike.bluetooth.StringPair;
import calnelin.weike.bluetooth.RsaHelper;
import calnelin.weike.crypto.RsaKeys;
import calnelin.weike.net.HttpClient;

public final class ServerVerifier {

    /**
     * 服务器端身份验证
     *
     * @param context Context 上下文
     * @param macs    需要验证的笔的列表,"<code>StringPair.first</code>"作为本地缓存的键,
     *                "<code>StringPair.second</code>"保存蓝牙设备MAC地址
     * @return AuthResult 验证结果
     */
    public static AuthResult verify(Context context, ArrayList<StringPair> macs) {
        int i;
        JSONObject jp = null;
        // The list is built by hand rather than with JSONObject, and the mac key is left unquoted;
        // two pens give {mac:["AABBCCDDEEFF","112233445566"]}.
        String jsonobj = "{mac:[";
        AuthResult result = new AuthResult();
        if (macs == null || macs.size() == 0) {
            result.setStatus(0);
            result.setAuthorized(null);
            result.setUnauthorized(null);
        } else {
            /* 拼接需要验证的mac地址列表*/
            for (i = 0; i < macs.size(); ++i) {
                if (i==macs.size()-1) {
                    jsonobj += "\""+macs.get(i).second.replaceAll(":", "")+"\"";
                }
                else {
                    jsonobj += "\""+macs.get(i).second.replaceAll(":", "")+"\",";
                }
            }
            jsonobj += "]}";
            /* 加载服务器端公钥*/
            RsaKeys.loadPublicKey();

            /* 生成16字节密钥*/
            UUID key16 = UUID.randomUUID();
            // A UUID's 32 hex digits without dashes, cut to the last 16, give a 16-character ASCII
            // key, so skey.getBytes() is 16 bytes.
            String skey = key16.toString().replaceAll("-", "").substring(16);

            Charset charset = Charset.forName("utf-8");
            /* 生成请求数据"data"键值对*/
            byte[] encryptbyte = ScreenMapper.encrypt(jsonobj.getBytes(charset), skey.getBytes());
            encryptbyte = BluetoothLinkManager.base64Encode(encryptbyte);
            String data = new String(encryptbyte, charset);
            /* 生成请求"uuid"键值对*/
            encryptbyte = RsaHelper.encryptPublic(skey.getBytes());
            encryptbyte = BluetoothLinkManager.base64Encode(encryptbyte);
            String uuid = new String(encryptbyte);

            /* 向服务器发送POST请求,并解析JSON响应*/
            HttpClient client = HttpClient.getInstance();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("data", data);
            builder.add("uuid", uuid);
            FormBody formBody = builder.build();
            try {
                /* 获取响应结果*/
                String ret = client.post("https://api.pen-auth.example/api/verify",formBody);
                JSONObject obj = new JSONObject(ret);

                /* 解密"uuid"*/
                jsonobj = null;
                if (!obj.isNull("uuid")) {
                    uuid = obj.getString("uuid");
                    if (uuid != null && uuid.trim().length() != 0) {
                        encryptbyte = BluetoothLinkManager.base64Decode(uuid.getBytes());
                        encryptbyte = RsaHelper.decryptPublic(encryptbyte);
                        jsonobj = new String(encryptbyte);
                    }
                }
                /* 解密"data"*/
                data = null;
                if (!obj.isNull("data")) {
                    String raw = obj.getString("data");
                    if (raw != null && raw.trim().length() != 0 && jsonobj != null) {
                        encryptbyte = BluetoothLinkManager.base64Decode(raw.getBytes());
                        encryptbyte = ScreenMapper.decrypt(encryptbyte, jsonobj.getBytes());
                        data = new String(encryptbyte, charset);
                    }
                }
                /* 将数据保存为JSON对象*/
                jp = new JSONObject(data);
            } catch(IOException e) {
                Log.e("解析响应内容异常","响应数据无效");
            } catch (JSONException e) {
                Log.e("解析响应内容异常","json转换异常");
            } catch (NullPointerException e) {
                Log.e("解析响应内容异常","空指针异常");
            } catch (Exception e) {
                Log.e("解析响应内容异常","未知异常");
            }
            if (jp != null) {
                ArrayList<StringPair> authorized = new ArrayList<StringPair>();
                ArrayList<StringPair> unauthorized = new ArrayList<StringPair>();
                // Editors are opened lazily and committed only if something was written, so a
                // reply naming none of the MACs leaves both files untouched.
                boolean needFilter = false;
                boolean needAuth = false;
                SharedPreferences.Editor sharedEditorauth = null;
                SharedPreferences.Editor sharedEditorFilter = null;
                SharedPreferences sharedPreferencesAuth = context.getSharedPreferences("WKAuthorization", 0);
                SharedPreferences sharedPreferenceFilter = context.getSharedPreferences("WKFilter", 0);
                StringPair p = null;
                String mac = null;

                for (StringPair pair:macs) {
                    p = pair;

                    mac = pair.second.replaceAll(":", "");
                    // MACs the server did not mention are skipped: they join neither list and are
                    // not cached.
                    if (jp.isNull(mac)) {
                        continue;
                    }
                    /* 将数据缓存到本地*/
                    needFilter = true;
                    if (sharedEditorFilter == null) {
                        sharedEditorFilter = sharedPreferenceFilter.edit();
                    }
                    encryptbyte = BluetoothLinkManager.base64Encode(pair.second.getBytes());
                    sharedEditorFilter.putString(pair.first, new String(encryptbyte));

                    // A missing or non-integer code stays -1, and like any code other than 0, 1 or
                    // 2, it puts the pen in no list.
                    int auth = -1;
                    try {
                        auth = jp.getInt(p.second.replaceAll(":", ""));
                    } catch (Exception e) {
                    }
                    switch (auth) {
                        // Code 1 means authorized; the MAC is stored in WKAuthorization as Base64,
                        // which LocalAuthFilter later decodes and compares with pair.second.
                        case 1:
                            needAuth = true;
                            authorized.add(new StringPair(p.first,p.second));
                            if (sharedEditorauth == null) {
                                sharedEditorauth = sharedPreferencesAuth.edit();
                            }
                            /* 将验证授权结果缓存到本地*/
                            encryptbyte = BluetoothLinkManager.base64Encode(p.second.getBytes());
                            sharedEditorauth.putString(p.first, new String(encryptbyte));
                            break;
                        // Codes 0 and 2 both count as unauthorized and are not cached in
                        // WKAuthorization.
                        case 0:
                        case 2:
                            unauthorized.add(new StringPair(p.first,p.second));
                            break;
                        default:
                            break;
                    }
                }
                // needFilter and needAuth are only set right after their editor exists, so neither
                // editor is null when committed.
                if (needFilter) {
                    sharedEditorFilter.commit();
                }
                if (needAuth) {
                    sharedEditorauth.commit();
                }
                Log.e("server authorizations",""+authorized.size());
                Log.e("server unAuthorizations",""+unauthorized.size());
                result.setStatus(1);
                result.setAuthorized(authorized);
                result.setUnauthorized(unauthorized);
            } else {
                result.setStatus(0);
                result.setAuthorized(null);
                result.setUnauthorized(null);
            }
        }
        return result;
    }

}
