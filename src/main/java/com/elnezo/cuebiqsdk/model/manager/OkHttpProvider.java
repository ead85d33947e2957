package com.elnezo.cuebiqsdk.model.manager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.elnezo.cuebiqsdk.api.ApiConfiguration;
import com.elnezo.cuebiqsdk.api.AuthInterceptor;
import com.elnezo.cuebiqsdk.api.Environment;
import com.elnezo.cuebiqsdk.api.GzipRequestInterceptor;

public class OkHttpProvider {

    /**
     * Stays null until initOkHttpClient runs; every later call replaces it with a newly built
     * client.
     */
    private static OkHttpClient mOkHttpClient;

    /**
     * Initializes the OkHttpClient singleton instance with an apiKey passed to the auth interceptor
     * @param apiKey The api key
     */
    public static void initOkHttpClient(String apiKey){
        OkHttpClient.Builder okBuilder=new OkHttpClient.Builder();

        okBuilder.addInterceptor(new AuthInterceptor(apiKey));
        okBuilder.addInterceptor(new GzipRequestInterceptor());

        // Bodies are logged at every environment except PRODUCTION. The environment is read once
        // here, so changing it later leaves this client's level as it was.
        okBuilder.addInterceptor(new HttpLoggingInterceptor().setLevel((ApiConfiguration.workingEnvironment== Environment.PRODUCTION)? HttpLoggingInterceptor.Level.NONE :HttpLoggingInterceptor.Level.BODY));

        mOkHttpClient=okBuilder.build();
    }

    /**
     * This method returns the singleton instance of the OkHttpClient
     * @return the client, or null if not initialized yet
     */
    public static OkHttpClient get(){
        return mOkHttpClient;
    }
}
