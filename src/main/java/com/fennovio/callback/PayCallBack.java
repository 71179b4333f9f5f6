package com.fennovio.callback;

import com.fennovio.bean.PayInfo;

/** The result of a pay: 0 paid, 2 not paid. */
public interface PayCallBack {
    /**
     * payInfo tells the caller which purchase the code belongs to.
     */
    void callBack(int code, PayInfo payInfo);
}
