package com.jh.common.collect;

/**
 * 旧版采集频率
 */
public class BehaviourFrequencyDTO {
	/**
	 * LocationFrequency and LocationHour exist only in this format; the new format has
	 * LocationRecordTime instead.
	 */
	private int LocationFrequency;
	private int LoginFrequency;
	private int InterfaceFrequency;
	private int LocationHour;

	public int getLocationFrequency() {
		return LocationFrequency;
	}

	public int getLoginFrequency() {
		return LoginFrequency;
	}

	public int getInterfaceFrequency() {
		return InterfaceFrequency;
	}

	public int getLocationHour() {
		return LocationHour;
	}
}
