/*
 * A bean for one followed subscription account: an int row ID, the owning and target user IDs, a
 * String subscriptionID, contact details, an icon, a menu list and a long update value. Each field
 * has a getter and a setter, and nothing is checked on set.
 */
package com.branolor.woxiao_teacher.entity.subscription;

import java.util.List;

/**
 * A subscription account followed by the user.
 */
public class SubScriptionEntity {
    /**
     * id is the int row ID and is separate from the String subscriptionID, so code must not mix
     * the two.
     */
    private int id;
    private int own_User_ID;
    private int target_User_ID;
    private String subscriptionID;
    private int type;
    private String name;
    private String memo;
    private String tags;
    private String owner;
    private String tel;
    private String email;
    private String address;
    private String icon;
    /**
     * functionMenu is the list that gets stored and read back as JSON. FunctionMenuEntity has no
     * members, so its entries carry no data of their own here.
     */
    private List<FunctionMenuEntity> functionMenu;
    /**
     * lastUpdateInfo is a long whose unit this class does not fix.
     */
    private long lastUpdateInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public int getTarget_User_ID() {
        return target_User_ID;
    }

    public void setTarget_User_ID(int target_User_ID) {
        this.target_User_ID = target_User_ID;
    }

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public void setSubscriptionID(String subscriptionID) {
        this.subscriptionID = subscriptionID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the held list itself, so changes made through it change this object.
     */
    public List<FunctionMenuEntity> getFunctionMenu() {
        return functionMenu;
    }

    /**
     * Keeps the caller's list, not a copy. If null is passed, getFunctionMenu then returns null.
     */
    public void setFunctionMenu(List<FunctionMenuEntity> functionMenu) {
        this.functionMenu = functionMenu;
    }

    public long getLastUpdateInfo() {
        return lastUpdateInfo;
    }

    public void setLastUpdateInfo(long lastUpdateInfo) {
        this.lastUpdateInfo = lastUpdateInfo;
    }
}
