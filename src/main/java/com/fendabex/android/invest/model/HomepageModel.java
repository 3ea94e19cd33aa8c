/*
 * Home page payload: balance, profit, voucher counts and user status, plus lists of banners,
 * bulletins, campaign activities and operation entries, and the platform-wide funding totals.
 * Banner and CampaignActivity share the same picture, order and link fields, with Banner adding a
 * project id. Every class here implements Serializable, so the whole model can be passed through
 * Java serialization.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;
import java.util.List;

/**
 * 主页Model
 */
public class HomepageModel extends BaseModel<HomepageModel.Data> implements Serializable {

    public static class HomeBulletin implements Serializable {
        public int bulletinId; //公告标识
        public String bulletinTitle; //公告标题
        public String bulletinUrl; //公告内容的URL地址
    }

    public static class DataReveal implements Serializable {
        public double totalAmountOfAllProjects; //所有项目的融资目标总金额
        public double totalAmountOfAllSuccessfulProjects; //所有成功项目的融资目标总金额
    }

    public static class Data implements Serializable {
        public double nextRepaymentAmount; //本月待回款金额,废弃
        public boolean hasAvailableVoucher; //是否有满足门槛的可用抵用券
        public double totalProfit; //累计收益
        public double newbieRedPacketAmount; //新手红包金额
        public double balance; //账户余额
        public String newbieGuideUrl; //新手指南的网页url
        public boolean hasNextRepayment; //是否还有带回款项目 true表示有带回款项目
        public int userStatus; //用户类型 1:新客户 2:被转投客户 3:有投资正在投资中 4:普通投资过客户
        public String balanceTip; //可用余额的手续费提示信息
        public int availableVoucherCount; //可用抵用券数量
        /**
         * availableVoucherAmount is an int, so it holds whole amounts only, unlike the double
         * amounts beside it.
         */
        public int availableVoucherAmount; //可用抵用券金额
        public String promotionCampaignUrl; //推广活动的网页url
        public List<Banner> banners; //主页图片广告列表
        public List<HomeBulletin> homeBulletin; //首页的公告
        public List<CampaignActivity> campaignActivities;
        public DataReveal dataReveal;
        public List<OperationEntry> operationEntries;
    }

    public static class Banner implements Serializable {
        public int id;
        public int pictureId; //图片标识
        public String pictureUrl; //存放图片的固定URL
		/**
		 * No class here sorts anything; displayOrder only carries the rank that the descending
		 * order is based on.
		 */
		public int displayOrder;  //显示顺序，倒序排列
        public String linkUrl;    //点击图片跳转的网页URL
        public int projectId; // 项目ID
    }

    public static class CampaignActivity implements Serializable {
        public int id;
        public int pictureId; //图片标识
        public String pictureUrl; //存放图片的固定URL
        public int displayOrder;  //显示顺序，倒序排列
        public String linkUrl;    //点击图片跳转的网页URL
    }

    public static class OperationEntry implements Serializable {
        public String imageTitle; // 图片名称
        public String imageUrl;  //存放图片的固定URL
        public String linkUrl;    //点击图片跳转的网页URL
    }
}
