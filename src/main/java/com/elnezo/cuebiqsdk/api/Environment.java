/*
 * The two API environments that ApiConfiguration.workingEnvironment can select.
 */
package com.elnezo.cuebiqsdk.api;

public enum Environment {
    PRODUCTION, DEVELOPMENT
}
