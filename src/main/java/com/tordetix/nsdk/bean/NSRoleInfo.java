/*
 * Role data the game submits through NSdk.submitGameInfo. Every field, levels and times included,
 * is a string, and only channels with an extension component receive it.
 */
package com.tordetix.nsdk.bean;

public class NSRoleInfo {
    /** 1 enter server, 2 create role, 3 level up. */
    public String dataType;
    public String roleId;
    public String uid;
    public String roleName;
    public String roleLevel;
    public String zoneId;
    public String zoneName;
    public String roleCtime;
    public String roleLevelMtime;
}
