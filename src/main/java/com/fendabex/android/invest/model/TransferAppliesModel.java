/*
 * Maps a page of transfer applications as paging counters plus a list of TransferApplyModel
 * entries, and this Data is not Serializable even though each entry is.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class TransferAppliesModel extends BaseModel<TransferAppliesModel.Data> {
    public static class Data {
        public int totalCount;
        public int pageSize;
        public int totalPages;
        public int pageIndex;
        public int count;
        public boolean hasPreviousPage;
        public boolean hasNextPage;
        public List<TransferApplyModel> transferApplyList;
    }
}
