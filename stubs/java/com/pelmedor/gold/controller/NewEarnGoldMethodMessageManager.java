/*
 * Stand-in for the gold-coin module's "new ways to earn gold" notice (hosted gold service, not
 * rebuilt here): there is no gold, so there is never a new way to earn it; the task answers an
 * empty list.
 */
package com.pelmedor.gold.controller;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

/**
 * 新的赚金币方式提示：没有金币服务，始终没有新方式
 */
public class NewEarnGoldMethodMessageManager {
	private static NewEarnGoldMethodMessageManager manager;
	private Context context;

	private NewEarnGoldMethodMessageManager(Context context) {
		this.context = context;
	}

	public static synchronized NewEarnGoldMethodMessageManager getManager(Context context) {
		if (manager == null) {
			manager = new NewEarnGoldMethodMessageManager(context.getApplicationContext());
		}
		return manager;
	}

	/**
	 * 是否在金币按钮上显示新方式提示点
	 */
	public boolean showNewEarnSpot() {
		return false;
	}

	/**
	 * 查询用户尚未使用的赚金币方式；没有金币服务，结果为空列表
	 */
	public class GetNoUserEarnTask extends BaseTask {
		private IGetNoUserEarnCallBack callBack;
		private List<String> data;

		public GetNoUserEarnTask(IGetNoUserEarnCallBack callBack) {
			this.callBack = callBack;
		}

		@Override
		public void doTask() throws JHException {
			data = new ArrayList<String>();
		}

		@Override
		public void success() {
			if (callBack != null) {
				callBack.doTaskWithData(data);
			}
		}
	}

	/**
	 * 赚金币方式查询结果
	 */
	public interface IGetNoUserEarnCallBack {
		void doTaskWithData(List<String> data);
	}
}
