/*
 * Holds a paged list of full OrderDetailModel records, unlike OrderModel, whose list uses its own
 * slimmer Order type.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class OrdersModel extends BaseModel<OrdersModel.Data> {

	public static class Data {
		public int totalCount;
        public int pageIndex;
        public int pageSize;
        public int totalPages;
        public int count;
        public boolean hasPreviousPage;
        public boolean hasNextPage;
        public List<OrderDetailModel> orders;
	}

}
