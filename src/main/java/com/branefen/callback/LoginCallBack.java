package com.branefen.callback;

import com.branefen.bean.LoginInfo;

/** The result of a login: code 0 with the login, or a negative code. */
public interface LoginCallBack {
    /**
     * Use loginInfo only when code is 0, the success value.
     */
    void callback(int code, String msg, LoginInfo loginInfo);
}
