/*
 * Plain holder for a game role's name, VIP, level, server id, server name and role id, all kept as
 * strings with getters and setters and no checks on the values.
 */
package com.game.sdk.domain;

/**
 * 角色信息
 */
public class RoleInfo {
    private static final String TAG = "-----RoleInfo-----";

    private String roleName;
    private String roleVIP;
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String roleID;


    @Override
    public String toString() {
        // Each value follows a label and an opening quote and ends with a newline, so the output
        // has one line per field; fields never set print as null.
        return "RoleInfo{" +
                "角色名字='" + roleName + '\n' +
                ", 角色VIP='" + roleVIP + '\n' +
                ", 角色等级='" + roleLevel + '\n' +
                ", 区服id='" + serverID + '\n' +
                ", 区服名='" + serverName + '\n' +
                ", 角色id='" + roleID + '\n' +
                '}';
    }

    /**
     * Leaves every field null until the setters run.
     */
    public RoleInfo() {
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVIP() {
        return roleVIP;
    }

    public void setRoleVIP(String roleVIP) {
        this.roleVIP = roleVIP;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }


}
