/*
 * Holds a paged list of bank branch entries, each with a branch name, an address and a number kept
 * as a String.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;
import java.util.List;

public class OpenBankModel extends BaseModel<OpenBankModel.Data> {

	public static class Data {

        public int totalCount;
        public int pageIndex;
        public int pageSize;
        public int totalPages;
        public int count;
        public boolean hasPreviousPage;
        public boolean hasNextPage;

        public List<OpenBankDetailModel> bankNumberList;
    }

	/**
	 * Serializable on its own, so a single branch entry can go through Java serialization without
	 * the paged Data.
	 */
	public static class OpenBankDetailModel implements Serializable{
        public String branchName;
        public String address;
        public String number;
	}

}
