/*
 * A plain bean for one agent, which DBManager reads from and writes to tbl_csinfo as the columns
 * cs_id, cs_name, cs_head and cs_level.
 */
package com.weldazo.sdk.qplus.beans;

/**
 * A customer-service agent. headValue is a resource id ("0" or "" for none).
 */
public class CS {
	private long id;
	private String name;
	private String headValue;
	private int level;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadValue() {
		return headValue;
	}

	public void setHeadValue(String headValue) {
		this.headValue = headValue;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
