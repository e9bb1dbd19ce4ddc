package com.jh.news.v4.ads;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

/**
 * 加载版块轮播广告；广告网络不可用，总是以没有广告结束
 */
public class LoadADsTask extends BaseTask {
	private int count;
	private ITurnADsLoad turnADsLoad;

	/**
	 * @param count 要的广告条数
	 */
	public LoadADsTask(int count) {
		// Only stored; doTask does not read it.
		this.count = count;
	}

	public void setTurnADsLoad(ITurnADsLoad turnADsLoad) {
		this.turnADsLoad = turnADsLoad;
	}

	@Override
	public void doTask() throws JHException {
		// 没有广告来源：不取任何广告
		setSuccessFlag(false);
	}

	@Override
	public void success() {
		super.success();
		// The listener is optional. Without it the outcome is dropped.
		if (turnADsLoad != null) {
			turnADsLoad.LoadADsSuccess();
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		// Same optional listener on the failure path.
		if (turnADsLoad != null) {
			turnADsLoad.LoadADsFailed();
		}
	}
}
