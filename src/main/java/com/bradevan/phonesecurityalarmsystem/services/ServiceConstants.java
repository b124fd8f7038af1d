/*
 * Intent action strings that the tile and widget send to start or stop ForegroundService, and one
 * integer ID grouped under NOTIFICATION_ID.
 */
package com.bradevan.phonesecurityalarmsystem.services;

public class ServiceConstants {

    public interface ACTION {
        String STARTFOREGROUND_ACTION = "com.bradevan.phonesecurityalarmsystem.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.bradevan.phonesecurityalarmsystem.action.stopforeground";

    }

    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 101;
    }
}
