/*
 * Login pre-check flags: registered or not, and whether username and password need checking first.
 */
package com.fendabex.android.invest.model;

/**
 * 校验用户名和密码模型类
 */
public class CheckLogin extends BaseModel<CheckLogin.Data> {
    public static class Data {
        public boolean isRegistered;            //是否已注册
        public boolean needUserNamePwdCheck;    //是否需要先验证用户名密码
        public CustomProperty customProperties;     //自定义属性
    }

    /**
     * Declares no fields, so it stores none of the custom property values.
     */
    public static class CustomProperty {
        // 服务器返回的自定义属性
    }
}
