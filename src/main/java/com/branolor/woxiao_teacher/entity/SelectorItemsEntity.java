/*
 * Represents one choice in a selectable list: an int value, the display text, two pinyin forms of
 * the name, a memo, and a checked flag that starts false. The two filled constructors differ only
 * in whether itemsMemo is set, and neither touches itemsCheck.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 功能描述:选择项实体
 */
public class SelectorItemsEntity implements Serializable {
    private int itemsValue;
    private String itemsText;
    private boolean itemsCheck = false;//是否选中
    private String itemsPinyin;//姓名累加的拼音
    private String itemsPinyinIndex;//姓名首字母
    private String itemsMemo;//备注信息

    /**
     * Leaves itemsValue at 0 and every String null.
     */
    public SelectorItemsEntity() {

    }

    /**
     * The pinyin index comes before the full pinyin here, the reverse of the field declaration
     * order; both are Strings, so swapped arguments still compile.
     */
    public SelectorItemsEntity(int itemsValue, String itemsText, String itemsPinyinIndex, String itemsPinyin) {
        this.itemsValue = itemsValue;
        this.itemsText = itemsText;
        this.itemsPinyinIndex = itemsPinyinIndex;
        this.itemsPinyin = itemsPinyin;
    }

    /**
     * Same as the four-argument form plus itemsMemo, which the four-argument form leaves null.
     */
    public SelectorItemsEntity(int itemsValue, String itemsText, String itemsPinyinIndex, String itemsPinyin, String itemsMemo) {
        this.itemsValue = itemsValue;
        this.itemsText = itemsText;
        this.itemsPinyinIndex = itemsPinyinIndex;
        this.itemsPinyin = itemsPinyin;
        this.itemsMemo = itemsMemo;
    }

    public int getItemsValue() {
        return itemsValue;
    }

    public void setItemsValue(int itemsValue) {
        this.itemsValue = itemsValue;
    }

    public String getItemsText() {
        return itemsText;
    }

    public void setItemsText(String itemsText) {
        this.itemsText = itemsText;
    }

    /**
     * A boolean getter named getItemsCheck rather than isItemsCheck; the bean convention accepts
     * either name for the property itemsCheck.
     */
    public boolean getItemsCheck() {
        return itemsCheck;
    }

    public void setItemsCheck(boolean itemsCheck) {
        this.itemsCheck = itemsCheck;
    }

    public String getItemsPinyinIndex() {
        return itemsPinyinIndex;
    }

    public void setItemsPinyinIndex(String itemsPinyinIndex) {
        this.itemsPinyinIndex = itemsPinyinIndex;
    }

    public String getItemsPinyin() {
        return itemsPinyin;
    }

    public void setItemsPinyin(String itemsPinyin) {
        this.itemsPinyin = itemsPinyin;
    }

    public String getItemsMemo() {
        return itemsMemo;
    }

    public void setItemsMemo(String itemsMemo) {
        this.itemsMemo = itemsMemo;
    }
}
