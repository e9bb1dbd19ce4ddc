/*
 * Stand-in for the gold-coin module's lottery (hosted gold service, not rebuilt here): one lottery
 * activity. There is no lottery, so none is ever made.
 */
package com.pelmedor.gold.lottery;

import java.io.Serializable;

/**
 * 抽奖活动信息
 */
public class LotteryDTO implements Serializable {
	private static final long serialVersionUID = 1L;
}
