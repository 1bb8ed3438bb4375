// Stand-in for the com.robin.lazy.sms SMS helper library (not served by any registry): picks the
// verification code out of a message whose body holds both the sender's signature and the keyword,
// e.g. new VerificationCodeSmsFilter("[Sign]", "code") takes "123456" from "[Sign] your code 123456".
package com.robin.lazy.sms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationCodeSmsFilter {
    /** The code: the first run of 4 to 8 digits standing alone. */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private final String signature;
    private final String keyword;

    public VerificationCodeSmsFilter(String signature, String keyword) {
        this.signature = signature;
        this.keyword = keyword;
    }

    /** The code in this message body, or null when the message does not pass the filter. */
    public String filter(String body) {
        if (body == null || !body.contains(signature) || !body.contains(keyword)) {
            return null;
        }
        Matcher m = CODE.matcher(body);
        return m.find() ? m.group() : null;
    }
}
