/*
 * Static holders through which other classes reach one MAppActivity and one codeVerifier string.
 */
package com.cocos.game;

public class mZaloSDK {
    public static MAppActivity app;

    public static String codeVerifier;
}
