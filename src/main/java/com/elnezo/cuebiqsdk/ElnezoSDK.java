package com.elnezo.cuebiqsdk;

import android.content.Context;

import com.elnezo.cuebiqsdk.model.manager.OkHttpProvider;

public class ElnezoSDK {

    /**
     * Builds the SDK's HTTP client for the given app key.
     */
    public static void initialize(Context context, String appKey) {
        OkHttpProvider.initOkHttpClient(appKey);
    }
}
