package com.jh.common.app.application;

import android.content.Context;

/**
 * 应用平台的版本检查、分享内容与启动画面地址
 */
public class ApprovalAddress {
	private static final ApprovalAddress instance = new ApprovalAddress();
	private static final String APP_MANAGER = "Pelmedor.AMP.App.BP.AppManagerBP.svc/";
	private String appAddress;

	public static ApprovalAddress getInstance() {
		return instance;
	}

	public void init(Context context) {
		// The address is read once, so later changes in AddressConfig need another init. Before
		// init, the URLs start with "null".
		appAddress = AddressConfig.getInstance().getAPPAddress();
	}

	public String getUpdateUrl() {
		return appAddress + APP_MANAGER + "GetAppNewVersion";
	}

	public String getGetShareUrl() {
		return appAddress + APP_MANAGER + "GetAppShareContent";
	}

	public String getGetFaceUrl() {
		return appAddress + APP_MANAGER + "GetAppPackFaceStartImg";
	}
}
