// Stand-in for Mob's SMSSDK EventHandler, written for this project from its callers
// (total/user/RegisterActivity, ForgetPwdActivity subclass it): told the outcome of each SMSSDK
// request on the main thread.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
