package com.fendabex.android.invest.model;

import java.io.Serializable;

/**
 * Holds what is needed to open a bank's app, with a download address for when it is not installed.
 */
public class BankInfo implements Serializable {
    private String bankAppAwakeUrl; //唤醒银行app用的uri link
    private String bankAppName; //银行app名称
    private String bankAppDownloadUrl; //银行app下载地址

    /**
     * 获取银行app唤醒地址
     *
     * @return 银行app唤醒地址
     */
    public String getBankAppAwakeUrl() {
        return bankAppAwakeUrl;
    }

    /**
     * 设置银行app唤醒地址
     *
     * @param bankAppUrl 银行app唤醒地址
     */
    public void setBankAppAwakeUrl(String bankAppUrl) {
        this.bankAppAwakeUrl = bankAppUrl;
    }

    /**
     * 获取银行app名称
     *
     * @return 银行app名称
     */
    public String getBankAppName() {
        return bankAppName;
    }

    /**
     * 设置银行app名称
     *
     * @param bankAppName 银行app名称
     */
    public void setBankAppName(String bankAppName) {
        this.bankAppName = bankAppName;
    }

    /**
     * 获取银行app下载地址
     *
     * @return 银行app下载地址
     */
    public String getBankAppDownloadUrl() {
        return bankAppDownloadUrl;
    }

    /**
     * 设置银行app下载地址
     *
     * @param bankAppDownloadUrl 银行app下载地址
     */
    public void setBankAppDownloadUrl(String bankAppDownloadUrl) {
        this.bankAppDownloadUrl = bankAppDownloadUrl;
    }
}
