package com.jh.common.collect;

/**
 * 一次采集上传的会话：设备、应用与用户信息
 */
public class BehaviourSessionDTO {
	/**
	 * The three parts stay null until set. SessionType is an int and is 0 when unset.
	 */
	private int SessionType;
	private BehaviourUserInfoDTO UserInfo;
	private BehaviourEquipmentInfoDTO EquipmentInfo;
	private BehaviourAppInfoDTO AppInfo;

	public void setSessionType(int sessionType) {
		SessionType = sessionType;
	}

	public BehaviourUserInfoDTO getUserInfo() {
		return UserInfo;
	}

	public void setUserInfo(BehaviourUserInfoDTO userInfo) {
		UserInfo = userInfo;
	}

	public void setEquipmentInfo(BehaviourEquipmentInfoDTO equipmentInfo) {
		EquipmentInfo = equipmentInfo;
	}

	public void setAppInfo(BehaviourAppInfoDTO appInfo) {
		AppInfo = appInfo;
	}
}
