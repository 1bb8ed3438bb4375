package com.branolor.woxiao_teacher.entity;

/**
 * A teacher group or department with its member count.
 */
public class GroupEntity {
    private int groupID;
    private String groupName;
    /**
     * A string, not an int; this class does no arithmetic on it.
     */
    private String groupMemberCount;

    public int getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupMemberCount() {
        return groupMemberCount;
    }
}
