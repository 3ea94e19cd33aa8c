/*
 * Wraps one TransferApplyModel together with a created flag and a cancelled flag, both starting
 * false.
 */
package com.fendabex.android.invest.model;

public class TransferApplyDataModel extends BaseModel<TransferApplyDataModel.Data> {
    public static class Data {
        public boolean isCreated = false;
        public boolean isCancelled = false;
        public TransferApplyModel transferApply;
    }
}
