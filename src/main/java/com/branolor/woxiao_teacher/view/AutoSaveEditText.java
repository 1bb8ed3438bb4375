/*
 * Text field that shows its length in an optional counter view and writes its text to the ACache
 * under key a few seconds after each edit. Every user edit raises msgCount and posts one delayed
 * message. Each message, when handled, lowers the count and stores whatever text is current at
 * that moment, so a burst of three keystrokes gives three saves and the last one holds the final
 * text. AutoEditTextSetText fills the field without going through this path.
 */
package com.branolor.woxiao_teacher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.util.ACache;

public class AutoSaveEditText extends EditText {
    /**
     * Zero means no length filter; the value is also printed after the slash in the counter.
     */
    private int maxTxtLenght = 0;
    private String TAG = "AutoSaveEditText";
    private mTextWatcher textWatcher = new mTextWatcher();
    private String key;
    private TextView textView;
    private ACache mCache;
    private String text;

    private static final int MSGCODE = 303174162;  //标识信息
    private static final int timese = 3; //提交字符总数时间，3秒

    private onTextChangerListener listener = null;

    public void setOnTextChangerListener(onTextChangerListener mListener) {
        this.listener = mListener;
    }

    public interface onTextChangerListener {
        void onTextChanger(String str);
    }

    private class mTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            text = s.toString();
            msgCount++;
            setTextViewValue(text);
            Message msg1 = new Message();
            msg1.what = MSGCODE;
            // 3 * 1000 = 3000 ms after this edit; earlier messages are not cancelled, so each edit
            // schedules its own save.
            mHandler.sendMessageDelayed(msg1, timese * 1000);
        }

    }

    private int msgCount = 0;//判断用户最后一次输入时间

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSGCODE) {
                // With three pending messages the count steps 3, 2, 1, 0; both branches leave it
                // one lower.
                if (msgCount == 1) {
                    msgCount = 0;
                } else {
                    msgCount--;
                }
                mCache.put(key, text);
            }
        }

    };

    public AutoSaveEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(textWatcher);
        mCache = ACache.get(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoSaveEditText);
        // Index 0 of the AutoSaveEditText styleable; a value of 20 installs a LengthFilter that
        // stops input past 20 characters.
        maxTxtLenght = ta.getInteger(0, 0);
        if (maxTxtLenght != 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(maxTxtLenght)};
            setFilters(filters);
        }
        ta.recycle();
    }

    /**
     * For "hello" with a limit of 20 this shows "5/20"; nothing is shown until setTextView has
     * been called.
     */
    private void setTextViewValue(String strvalue) {
        if (textView != null) {
            textView.setText(strvalue.length() + "/" + maxTxtLenght);
        }
    }

    /**
     * Detaches the watcher while replacing the text, so the programmatic change neither counts as
     * an edit nor schedules a save, then moves the cursor to the end and refreshes the counter.
     */
    public void AutoEditTextSetText(String str) {
        removeTextChangedListener(textWatcher);
        setText(str);
        setSelection(length());
        setTextViewValue(getText().toString());
        addTextChangedListener(textWatcher);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {

        this.textView = textView;
    }

    /**
     * Changes only the number shown in the counter; the LengthFilter chosen in the constructor
     * stays as it was.
     */
    public void setMaxTxtLenght(int maxTxtLenght) {
        this.maxTxtLenght = maxTxtLenght;
    }

}
