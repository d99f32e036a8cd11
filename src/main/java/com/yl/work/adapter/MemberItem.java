/*
 * Value holder for one manpower-development member. All nine strings are fixed in the constructor,
 * and the getters only return them.
 */
package com.yl.work.adapter;

/**
 * One member row of manpower development, every figure already formatted for display.
 */
public class MemberItem {
    private String name;
    private String sex;
    private String newMembers;
    private String teamMembers;
    private String mobile;
    /**
     * Kept as given. Nothing here checks its format or uniqueness.
     */
    private String invitationCode;
    private String per;
    /**
     * per and allPer are display strings like the rest. They sit in positions 7 and 9 of the
     * constructor, with memberId between them.
     */
    private String memberId;
    private String allPer;

    /**
     * Nine string parameters in a fixed order. The compiler cannot catch two swapped arguments, so
     * call sites must match the field order above.
     */
    public MemberItem(String name, String sex, String newMembers, String teamMembers, String mobile,
                      String invitationCode, String per, String memberId, String allPer) {
        this.name = name;
        this.sex = sex;
        this.newMembers = newMembers;
        this.teamMembers = teamMembers;
        this.mobile = mobile;
        this.invitationCode = invitationCode;
        this.per = per;
        this.memberId = memberId;
        this.allPer = allPer;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNewMembers() {
        return newMembers;
    }

    public String getTeamMembers() {
        return teamMembers;
    }

    public String getMobile() {
        return mobile;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public String getPer() {
        return per;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getAllPer() {
        return allPer;
    }
}
