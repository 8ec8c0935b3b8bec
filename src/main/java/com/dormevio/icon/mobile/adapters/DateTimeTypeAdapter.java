/*
 * Gson adapter for Joda DateTime values. It writes full ISO 8601 date-times and reads ISO strings
 * whose time part is optional, returning null for a null token, an empty string or no remaining
 * value.
 */
package com.dormevio.icon.mobile.adapters;

import static org.joda.time.format.ISODateTimeFormat.dateOptionalTimeParser;
import static org.joda.time.format.ISODateTimeFormat.dateTime;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeTypeAdapter extends TypeAdapter<DateTime>
{
    /**
     * Prints date, time with milliseconds and offset, so a written value carries its offset.
     */
    private static final DateTimeFormatter formatter = dateTime();
    /**
     * withOffsetParsed keeps the offset found in the text as the result's zone, so +02:00 in the
     * text stays +02:00 instead of being converted to the default zone.
     */
    private static final DateTimeFormatter parser = dateOptionalTimeParser().withOffsetParsed();

    public final static DateTimeTypeAdapter INSTANCE = new DateTimeTypeAdapter();

    @Override
    public void write(JsonWriter out, DateTime value) throws IOException {
        if(value == null)
            out.nullValue();
        else
            out.value(formatter.print(value));
    }

    @Override
    public DateTime read(JsonReader in) throws IOException {
        // When the enclosing array or object has no further value, null is returned without
        // consuming anything.
        if (!in.hasNext())
            return null;

        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String text = in.nextString();
        if (text == null || text.isEmpty())
            return null;

        // Text the parser cannot read makes it throw an IllegalArgumentException out of read.
        return parser.parseDateTime(text);
    }
}
