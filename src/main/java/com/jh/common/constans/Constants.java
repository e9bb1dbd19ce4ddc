package com.jh.common.constans;

import com.jh.common.app.application.AddressConfig;

/**
 * 应用中心的服务地址
 */
public class Constants {
	/**
	 * Built once at class load from AddressConfig. The address must be set before first use, and
	 * later changes are not seen.
	 */
	private static final String APP_MANAGER = AddressConfig.getInstance().getAPPAddress() + "AppManagerBP.svc/";
	public static final String GETRECOMMENDAPPSBYHOSTTYPE = APP_MANAGER + "GetRecommendAppsByHostType";
	public static final String GETAPPRANKBYHOSTTYPE = APP_MANAGER + "GetAppRankByHostType";
	public static final String GETAPPCATEGORYCOUNT = APP_MANAGER + "GetAppCategoryCount";
	public static final String APP_CENTER_SEARCH = APP_MANAGER + "SearchApp";
	public static final String APP_CATEGORY_SEARCH = APP_MANAGER + "SearchCategoryApp";
	public static final String ADD_DOWNLOAD_APPCOUNT = APP_MANAGER + "AddDownloadAppCount";
}
