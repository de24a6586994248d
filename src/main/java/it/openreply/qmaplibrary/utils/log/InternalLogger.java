/*
 * Keeps an in-memory, bounded history of tagged log entries and notifies registered listeners
 * after each append. log() adds to a SizedStack sized by MAX_LOG_STACK and then calls every
 * listener; the four logX helpers only fix the type code. Reads go through getLogList,
 * getLogListFilteredByTag (which applies a tag whitelist or blacklist to getLogList's result) and
 * getLogString (which renders that result one line per entry).
 */
package it.openreply.qmaplibrary.utils.log;

import it.openreply.qmaplibrary.utils.ListUtils;
import it.openreply.qmaplibrary.utils.structure.SizedStack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InternalLogger {

    /**
     * stringyfyLogEntry locks on this shared instance while formatting, because SimpleDateFormat
     * is not thread-safe.
     */
    public static final SimpleDateFormat INTERNAL_LOG_DATE_FORMATTER = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");

    /**
     * Capacity given to the SizedStack; past it, the oldest entries are dropped from the front.
     */
    private static final int MAX_LOG_STACK = 1500;

    private final List<TravelLoggerListener> mTravelLoggerListenerList;
    private SizedStack<LogEntry> mLogEntryList;

    public InternalLogger() {
        mLogEntryList = new SizedStack<>(MAX_LOG_STACK);
        mTravelLoggerListenerList = new LinkedList<>();
    }

    public void log(String tag, String message, int type) {
        mLogEntryList.add(new LogEntry(tag, message, type));

        // The empty check runs outside the lock. The loop holds the list lock, so registerObserver
        // and unregisterObserver wait until every listener has been called on the logging thread.
        if(!mTravelLoggerListenerList.isEmpty()) {
            synchronized (mTravelLoggerListenerList) {
                for(TravelLoggerListener t : mTravelLoggerListenerList) {
                    t.onTravelLogUpdate();
                }
            }
        }
    }

    /**
     * Type codes used by these helpers: 0 info, 1 error, 2 warning, 3 success. stringyfyLogEntry
     * prints the raw number.
     */
    public void logInfo(String tag, String message) {
        log(tag, message, 0);
    }

    public void logSuccess(String tag, String message) {
        log(tag, message, 3);
    }

    public void logErr(String tag, String message) {
        log(tag, message, 1);
    }

    public void logWarn(String tag, String message) {
        log(tag, message, 2);
    }

    public synchronized List<LogEntry> getLogList() {
        synchronized (mLogEntryList) {
            return ListUtils.copy(mLogEntryList);
        }
    }

    /**
     * An empty tag list, as ListUtils.isEmpty judges it, yields no entries as a whitelist and
     * every entry as a blacklist. Otherwise, with tags [rpa], a whitelist keeps only entries
     * tagged rpa and a blacklist keeps all the others; matching uses List.contains, so tags are
     * compared with equals.
     */
    public synchronized List<LogEntry> getLogListFilteredByTag(List<String> logTagList, boolean selectedTagListAsWhiteList) {

        List<LogEntry> filteredtLogEntryList;

        if(ListUtils.isEmpty(logTagList) && selectedTagListAsWhiteList) {
            return new ArrayList<>(0);
        }

        filteredtLogEntryList = getLogList();

        if(ListUtils.isEmpty(logTagList) && !selectedTagListAsWhiteList) {
            return filteredtLogEntryList;
        }

        LogEntry logEntry;
        for(Iterator<LogEntry> NotificationDataItemIterator = filteredtLogEntryList.iterator(); NotificationDataItemIterator.hasNext();) {
            logEntry = NotificationDataItemIterator.next();
            if(selectedTagListAsWhiteList) {
                if(!logTagList.contains(logEntry.getTag())) {
                    NotificationDataItemIterator.remove();
                }
            } else {
                if (logTagList.contains(logEntry.getTag())) {
                    NotificationDataItemIterator.remove();
                }
            }
        }

        return filteredtLogEntryList;
    }

    public void registerObserver(TravelLoggerListener travelLoggerListener) {
        synchronized (mTravelLoggerListenerList) {
            // Duplicates by equals are ignored, so a listener registered twice is still notified
            // once per log call.
            if(!mTravelLoggerListenerList.contains(travelLoggerListener)) {
                mTravelLoggerListenerList.add(travelLoggerListener);
            }
        }
    }

    public void unregisterObserver(TravelLoggerListener travelLoggerListener) {
        synchronized (mTravelLoggerListenerList) {
            mTravelLoggerListenerList.remove(travelLoggerListener);
        }
    }

    /**
     * Each entry becomes one LogEntry{...} line ending in a newline, so an empty filter result
     * gives an empty string.
     */
    public String getLogString(List<String> logTagListToShow, boolean selectedTagListAsWhiteList) {
        List<LogEntry> filteredtLogEntryList = getLogListFilteredByTag(logTagListToShow, selectedTagListAsWhiteList);
        StringBuilder builder = new StringBuilder();

        for(LogEntry logEntry : filteredtLogEntryList) {
            builder.append(stringyfyLogEntry(logEntry));
            builder.append("\n");
        }

        return builder.toString();
    }

    private String stringyfyLogEntry(LogEntry logEntry) {
        StringBuilder builder = new StringBuilder();
        builder.append("LogEntry{");
        builder.append("tag='");
        builder.append(logEntry.getTag());
        builder.append("', message='");
        builder.append(logEntry.getMessage());
        builder.append("', type=");
        builder.append(logEntry.getType());
        builder.append(", time=");
        synchronized (INTERNAL_LOG_DATE_FORMATTER) {
            builder.append(INTERNAL_LOG_DATE_FORMATTER.format(Long.valueOf(logEntry.getTime())));
        }
        builder.append("}");

        return builder.toString();
    }

    public interface TravelLoggerListener {
        void onTravelLogUpdate();
    }
}
