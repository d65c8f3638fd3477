/*
 * Plain holder of a role ID, a role name and an int data type whose values the caller chooses;
 * GameActivity sends 2 and then 3 for the same role.
 */
package com.eltator.game.sdk;

public class TWUserExtraData {
	private int dataType;
	private String roleID;
	private String roleName;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
