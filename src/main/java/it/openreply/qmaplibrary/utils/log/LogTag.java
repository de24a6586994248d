/*
 * Four fixed lowercase strings that code can pass as a log tag.
 */
package it.openreply.qmaplibrary.utils.log;

public class LogTag {

    public static final String RPA = "rpa";
    public static final String STRATEGY = "strategy";
    public static final String KEEP_ALIVE = "keep_alive";
    public static final String LOCATION = "location";

}
