/*
 * Maps one page of account transactions, with Data holding the paging counters and a list of
 * Transaction records nested inside Data, so the record type is
 * TransactionsModel.Data.Transaction.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class TransactionsModel extends BaseModel<TransactionsModel.Data>
{
    public static class Data
    {
        public int count;
        public boolean hasNextPage;
        public boolean hasPreviousPage;
        public int pageIndex;
        public int pageSize;
        public int totalCount;
        public int totalPages;
        public List<Transaction> transactions;

        public static class Transaction
        {
            public String createdOn;
            public double amount;
            public String changeDirection;
            public String transactionType;
            public String memo;
            /**
             * Unlike the int ids in the sibling models, this id is a String.
             */
            public String id;
        }
    }
}
