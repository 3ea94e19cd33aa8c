/*
 * Generic response envelope that the JSON models here extend: meta carries status code, message
 * and error list, data holds the payload whose type T each subclass picks, and timestamp and
 * signature sit alongside. The toString of the envelope, of Meta and of AppVersion each returns
 * the JSON text built by AppConstants.GSON, so logging any of them prints its fields as JSON.
 */
package com.fendabex.android.invest.model;

import com.fendabex.android.invest.config.AppConstants;

import java.io.Serializable;
import java.util.List;

/**
 * 所有需要解析JSON的类均继承自该BaseModel类
 */
public class BaseModel<T> implements Serializable{
    public Meta meta;
    /**
     * Subclasses fix T to their own nested Data class, so data comes out already typed; like any
     * object field it is null until assigned.
     */
    public T data;
    public String timestamp;
    public String signature;


    @Override
    public String toString() {
        return AppConstants.GSON.toJson(this);
    }

    public static class Meta implements Serializable {
        /**
         * 该Meta类用于描述服务端响应体的状态信息。
         */
        public int code; //状态码
        public String message; //状态描述语
        public String description;
        public List<String> errorList; //错误列表，当业务处理失败时，提供详细的业务错误描述
        public AppVersion appVersion;



        @Override
        public String toString() {
            return AppConstants.GSON.toJson(this);
        }

        // 服务端返回的版本信息
        public static class AppVersion  implements Serializable{
            public String latestVersion; //最新版本
            public String latestBuildNumber; //最新版本对应的编译序号
            public String latestFeatures; //最新版本的新特性描述语
            public String requiredVersion; //要求的最低版本
            public String requiredBuildNumber; //要求的最低编译序号
            public String upgradePackUrl; //APP新版本的下载地址
            public int innerVersion; //内部版本号
            public boolean isJxbPayComplianceEnabled; //是否启用银行存管资金渠道

            @Override
            public String toString() {
                return AppConstants.GSON.toJson(this);
            }
        }
    }
}
