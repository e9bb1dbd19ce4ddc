package com.jh.common.update;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.JHApplication;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.bean.UpdateReq;
import com.jh.exception.JHException;

/**
 * 检查新版本：应答交给UpdateReceiver，再按结果回调noUpdate、normalUpdate或forceUpdate
 */
public class ClickUpdateTask extends BaseTask {
	private Context mContext;
	private UpdateReponse updateinfo;

	public ClickUpdateTask(Context context) {
		mContext = context;
	}

	@Override
	public void doTask() throws JHException {
		AppSystem system = AppSystem.getInstance();
		updateinfo = new AboutService().getVersion(new UpdateReq(system.getAppId(), system.getAppPackageId(),
				system.getVersionCode()));
		// Throwing here means success() never sees a null or failed response.
		if (updateinfo == null || !updateinfo.isIsSuccess()) {
			throw new JHException("check update failed");
		}
	}

	@Override
	public void success() {
		super.success();
		// The broadcast goes out before the callbacks, and for every status. An Invalid status
		// reaches only the receiver.
		UpdateReceiver.sendUpdateState(mContext, updateinfo);
		switch (updateinfo.getUpdateStatus()) {
		case JHApplication.UnUpdate:
			noUpdate();
			break;
		case JHApplication.Normal:
			normalUpdate();
			break;
		case JHApplication.ForceUpdate:
			forceUpdate();
			break;
		}
	}

	public void noUpdate() {
	}

	public void normalUpdate() {
	}

	public void forceUpdate() {
	}

	public UpdateReponse getUpdateinfo() {
		return updateinfo;
	}
}
