package com.jh.common.collect;

/**
 * 设备信息
 */
public class BehaviourEquipmentInfoDTO {
	/**
	 * All device fields are Strings. MainId is the only int and is 0 when unset; the other fields
	 * stay null until set.
	 */
	private String EquipmentModels;
	private String EquipmentOS;
	private String EquipmentScreenResolution;
	private String EquipmentOSVersion;
	private String EquipmentSer;
	private String AppId;
	private String RecodeTime;
	private String MacAddress;
	private String SessionId;
	private int MainId;

	public void setEquipmentModels(String equipmentModels) {
		EquipmentModels = equipmentModels;
	}

	public void setEquipmentOS(String equipmentOS) {
		EquipmentOS = equipmentOS;
	}

	public void setEquipmentScreenResolution(String equipmentScreenResolution) {
		EquipmentScreenResolution = equipmentScreenResolution;
	}

	public void setEquipmentOSVersion(String equipmentOSVersion) {
		EquipmentOSVersion = equipmentOSVersion;
	}

	public void setEquipmentSer(String equipmentSer) {
		EquipmentSer = equipmentSer;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setRecodeTime(String recodeTime) {
		RecodeTime = recodeTime;
	}

	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public void setMainId(int mainId) {
		MainId = mainId;
	}
}
