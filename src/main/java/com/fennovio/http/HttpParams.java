package com.fennovio.http;

/** Request parameters of the pay SDK: com.bt.http's. */
public class HttpParams extends com.bt.http.HttpParams {
}
