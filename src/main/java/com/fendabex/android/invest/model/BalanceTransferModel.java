package com.fendabex.android.invest.model;

public class BalanceTransferModel extends BaseModel<BalanceTransferModel.Data> {

    public static class Data {

        public double money; //转入浮存金金额
        public String migrationOrderNumber; //转入浮存金的订单编号
        /**
         * payUrlHtml is only present while statusId is 2, so read it after checking the status.
         */
        public int statusId; //浮存金转入的状态Id 0:失败 1:成功 2:订单处理中
        public String statusText; //浮存金转入的状态文本
        public String payUrlHtml; //转入链接 当statusId为2时才会有这个字段
        public boolean isJxbPayMemberCreated; //用户是否开户
        public String tips; //提示语

    }
}
