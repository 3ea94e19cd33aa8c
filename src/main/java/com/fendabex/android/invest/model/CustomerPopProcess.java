/*
 * Describes a customer pop-up: an id, a title, text or HTML content, and an optional detail link.
 */
package com.fendabex.android.invest.model;

import java.io.Serializable;

public class CustomerPopProcess extends BaseModel<CustomerPopProcess.Data> {
    public static class Data  implements Serializable {
        public int customerPopProcessId;    //请确保该值非0，如果为0，则APP端不需要显示弹窗
        public String title;    //弹窗标题
        public String content;  //弹窗内容 可以是文本，也可以是HTML
        public String url;      //详情跳转链接地址 为空时APP不显示确认按钮； 为null或不为属性则当作空处理
    }
}
