package com.fendabex.android.invest.model.wrapper;

import com.fendabex.android.invest.model.BaseModel;

/**
 * 任意类型的 Wrapper(类型擦除)
 */
public class ModelWrapper<T> extends BaseModel<T> {
}
