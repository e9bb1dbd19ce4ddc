package com.jh.common.collect;

/**
 * 服务器下发的采集频率；LocationRecordTime为0时不采集位置
 */
public class BehaviourFrequencyDTONew {
	/**
	 * CollectConfig treats any value not above 0 as off, so a negative value also disables
	 * collection.
	 */
	private int LocationRecordTime;
	private int LoginFrequency;
	private int InterfaceFrequency;

	public int getLocationRecordTime() {
		return LocationRecordTime;
	}

	public int getLoginFrequency() {
		return LoginFrequency;
	}

	public int getInterfaceFrequency() {
		return InterfaceFrequency;
	}
}
