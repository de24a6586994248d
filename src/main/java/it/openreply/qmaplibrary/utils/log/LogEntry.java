package it.openreply.qmaplibrary.utils.log;

/**
 * One entry of the internal log: tag, message, type and the time it was made.
 */
public class LogEntry {

    private final String tag;
    private final String message;
    private final int type;
    private final long time;

    public LogEntry(String tag, String message, int type) {
        this.tag = tag;
        this.message = message;
        this.type = type;
        this.time = System.currentTimeMillis();
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
