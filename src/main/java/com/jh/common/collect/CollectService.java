package com.jh.common.collect;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 向行为采集服务器上传数据，失败时抛出JHException
 */
public class CollectService {
	/**
	 * Appended to the BRC address, and the method name follows the slash.
	 */
	private static final String BEHAVIOUR_MANAGER = "Pelmedor.AMP.BRC.SV.BehaviourManagerSV.svc/";

	public static void uploadDataForLogin(List<BehaviourSessionDTO> sessions) throws JHException {
		upload("UploadDataForLogin", sessions);
	}

	public static void uploadErrorInfo(List<String> errors) throws JHException {
		upload("UploadErrorInfo", errors);
	}

	private static void upload(String method, Object data) throws JHException {
		try {
			ContextDTO.getWebClient().request(AddressConfig.getInstance().getBRCAddress() + BEHAVIOUR_MANAGER + method,
					GsonUtil.format(data));
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}
}
