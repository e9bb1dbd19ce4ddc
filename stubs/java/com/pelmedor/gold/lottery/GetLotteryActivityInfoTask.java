/*
 * Stand-in for the gold-coin module's lottery query (hosted gold service, not rebuilt here): holds
 * the caller's callback; there is no lottery, so it never reports one.
 */
package com.pelmedor.gold.lottery;

import android.content.Context;

/**
 * 查询抽奖活动
 */
public class GetLotteryActivityInfoTask {
	private IGetLotteryCallback callback;
	private Context context;

	public GetLotteryActivityInfoTask(IGetLotteryCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
	}
}
