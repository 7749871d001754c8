/*
 * Declares the custom permission name string used for the app's push messages.
 */
package com.brarano.parking;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.brarano.parking.permission.JPUSH_MESSAGE";
    }
}
