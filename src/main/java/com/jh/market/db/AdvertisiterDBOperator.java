package com.jh.market.db;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告消息的存取：每个广告主一行（最近会话表中type为2的行），消息在聊天记录表
 */
public class AdvertisiterDBOperator {
	private static AdvertisiterDBOperator instance;

	public static synchronized AdvertisiterDBOperator getInstance() {
		if (instance == null) {
			instance = new AdvertisiterDBOperator();
		}
		return instance;
	}

	/** 该用户的广告主列表；page未分页 */
	public List<NewlyContactsDto> getAdvertisiters(String loginUserId, int page) {
		try {
			return NewlyContactsHelper.getInstance(AppSystem.getInstance().getContext()).queryAdviewsList(loginUserId);
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<NewlyContactsDto>();
		}
	}

	public void deleteAdviewsListItemContent(String loginUserId, String othersideUserId) {
		try {
			// The row is deleted before its messages. If the first delete throws, the second is
			// skipped and the error is only logged.
			NewlyContactsHelper.getInstance(AppSystem.getInstance().getContext()).delete(loginUserId, othersideUserId);
			ContactDetailHelper.getInstance(AppSystem.getInstance().getContext()).deleteother(loginUserId, othersideUserId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateAdviewsListStatus(NewlyContactsDto dto) {
		// The type is forced to ad. Errors here are not caught, unlike the other methods.
		dto.setType(NewlyContactsTable.TYPE_AD);
		NewlyContactsHelper.getInstance(AppSystem.getInstance().getContext()).updateAdviewsList(dto);
	}
}
