/*
 * Stand-in for the gold-coin module's lottery manager (hosted gold service, not rebuilt here): there
 * is no lottery activity, so a query schedules nothing and its callback is never called.
 */
package com.pelmedor.gold.lottery;

/**
 * 抽奖活动管理：没有抽奖活动
 */
public class LotteryActivitiesManager {

	public void getLotteryActivityInfo(GetLotteryActivityInfoTask task) {
	}
}
