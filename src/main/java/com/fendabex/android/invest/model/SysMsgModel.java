/*
 * Maps one page of system messages, with Data holding the paging counters plus the list of Message
 * entries and serving as the type argument of BaseModel.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class SysMsgModel extends BaseModel<SysMsgModel.Data> {

    public static class Data {
        public int totalCount;
        public int pageSize;
        public int totalPages;
        public int pageIndex;
        public int count;
        public boolean hasPreviousPage;
        public boolean hasNextPage;
        /**
         * The list is typed with the qualified SysMsgModel.Message, and like any reference field
         * it stays null unless assigned, so check it before iterating.
         */
        public List<SysMsgModel.Message> messages;
    }

    public static class Message {
        /** 消息分类 */
        public String messageType;
        /** 消息分类ID */
        public int messageTypeId;
        /** 消息主题 */
        public String title;
        /** 消息创建时间 */
        public String createdOn;
        /** 是否已读 */
        public boolean isRead;
        /** 站内信标识 */
        public int id;
        /** 消息内容 */
        public String content;
    }
}
