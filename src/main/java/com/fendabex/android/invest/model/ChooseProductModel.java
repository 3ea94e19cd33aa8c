/*
 * Lists the products a project offers for purchase, together with the project's target and raised
 * amounts. Each Product carries price, stock, order limits and a canOrder flag whose reason text
 * applies only when the flag is false.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;
import java.util.List;

/**
 * 项目详情页里的可选产品解析模型
 */
public class ChooseProductModel extends BaseModel<ChooseProductModel.Data> implements Serializable {


    public static class Data implements Serializable {
        public List<Product> products;
        public double projectTargetAmount;  //项目融资目标金额
        public double projectRaisedAmount;  //项目已融资额
    }

    public static class Product implements Serializable {
        public boolean isInPresale; //是否预售 true=预售；false=现售
        public boolean isAllowRepeat; //是否可复购
        public int targetQuantity; //当前目标份数
        public int minOrderQuantity; //最少购买份数
        public int maxOrderQuantity; //最多购买份数
        public String id;
        public String name; //产品名称
        public String reward; //可选，产品赠品描述语。 为空时，表示不显示赠品文本
        public double unitPrice; //产品单价
        public int stockQuantity; //库存份数
        public int displayOrder; //显示顺序
        public boolean canOrder; //是否可购买 false=不可购买；true=可购买
        public String cannotOrderReason; //不可购买原因 当且仅当canOrder为false时，该属性才可用
        /**
         * customerLevels is an untyped list, so its elements come out as Object and need a cast
         * before use.
         */
        public List<?> customerLevels; // 可购买等级
        public int projectStatusId;     //项目状态标识
        public String orderTips; // 购买提示
        public String customerLevelText; // 可购买等级文本
    }
}
