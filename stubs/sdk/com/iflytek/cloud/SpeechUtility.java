// Stand-in for iFlytek MSC SpeechUtility (com.iflytek.cloud): no speech service is installed here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static SpeechUtility createUtility(Context context, String params) {
        if (utility == null) utility = new SpeechUtility();
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        return false;
    }
}
