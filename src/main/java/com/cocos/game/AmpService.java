/*
 * Static holder for one MAppActivity reference, kept in the field app.
 */
package com.cocos.game;

public class AmpService {
    public static MAppActivity app;
}
