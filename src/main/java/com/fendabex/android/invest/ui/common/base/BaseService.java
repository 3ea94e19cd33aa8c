package com.fendabex.android.invest.ui.common.base;

import android.app.Service;

/**
 * -服务抽象类
 *
 */

public abstract class BaseService extends Service {
}
