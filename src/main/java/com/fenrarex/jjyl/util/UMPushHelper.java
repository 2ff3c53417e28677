/*
 * Sets up Umeng push and analytics in two steps from fixed key, secret and channel constants.
 * preInit configures the ACCS client under the tag "default" and then calls UMConfigure.preInit.
 * Its own doc comment places it before other components, such as push, are started. init fully
 * initializes UMConfigure for phone devices. Only in the main process does it also register the
 * Xiaomi, Huawei, OPPO and vivo vendor channels.
 */
package com.fenrarex.jjyl.util;

import android.app.Application;
import android.content.Context;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.framework.UMFrUtils;
import com.umeng.commonsdk.utils.UMUtils;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * 专用友盟推送初始化方法
 */

public class UMPushHelper {

    /**
     * Passed raw to UMConfigure but prefixed with "umeng:" for ACCS.
     */
    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
    private static final String CHANNEL = "Umeng";

    private static final String MI_ID = "YOUR_MI_APP_ID";
    private static final String MI_KEY = "YOUR_MI_APP_KEY";
    private static final String OPPO_KEY = "YOUR_OPPO_APP_KEY";
    private static final String OPPO_SECRET = "YOUR_OPPO_APP_SECRET";

    /**
     * 作用：
     * 开启其他组件（比如推送组件）之前，调用的统计sdk基础组件的预初始化函数。
     *
     * @param context 应用程序上下文
     */
    public static void preInit(Context context) {
        // Any exception from ACCS setup is printed and swallowed, so UMConfigure.preInit still
        // runs afterwards.
        try {
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            builder.setAppKey("umeng:" + APP_KEY);
            builder.setAppSecret(MESSAGE_SECRET);
            builder.setTag("default");
            ACCSClient.init(context, builder.build());
            // The tag must match the one set on the builder above.
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (Exception e) {
            e.printStackTrace();
        }
        UMConfigure.preInit(context, APP_KEY, CHANNEL);
    }

    /**
     * 初始化普通统计组件
     */
    public static void init(Context context) {
        // MESSAGE_SECRET is the push secret argument here, and the device type is fixed to phone.
        UMConfigure.init(context, APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, MESSAGE_SECRET);
        // Other processes get only the UMConfigure.init call, with no vendor channels.
        if (isMainProcess(context)) {
            registerDeviceChannel(context);
        }
    }

    /**
     * Huawei registration takes an Application, so the application context is cast to one.
     */
    private static void registerDeviceChannel(Context context) {
        //小米通道
        MiPushRegistar.register(context, MI_ID, MI_KEY);
        //华为通道
        HuaWeiRegister.register(((Application) context.getApplicationContext()));
        //oppo通道   appKey appSecret
        OppoRegister.register(context, OPPO_KEY, OPPO_SECRET);
        //vivo通道
        VivoRegister.register(context);
    }

    public static boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

    /**
     * Returns true in the main process. Otherwise it returns true only when the process name ends
     * with ":channel", for example "com.fenrarex.jjyl:channel". An unknown (null) process name
     * gives false.
     */
    private static boolean shouldInitPush(Context context) {
        if (isMainProcess(context)) {
            return true;
        } else {
            String processName = UMFrUtils.getCurrentProcessName(context);
            if (processName == null) {
                return false;
            }
            return processName.endsWith(":channel");
        }
    }
}
