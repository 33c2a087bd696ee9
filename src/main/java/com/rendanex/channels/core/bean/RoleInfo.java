/*
 * Mutable holder for the player's role details that a channel reports through updateRoleInfo.
 */
package com.rendanex.channels.core.bean;

/**
 * The player's role as the game reports it.
 */
public class RoleInfo {
	/**
	 * Distinct from roleId; both are kept.
	 */
	private String id;
	private String roleId;
	private String roleName;
	/**
	 * Level, VIP level, money and combat value (roleCE) are kept as strings, exactly as the game
	 * passes them.
	 */
	private String roleLevel;
	private String vipLevel;
	private String roleMoney;
	private String roleCE;
	/**
	 * The three times are ints, so any value passed must fit in 32 bits; the session passes values
	 * such as 1700000000.
	 */
	private int roleCreateTime;
	private int roleLevelUpTime;
	private int roleLoginTime;
	/**
	 * Only serverId has a getter; serverName, guildId and guildName can be set but are not read
	 * through this class.
	 */
	private String serverId;
	private String serverName;
	private String guildId;
	private String guildName;

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getRoleMoney() {
		return roleMoney;
	}

	public void setRoleMoney(String roleMoney) {
		this.roleMoney = roleMoney;
	}

	public String getRoleCE() {
		return roleCE;
	}

	public void setRoleCE(String roleCE) {
		this.roleCE = roleCE;
	}

	public void setRoleCreateTime(int roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public void setRoleLevelUpTime(int roleLevelUpTime) {
		this.roleLevelUpTime = roleLevelUpTime;
	}

	public void setRoleLoginTime(int roleLoginTime) {
		this.roleLoginTime = roleLoginTime;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setGuildId(String guildId) {
		this.guildId = guildId;
	}

	public void setGuildName(String guildName) {
		this.guildName = guildName;
	}
}
