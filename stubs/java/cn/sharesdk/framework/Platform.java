// Stand-in for ShareSDK's Platform, written for this project from its callers: MainActivity
// only keeps one as a field and compares it in the PlatformActionListener callbacks. No share
// platform (WeChat, Weibo, ...) is installed here, so none is ever made.
package cn.sharesdk.framework;

public abstract class Platform {
}
