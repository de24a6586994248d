/*
 * Checks Logger.compareVersions. Parts compare as numbers, so 2.1.10 is newer than 2.1.6. Missing
 * parts count as zero, so 2.1 equals 2.1.0. An empty version sorts below any real one.
 */
package it.open.androidlab.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void compareVersionsOrdersByNumericParts() {
        assertTrue(Logger.compareVersions("2.1.6", "2.1.10") < 0);
        assertTrue(Logger.compareVersions("2.2", "2.1.9") > 0);
        assertEquals(0, Logger.compareVersions("2.1", "2.1.0"));
        // No remote version (empty) never marks the app as expired.
        assertTrue(Logger.compareVersions("2.1.6", "") > 0);
    }
}
