package com.alnora.yndl.util;

import com.igexin.sdk.GTIntentService;

/**
 * 接收个推推送数据的服务 (没有推送服务器时不会收到消息)
 */
public class GetuiIntentService extends GTIntentService {
}
