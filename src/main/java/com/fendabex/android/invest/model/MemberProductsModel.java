/*
 * Holds a paged list of member products along with the current points balance; RedeemModel.Data
 * reuses MemberProduct.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class MemberProductsModel extends BaseModel<MemberProductsModel.Data> {

	public static class Data {
		public int totalCount;
        public int pageIndex;
        public int pageSize;
        public int currentPoints;
        public int totalPages;
        public int count;
        public boolean hasPreviousPage;
        public boolean hasNextPage;
        public List<MemberProduct> memberProducts;
	}

	public static class MemberProduct {
		public int id;
        public int memberProductTypeId;
        public String name;
        public String fullDescription;
        public String pictureUrl;
        /**
         * Point costs are ints, and requiredPoints and originalRequiredPoints are stored side by
         * side with no check between them.
         */
        public int requiredPoints;
        public int originalRequiredPoints;
        public int memberProductStateId;
	}

}
