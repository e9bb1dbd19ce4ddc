/*
 * Defines constant service endpoint URLs, each made by appending a service path to one base
 * address that AddressConfig supplies.
 */
package com.jh.market;

import com.jh.common.app.application.AddressConfig;

public interface HttpUtils {
	
	public static final String AD_URL_BASE = AddressConfig.getInstance().getAddress("JQYXAddress");
	public static final String AD_REPLY = AD_URL_BASE
			+ "Pelmedor.AMP.ADM.SV.MessageReplySV.svc/GetReply";
	/**
	 * 分账
	 */
	public static final String GOLD_SUBLEDGER = AD_URL_BASE
			+ "Pelmedor.AMP.ADM.SV.MessageReplySV.svc/GoldSubLedger";
	
}
