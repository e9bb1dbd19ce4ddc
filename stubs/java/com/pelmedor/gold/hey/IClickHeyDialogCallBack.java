/*
 * Stand-in for the gold-coin module's "log in for gold" prompt (hosted gold service, not rebuilt
 * here): the prompt's log-in choice.
 */
package com.pelmedor.gold.hey;

/**
 * 提示框中选择登录
 */
public interface IClickHeyDialogCallBack {
	void gotoLoginTask();
}
