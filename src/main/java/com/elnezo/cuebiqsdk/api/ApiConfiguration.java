/*
 * Holds the one global, mutable choice of API environment, production by default.
 */
package com.elnezo.cuebiqsdk.api;

public class ApiConfiguration {
    public static Environment workingEnvironment = Environment.PRODUCTION;
}
