/*
 * Value holder for one team member. The three strings are set in the constructor and never change.
 */
package com.yl.mine.team;

/**
 * One team member: nickname, formatted performance and mobile.
 */
public class TeamMemberInfo {
    private String name;
    /**
     * Already a display string, so it cannot be summed or compared as a number without parsing.
     */
    private String performance;
    private String mobile;

    public TeamMemberInfo(String name, String performance, String mobile) {
        this.name = name;
        this.performance = performance;
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public String getPerformance() {
        return performance;
    }

    public String getMobile() {
        return mobile;
    }
}
