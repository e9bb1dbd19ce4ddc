package com.jh.contact.service;

import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;

import java.util.List;

/**
 * Every method declares Exception, so callers must handle failure for each call.
 */
public interface IContactComponentService {

	List<NewlyContactsDto> queryNewlyContacts(String userId) throws Exception;

	void deleteContact(String userid, String otheruserid) throws Exception;

	List<ContactDTO> getAppUserInfos(List<String> ids) throws Exception;
}
