package com.jh.news.v4.alipay;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.v4.HomeSharedPrefreshUtil;
import com.jh.util.GsonUtil;

/**
 * 取当前商城应用（自定义网页的appId）的店主；POST GetStoreInfo {"appId":..}，应答StoreOwnerInfo。失败时回调null
 */
public class GetStoreInfoTask extends BaseTask {
	private IGetStoreInfoCallback callback;
	private StoreOwnerInfo info;

	public GetStoreInfoTask(IGetStoreInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		JsonObject request = new JsonObject();
		// Same appId source as GetAlipayInfoTask.
		request.addProperty("appId", HomeSharedPrefreshUtil.getInstance().getCustom_appId());
		String result = new JHHttpClient().request(AddressConfig.getInstance().getAddress("BTPAddress")
				+ GetAlipayInfoTask.STORE_SERVICE + "GetStoreInfo", request.toString());
		// Name and OwnerId are filled by key from the response.
		info = GsonUtil.parseMessage(result, StoreOwnerInfo.class);
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.saveStoreInfo(info);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null) {
			// Any failure reaches the callback as null, never a partial object.
			callback.saveStoreInfo(null);
		}
	}

	/**
	 * 店主信息的回调，取不到时为null
	 */
	public interface IGetStoreInfoCallback {
		void saveStoreInfo(StoreOwnerInfo info);
	}
}
