/*
 * Title bar built in code: a left button, a right button and a centred title, styled from the
 * MyTopBar attributes in the layout XML and placed in this RelativeLayout. The constructor reads
 * the attributes, creates the three views and sets their text, colour, size and background. It
 * then adds them with rules that pin the buttons to the left and right edges and the title to the
 * centre. Both buttons send their clicks to the single MyTopBarClickListener, which has to be set
 * before either button can be tapped.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;

public class MyTopBar extends RelativeLayout {
    //自定义接口
    public interface MyTopBarClickListener{
        public void onLeftButtonClick();
        public void onRightButtonClick();
    }
    //设置左侧按钮文字颜色
    private int leftButtonTextColor;
    //设置左侧按钮背景图片
    private Drawable leftButtonBackground;
    //设置左侧按钮文字
    private String leftButtonText;
    //设置左侧按钮文字大小
    private float leftButtonTextSize;
    //设置左侧按钮布局宽度
    private int leftButtonLayoutWidth;
    //设置左侧按钮布局高度
    private int leftButtonLayoutHeight;
    //设置右侧按钮文字颜色
    private int rightButtonTextColor;
    //设置右侧按钮背景图片
    private Drawable rightButtonBackground;
    //设置右侧按钮文字
    private String rightButtonText;
    //设置右侧按钮文字大小
    private float rightButtonTextSize;
    //设置右侧按钮布局宽度
    private int rightButtonLayoutWidth;
    //设置右侧按钮布局高度
    private int rightButtonLayoutHeight;
    //设置标题文字颜色
    private int titleTextColor;
    //设置标题文字大小
    private float titleTextSize;
    //设置标题内容
    private String titleText;
    //自定义左侧按钮
    private Button leftButton;
    //自定义右侧按钮
    private Button rightButton;
    //自定义标题
    private TextView title;
    //左侧按钮布局参数
    private LayoutParams leftParams;
    //右侧按钮布局参数
    private LayoutParams rirhtParams;
    //标题布局参数
    private LayoutParams titleParams;
    //自定义接口实现接口对象
    private MyTopBarClickListener listener;
    /**
     * Replaces any earlier listener; both buttons read this field at click time.
     */
    public void setOnTopBarClickListener(MyTopBarClickListener listener){
        this.listener=listener;
    }

    //设置左侧按钮显示或者隐藏
    public void setLeftButtonIsVisible(boolean flag){
        if (flag) {
            leftButton.setVisibility(View.VISIBLE);
        }else{
            // GONE frees the button's space, but the title is centred on the parent rather than
            // placed beside the buttons, so it does not move.
            leftButton.setVisibility(View.GONE);
        }
    }
    //设置右侧按钮显示或者隐藏
    public void setRightButtonIsVisible(boolean flag){
        if (flag) {
            rightButton.setVisibility(View.VISIBLE);
        }else{
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * This is the only constructor, so the bar is created by layout inflation or with an
     * AttributeSet supplied.
     */
    public MyTopBar(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        //通过TypedArray获取自定义属性值
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.MyTopBar);

        //左侧按钮自定义属性值
        leftButtonTextColor = ta.getColor(3, Color.BLACK);
        // The numbers here and below are positions in the R.styleable.MyTopBar array and follow
        // that styleable's attribute order, so reordering its attributes changes which value each
        // field gets. An absent drawable comes back as null, and that null later clears the
        // button's default background.
        leftButtonBackground = ta.getDrawable(9);
        leftButtonText = ta.getString(0);
        // Without a size attribute the size defaults to 12.
        leftButtonTextSize = ta.getDimension(7,12);

        // getLayoutDimension gives pixels or a constant such as MATCH_PARENT; without the
        // attribute the button wraps its content.
        leftButtonLayoutWidth=ta.getLayoutDimension(11, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftButtonLayoutHeight=ta.getLayoutDimension(12, ViewGroup.LayoutParams.WRAP_CONTENT);
        //右侧按钮自定义属性值
        rightButtonTextColor = ta.getColor(4, Color.BLACK);
        rightButtonBackground = ta.getDrawable(10);
        rightButtonText = ta.getString(1);
        rightButtonTextSize = ta.getDimension(8, 12);

        rightButtonLayoutWidth=ta.getLayoutDimension(13, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightButtonLayoutHeight=ta.getLayoutDimension(14, ViewGroup.LayoutParams.WRAP_CONTENT);
        //中间标题自定义属性值
        titleTextColor = ta.getColor(5, Color.BLACK);
        titleTextSize = ta.getDimension(6, 12);
        titleText = ta.getString(2);
        // recycle hands the TypedArray back, so every attribute must be read before this line.
        ta.recycle();
        int sdk = Build.VERSION.SDK_INT;
        //对左侧按钮自定义属性进行赋值
        leftButton = new Button(context);
        rightButton = new Button(context);
        title = new TextView(context);
        leftButton.setText(leftButtonText);
        leftButton.setTextColor(leftButtonTextColor);
        leftButton.setTextSize(leftButtonTextSize);
        //对右侧按钮自定义属性进行赋值
        rightButton.setText(rightButtonText);
        rightButton.setTextColor(rightButtonTextColor);
        rightButton.setTextSize(rightButtonTextSize);
        //API版本号小于16，使用废弃方法setBackgroundDrawable，否则使用新方法setBackground
        if(sdk < 16){
            leftButton.setBackgroundDrawable(leftButtonBackground);
            rightButton.setBackgroundDrawable(rightButtonBackground);
        }else{
            leftButton.setBackground(leftButtonBackground);
            rightButton.setBackground(rightButtonBackground);
        }
        //标题自定义属性进行赋值
        title.setText(titleText);
        title.setTextSize(titleTextSize);
        title.setTextColor(titleTextColor);
        // Centres the text inside the TextView; the title's place in the bar comes from
        // titleParams below.
        title.setGravity(Gravity.CENTER);
        //添加左侧按钮
        leftParams=new LayoutParams(leftButtonLayoutWidth,leftButtonLayoutHeight);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);//在父容器中处于垂直居中
        addView(leftButton,leftParams);

        //添加右侧按钮
        rirhtParams=new LayoutParams(rightButtonLayoutWidth,rightButtonLayoutHeight);
        rirhtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        rirhtParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        addView(rightButton,rirhtParams);

        //添加标题
        titleParams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        // Added last, so where the title overlaps a button it is drawn on top.
        addView(title,titleParams);

        //左侧按钮添加点击事件
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftButtonClick();
            }
        });
        //右侧按钮添加点击事件
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightButtonClick();
            }
        });
    }

}
