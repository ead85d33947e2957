package com.elnezo.cuebiqsdk.model.manager;

import a.u;

import com.elnezo.cuebiqsdk.api.ApiConfiguration;
import com.elnezo.cuebiqsdk.api.AuthInterceptor;
import com.elnezo.cuebiqsdk.api.Environment;
import com.elnezo.cuebiqsdk.api.GzipRequestInterceptor;
import com.elnezo.cuebiqsdk.api.HttpLoggingInterceptor;

public class OkHttpProvider {

    /**
     * Stays null until initOkHttpClient runs; every later call replaces it with a newly built
     * client.
     */
    private static u mOkHttpClient;

    /**
     * Initializes the OkHttpClient singleton instance with an apiKey passed to the auth interceptor
     * @param apiKey The api key
     */
    public static void initOkHttpClient(String apiKey){
        u.a_2 okBuilder=new u.a_2();

        okBuilder.a(new AuthInterceptor(apiKey));
        okBuilder.a(new GzipRequestInterceptor());

        // Bodies are logged at every environment except PRODUCTION. The environment is read once
        // here, so changing it later leaves this client's level as it was.
        okBuilder.a(new HttpLoggingInterceptor().setLevel((ApiConfiguration.workingEnvironment== Environment.PRODUCTION)? HttpLoggingInterceptor.Level.NONE :HttpLoggingInterceptor.Level.BODY));

        mOkHttpClient=okBuilder.a();
    }

    /**
     * This method returns the singleton instance of the OkHttpClient
     * @return the client, or null if not initialized yet
     */
    public static u get(){
        return mOkHttpClient;
    }
}
