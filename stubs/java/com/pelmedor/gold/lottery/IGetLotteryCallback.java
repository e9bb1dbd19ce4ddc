/*
 * Stand-in for the gold-coin module's lottery (hosted gold service, not rebuilt here): the lottery
 * timer notice. There is no lottery, so it is never called.
 */
package com.pelmedor.gold.lottery;

/**
 * 抽奖活动计时通知
 */
public interface IGetLotteryCallback {
	void notifyLotteryTimer(LotteryDTO lotteryDTO);
}
