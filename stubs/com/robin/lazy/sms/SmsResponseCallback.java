// Stand-in for the com.robin.lazy.sms SMS helper library (not served by any registry): gets the
// verification code read from an incoming SMS.
package com.robin.lazy.sms;

public interface SmsResponseCallback {
    void onCallbackSmsContent(String smsContent);
}
