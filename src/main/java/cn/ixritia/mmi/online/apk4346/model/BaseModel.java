package cn.ixritia.mmi.online.apk4346.model;

import java.io.Serializable;

/**
 * 主要功能:模型基类; name 为模块(页面)名称, 以 "baseModel" 传给 BaseActivity
 */
public class BaseModel implements Serializable {

	/**
	 * Fixed so that changes to the fields do not by themselves change the serial id.
	 */
	private static final long serialVersionUID = 1L;

	public String name;

	public BaseModel() {
	}

	public BaseModel(String name) {
		this.name = name;
	}
}
