/*
 * Singleton gateway for contact data. Recent contacts and deletions go to local database helpers
 * obtained with the application context. User profiles are fetched by posting a JSON id list to a
 * remote user service and parsing the reply. Helpers and the HTTP client are obtained on each
 * call, so the instance holds only its request URL.
 */
package com.jh.contact.service;

import android.content.Context;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.ContactsListDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

public class ContactComponentService implements IContactComponentService{
	private static ContactComponentService service = null;	
	private ContactComponentService() {}
	private String GET_USERINFOS_URL = AddressConfig.getInstance().getCBCAddress()
			+ "Pelmedor.AMP.CBC.SV.UserSV.svc/GetAppUserInfos";

	public static ContactComponentService getInstance(){
		if(service == null){
			service = new ContactComponentService();
		}
		return service;
	}
	@Override
	public List<NewlyContactsDto> queryNewlyContacts(String userId)
			throws Exception {
		return NewlyContactsHelper.getInstance(AppSystem.getInstance().getContext()).query(userId);
	}
	@Override
	public void deleteContact(String userid, String otheruserid) throws Exception {
		Context con = AppSystem.getInstance().getContext();
		// Removes the pair from the chat detail store first and then from the recent-contacts
		// store; if the first call throws, the second is never reached.
		ContactDetailHelper.getInstance(con).deleteother(userid,otheruserid);
		NewlyContactsHelper.getInstance(con).delete(userid, otheruserid);
	}

	@Override
	public List<ContactDTO> getAppUserInfos(List<String> ids) throws Exception {
		// The body wraps the Gson-serialized id list, e.g. ids a and b give {"userIds":["a","b"]}.
		String json = "{\"userIds\":" + GsonUtil.format(ids) + "}";
		String result = requestWebService(GET_USERINFOS_URL, json);
		return GsonUtil.parseMessage(result,
				ContactsListDTO.class);
	}

	private String requestWebService(String url, String data)
			throws ContextDTO.UnInitiateException {
		JHHttpClient client = ContextDTO.getWebClient();
		// Each request sets a 10 second connect timeout (10 * 1000 ms) and a retry count of one on
		// the client from ContextDTO.
		client.setConnectTimeout(10 * 1000);
		client.setRetryTimes(1);
		return client.request(url, data);
	}
}
