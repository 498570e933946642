/*
 * Checks TagLogger's message formatting and its level filter, reading results back from
 * Robolectric's captured log. A message without arguments such as "100%" comes back unchanged
 * after the prefix, even though a lone percent sign is not a valid format string.
 */
package app.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TagLoggerTest {

    @Test
    public void prefixAndLevels() {
        // The expected prefix is this test's class name, and messages are written under the tag
        // "snoopdetector".
        TagLogger logger = new TagLogger();
        assertEquals("TagLoggerTest: 3 faces", logger.format("%d faces", 3));
        assertEquals("TagLoggerTest: 100%", logger.format("100%"));

        // the platform lets only errors through: levels below logLevel are dropped
        ShadowLog.setLoggable("snoopdetector", Log.ERROR);
        // A message passes when it reaches logLevel or when the platform enables its level for the
        // tag. Here info fails both checks and warn passes by logLevel alone.
        logger.logLevel = Log.WARN;
        logger.info("dropped");
        logger.warn("kept %s", "w");
        // the platform enables debug for the tag: it passes below logLevel
        ShadowLog.setLoggable("snoopdetector", Log.DEBUG);
        logger.debug("enabled");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("snoopdetector");
        // The log holds two entries, the warn and the debug; the info never reached it.
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("TagLoggerTest: kept w", logs.get(0).msg);
        assertEquals("TagLoggerTest: enabled", logs.get(1).msg);
    }
}
