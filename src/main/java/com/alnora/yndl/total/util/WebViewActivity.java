package com.alnora.yndl.total.util;

import com.alnora.yndl.WebViewWindow;

/**
 * 网页界面：与 WebViewWindow 相同，extras 只有 url（可带 title）。
 */
public class WebViewActivity extends WebViewWindow {
}
