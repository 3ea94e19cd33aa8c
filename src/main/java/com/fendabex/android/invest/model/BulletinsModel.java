/*
 * One page of bulletins with the usual paging counters, plus the latest system message.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class BulletinsModel extends BaseModel<BulletinsModel.Data> {
	
	public static class Bulletin {
		public int id;
		public boolean published;
		public String subject;
		public String body;
		public String createdOn;
		public String updatedOn;
		public boolean isRead;
	}
	
	public static class Data {
		public int pageIndex;
		public int pageSize;
		public int totalCount;
		public int totalPages;
		public boolean hasPreviousPage;
		public boolean hasNextPage;
		public int count;
		/**
		 * Uses SysMsgModel's Message type, so this field has whatever shape that class declares.
		 */
		public SysMsgModel.Message latestMessage;
		public List<Bulletin> bulletins;
	}
}
