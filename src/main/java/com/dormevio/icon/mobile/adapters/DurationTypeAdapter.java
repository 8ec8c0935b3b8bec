/*
 * Gson adapter that converts Joda Durations to and from text shaped as an optional minus sign,
 * optional days with a dot, then hh:mm:ss and an optional fraction. convertToString splits the
 * milliseconds into days, hours, minutes, seconds and a remainder. durationFromString matches the
 * same shape with a regex and sums the parts back into milliseconds. Text that does not match
 * reads as null.
 */
package com.dormevio.icon.mobile.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.Duration;

public class DurationTypeAdapter extends TypeAdapter<Duration>
{
    public final static DurationTypeAdapter INSTANCE = new DurationTypeAdapter();

    private static final String ZERO = "00:00:00";
    /**
     * Group 1 is the minus sign, 2 the optional days, 3 to 5 the two-digit hours, minutes and
     * seconds, and 6 the optional fraction.
     */
    private static final Pattern pattern = Pattern.compile("^(-)?(?:(\\d+)\\.)?(\\d{2}):(\\d{2}):(\\d{2})(?:.(\\d+))?$");

    /**
     * Worked example: 90061001 ms is 1 day (86400000), leaving 3661001, which gives 1 hour, 1
     * minute, 1 second and 1 ms, so the result is "1.01:01:01.001". Likewise -1500 gives
     * "-00:00:01.500".
     */
    public static String convertToString(Duration duration)
    {
        long milliseconds = duration.getMillis();
        // Zero takes a shortcut and returns the constant without a fraction.
        if(milliseconds == 0)
            return ZERO;

        StringBuilder builder = new StringBuilder(10);
        if(milliseconds < 0)
            builder.append("-");
        milliseconds = Math.abs(milliseconds);

        // Days appear only when at least one full day is present, so hours always stay below 24.
        long days = milliseconds / (1000 * 60 * 60 * 24);
        if(days > 0)
        {
            builder.append(String.format(Locale.US, "%d.", days));
            milliseconds -= days * (1000 * 60 * 60 * 24);
        }

        long hours = milliseconds / (1000 * 60 * 60);
        milliseconds -= hours * (1000 * 60 * 60);

        long minutes = milliseconds / (1000 * 60);
        milliseconds -= minutes * (1000 * 60);

        long seconds = milliseconds / 1000;
        milliseconds -= seconds * 1000;

        builder.append(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
        // Milliseconds appear only when non-zero, padded to three digits, so 1500 ms ends in
        // ".500".
        if(milliseconds > 0)
            builder.append(String.format(Locale.US, ".%03d", milliseconds));

        return builder.toString();
    }

    @Override
    public void write(JsonWriter out, Duration value) throws IOException
    {
        if(value == null)
            out.nullValue();
        else
            out.value(convertToString(value));
    }

    @Override
    public Duration read(JsonReader in) throws IOException {
        if (!in.hasNext())
            return null;

        // A null token must be consumed with nextNull so the reader moves past it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String text = in.nextString();
        if (text == null || text.isEmpty())
            return null;

        return durationFromString(text);
    }

    private static Duration durationFromString(String durationString)
    {
        MatchResult m = null;
        Matcher f = pattern.matcher(durationString);
        if (f.matches())
            m = f.toMatchResult();

        if (m == null)
            return null;

        // The sign applies to every part, so "-1.02:00:00" is minus one day and minus two hours.
        int sign = "-".equals(m.group(1)) ? -1 : 1;
        long days = (m.group(2) != null && m.group(2).length() > 0) ? sign * Long.parseLong(m.group(2)) : 0;
        long hours = sign * Long.parseLong(m.group(3));
        long minutes = sign * Long.parseLong(m.group(4));
        long seconds = sign * Long.parseLong(m.group(5));
        // The fraction is read as a decimal part of a second and truncated to milliseconds: ".5"
        // gives 500 and ".1234567" gives 123.
        long mscSeconds = (m.group(6) != null && m.group(6).length() > 0) ? sign * (new BigDecimal("0." + m.group(6)).multiply(BigDecimal.valueOf(1000))).longValue() : 0;

        // 3600000 * 24 is int arithmetic, but its value of 86400000 fits in an int before it is
        // multiplied by the long days.
        long totalMiliSeconds = days * (3600000 * 24) + hours * 3600000 + minutes * 60000 + seconds * 1000 + mscSeconds;

        return new Duration(totalMiliSeconds);
    }

}
