/*
 * Shows the text from ExtendInfoUtils' getExtendInfo in the layout's textView2, set once when this
 * test screen is created.
 */
package com.branolor.woxiao_teacher;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.branolor.woxiao_teacher.util.ExtendInfoUtils;

public class TestUI extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_ui);
		
		TextView btn = (TextView)findViewById(R.id.textView2);
		btn.setText(ExtendInfoUtils.getInstance(this).getExtendInfo());
	}

}
