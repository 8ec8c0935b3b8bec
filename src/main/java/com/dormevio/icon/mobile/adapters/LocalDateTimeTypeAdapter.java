/*
 * Gson adapter for Joda LocalDateTime values. It writes them with the ISO dateTime printer and
 * reads a date with an optional time, returning null for a null token, an empty string or no
 * remaining value.
 */
package com.dormevio.icon.mobile.adapters;

import static org.joda.time.format.ISODateTimeFormat.dateTime;
import static org.joda.time.format.ISODateTimeFormat.localDateOptionalTimeParser;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;

public class LocalDateTimeTypeAdapter extends TypeAdapter<LocalDateTime>
{
    private static final DateTimeFormatter formatter = dateTime();
    private static final DateTimeFormatter parser = localDateOptionalTimeParser();

    public final static LocalDateTimeTypeAdapter INSTANCE = new LocalDateTimeTypeAdapter();

    @Override
    public void write(JsonWriter out, LocalDateTime value) throws IOException {
        if(value == null)
            out.nullValue();
        else
            out.value(formatter.print(value));
    }

    @Override
    public LocalDateTime read(JsonReader in) throws IOException {
        // When the enclosing array or object has no further value, null is returned without
        // consuming anything.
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

        // Text the parser cannot read makes it throw an IllegalArgumentException out of read.
        return parser.parseLocalDateTime(text);
    }
}
