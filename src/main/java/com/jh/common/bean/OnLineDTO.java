package com.jh.common.bean;

import java.util.List;

/**
 * 在线用户列表：{"userids":[{"userid":"..."}]}
 */
public class OnLineDTO {
	/**
	 * Null, not an empty list, until setUserids is called.
	 */
	private List<OnLineUserDTO> userids;

	public List<OnLineUserDTO> getUserids() {
		return userids;
	}

	public void setUserids(List<OnLineUserDTO> userids) {
		this.userids = userids;
	}
}
