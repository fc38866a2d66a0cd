/*
 * Starts activities and services and sends in-app broadcasts through static helpers. Every start
 * and stop helper reuses one shared Intent, changing only its target class. The forward and back
 * variants then apply slide animations, which needs the context to be an Activity. The service
 * helpers record whether the start is a restart in GlobalVar.restartService before launching.
 */
package my.yes.devicemanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;

public class Hojy_Intent {
    /**
     * Created lazily and shared by every helper except sendBroadcast. Each call only resets the
     * component, so anything else placed on this object persists into later launches.
     */
    private static Intent mIntent;



    /**
     * 跳转Activity
     *
     * @param START_FROM_ACTIVITY
     * @param START_TO_ACTIVITY_CLASS_NAME
     */
    public static void startIntent(Context START_FROM_ACTIVITY, Class<?> START_TO_ACTIVITY_CLASS_NAME) {
        if (mIntent == null)
            mIntent = new Intent();
        mIntent.setClass(START_FROM_ACTIVITY, START_TO_ACTIVITY_CLASS_NAME);
        START_FROM_ACTIVITY.startActivity(mIntent);
    }
    /**
     * 跳转Activity的动画
     *
     * @param START_FROM_ACTIVITY
     * @param START_TO_ACTIVITY_CLASS_NAME
     */
    public static void startIntentForward(Context START_FROM_ACTIVITY, Class<?> START_TO_ACTIVITY_CLASS_NAME,boolean finish) {
        if(mIntent == null)
            mIntent = new Intent();
        mIntent.setClass(START_FROM_ACTIVITY, START_TO_ACTIVITY_CLASS_NAME);
        START_FROM_ACTIVITY.startActivity(mIntent);
        ((Activity)START_FROM_ACTIVITY).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    public static void startIntentBack(Context START_FROM_ACTIVITY, Class<?> START_TO_ACTIVITY_CLASS_NAME,boolean finish) {
        if(mIntent == null)
            mIntent = new Intent();
        mIntent.setClass(START_FROM_ACTIVITY, START_TO_ACTIVITY_CLASS_NAME);
        START_FROM_ACTIVITY.startActivity(mIntent);
        ((Activity)START_FROM_ACTIVITY).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * 启动后台服务
     *
     * @param CONTEXT
     * @param START_TO_SERVICE_CLASS_NAME
     */
    public static void startService(Context CONTEXT, Class<?> START_TO_SERVICE_CLASS_NAME) {
        // The flag is written before the service starts, so the service can read it on creation;
        // restartService sets it to true instead.
        GlobalVar.restartService = false;
        if (mIntent == null)
            mIntent = new Intent();
        mIntent.setClass(CONTEXT, START_TO_SERVICE_CLASS_NAME);
        // From API 26 the foreground-start call is used; the started service then has to promote
        // itself to the foreground.
        if (android.os.Build.VERSION.SDK_INT >= 26) {

            CONTEXT.startForegroundService(mIntent);
        } else {

            CONTEXT.startService(mIntent);
        }
    }

    public static void restartService(Context CONTEXT, Class<?> START_TO_SERVICE_CLASS_NAME) {
        GlobalVar.restartService = true;

        if (mIntent == null)
            mIntent = new Intent();
        mIntent.setClass(CONTEXT, START_TO_SERVICE_CLASS_NAME);
        if (android.os.Build.VERSION.SDK_INT >= 26) {

            CONTEXT.startForegroundService(mIntent);
        } else {

            CONTEXT.startService(mIntent);
        }
    }

    /**
     * 停止后台服务
     *
     * @param CONTEXT
     * @param STOP_TO_SERVICE_CLASS_NAME
     */
    public static void stopService(Context CONTEXT, Class<?> STOP_TO_SERVICE_CLASS_NAME) {
        if (mIntent == null)
            mIntent = new Intent();
        mIntent.setClass(CONTEXT, STOP_TO_SERVICE_CLASS_NAME);
        CONTEXT.stopService(mIntent);
    }

    /**
     * 发送广播
     */
    public static void sendBroadcast(Context CONTEXT, String content){
        // Uses a fresh Intent rather than the shared one, so the command extra never leaks into
        // activity or service launches.
        Intent intent = new Intent();
        intent.setAction(GlobalVar.BroadcastAction);
        intent.putExtra(GlobalVar.BroadcastCommand, content);
        // Restricting the package delivers the broadcast only to receivers inside this app.
        intent.setPackage(CONTEXT.getPackageName());
        CONTEXT.sendBroadcast(intent);
    }


}
