package com.elnezo.cuebiqsdk.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the API key to every request as the Authorization header.
 */
public class AuthInterceptor implements Interceptor {
    private final String apiKey;

    public AuthInterceptor(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Authorization", apiKey).build());
    }
}
