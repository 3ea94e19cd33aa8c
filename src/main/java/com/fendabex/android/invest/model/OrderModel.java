/*
 * Holds a paged list of slim order records, each with an id, investor name and avatar, status,
 * creation time and original total.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class OrderModel extends BaseModel<OrderModel.Data> {

	public static class Data {
		public int totalCount;
        public int pageIndex;
        public int pageSize;
        public int totalPages;
        public int count;
        public boolean hasPreviousPage;
        public boolean hasNextPage;
        public List<Order> orders;
	}

	/**
	 * A lighter record than OrderDetailModel; OrdersModel uses that fuller type instead.
	 */
	public static class Order {
		public int id;
        public String investorAvatarUrl;
        public String investorName;
        public int orderStatusId;
        public String createdOn;
        public String orderStatus;
        public double originalOrderTotal;
	}

}
