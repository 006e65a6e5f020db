/*
 * Public string fields for one role; the uploader and describe() read them directly.
 */
package com.tordetix.sdk.bean;

public class YhRoleInfo {
	/** 1 enter game, 2 create role, 3 level up. */
	public String dataType;
	public String uid;
	public String roleId;
	public String roleName;
	public String roleLevel;
	public String zoneId;
	public String zoneName;
}
