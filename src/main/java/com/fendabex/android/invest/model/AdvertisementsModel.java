/*
 * Holds one page of advertisements as the data of a BaseModel response, with paging counters
 * beside the list.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;
import java.util.List;

/**
 * 查询应用广告列表返回Model
 */
public class AdvertisementsModel extends BaseModel<AdvertisementsModel.Data> {
	
	public static class Data {
		public int pageIndex;
		public int pageSize;
		public int totalCount;
		public int totalPages;
		public boolean hasPreviousPage;
		public boolean hasNextPage;
		public int count;
		public List<Advertisement> advertisements;

		/**
		 * Advertisement implements Serializable even though the enclosing Data does not, so single
		 * entries can be passed on alone.
		 */
		public static class Advertisement implements Serializable {
			public int id;
			public String linkUrl;
			public int pictureId;
			public String pictureUrl;
			public int displayTime;
			public String expiredOn;
			/**
			 * An Advertisement built by its default constructor has canSkip true until something
			 * sets it false.
			 */
			public boolean canSkip = true;
		}
	}
	
}
