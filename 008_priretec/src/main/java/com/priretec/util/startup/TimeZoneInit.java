/*
 * Startup stint that reads a "TimeZone" property, builds a ConfigProp from its value and hands it
 * to initTimeZone. An IOException there is ignored, leaving the default zone as it was.
 * initTimeZone acts only when TimeZone.Override is true, then builds a SimpleTimeZone with or
 * without daylight saving rules and makes it the JVM default.
 */
package com.priretec.util.startup;

import com.priretec.util.ConfigProp;
import com.priretec.util.EBadFormat;
import com.priretec.util.Messages;
import com.priretec.util.Msg;
import com.priretec.util.TimeZoneDSTRule;

import java.io.IOException;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * This, of course, initialize custom timezone.
 */
public class TimeZoneInit extends AbstractStint {
    private static final int TOTAL_STAGES = 1;
    /**
     * Converts minutes to milliseconds, as SimpleTimeZone expects.
     */
    private static final int millisPerMinut = 60000;
    private ConfigProp prop;

    public TimeZoneInit(ConfigProp _prop) {
        prop = _prop;
    }

    public int totalStages() {
        return TOTAL_STAGES;
    }

    public void execute() throws Exception {
        nextStage(Messages.getString("TimeZone.Init_configuringLogging"), 0); //$NON-NLS-1$
        try {
            final String tz = prop.getProperty("TimeZone"); //$NON-NLS-1$
            if (tz != null && tz.length() != 0)
                initTimeZone(new ConfigProp(tz));
        } catch (IOException ignore) {}
    }

    public static void initTimeZone(Properties prop) {
        TimeZone tz;
        final boolean use_tz = ConfigProp.getProperty(prop, "TimeZone.Override", false); //$NON-NLS-1$
        // The flag defaults to false, so without it no zone is changed.
        if (! use_tz)
            return;

        Msg.message(Msg.DIAGNOSTIC, Messages.getString("TimeZone.Init_configuringLogging")); //$NON-NLS-1$
        final boolean use_dst = ConfigProp.getProperty(prop, "TimeZone.UseDST", true); //$NON-NLS-1$
        final String id = prop.getProperty("TimeZone.ID", "MSK"); //$NON-NLS-1$ //$NON-NLS-2$
        // Offset is in minutes: the default 180 gives 180 * 60000 = 10800000 ms ahead of UTC.
        final int offset = ConfigProp.getProperty(prop, "TimeZone.UTCOffset", 180); //$NON-NLS-1$
        if (! use_dst)
            tz = new SimpleTimeZone(offset * millisPerMinut, id);
        else
            try {
                // Each DST rule is parsed from text; its getTime() is scaled by 60000 like the
                // offset, so it is taken as minutes.
                String s = prop.getProperty("TimeZone.DSTStart", "March Last Sunday at 120"); //$NON-NLS-1$ //$NON-NLS-2$
                TimeZoneDSTRule start = new TimeZoneDSTRule(s);
                s = prop.getProperty("TimeZone.DSTEnd", "October Last Sunday at 120"); //$NON-NLS-1$ //$NON-NLS-2$
                TimeZoneDSTRule end = new TimeZoneDSTRule(s);
                tz = new SimpleTimeZone(offset * millisPerMinut, id,
                    start.getMonth(), start.getWeeknum(), start.getDayofweek(), start.getTime() * millisPerMinut,
                      end.getMonth(),   end.getWeeknum(),   end.getDayofweek(),   end.getTime() * millisPerMinut);
            } catch (EBadFormat e) {
                // A malformed rule falls back to a fixed-offset zone without daylight saving and
                // logs an alert.
                tz = new SimpleTimeZone(offset * millisPerMinut, id);
                Msg.message(Msg.ALERT, Messages.getString("TimeZone.Initialization_Error") + e.getMessage()); //$NON-NLS-1$
            }
        // Changes the default zone for the whole JVM, so later date handling that uses the default
        // sees it.
        TimeZone.setDefault(tz);
    }
}
