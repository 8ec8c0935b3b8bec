/*
 * Gson adapter that turns JSON strings into Joda LocalTime values and back. Reading gives null
 * when the reader has no next value, when it holds a JSON null (which is consumed first), or when
 * the string is empty. Writing prints null values as JSON null and all others with Joda's ISO time
 * formatter.
 */
package com.dormevio.icon.mobile.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;

public class LocalTimeTypeAdapter extends TypeAdapter<LocalTime>  {
    public final static LocalTimeTypeAdapter INSTANCE = new LocalTimeTypeAdapter();
    private static final DateTimeFormatter formatter = ISODateTimeFormat.time();
    private static final DateTimeFormatter parser = ISODateTimeFormat.localTimeParser();

    @Override public LocalTime read(final JsonReader reader) throws IOException {
        if (!reader.hasNext()) return null;
        if (reader.peek() == JsonToken.NULL) { reader.nextNull(); return null; }
        String value = reader.nextString();
        if (value == null || value.isEmpty()) {
            return null;
        }
        // The parser yields a LocalDateTime, so only its time-of-day part is returned.
        LocalDateTime dateTime = parser.parseLocalDateTime(value);
        return dateTime.toLocalTime();
    }

    @Override public void write(final JsonWriter writer, final LocalTime value) throws IOException {
        if (value == null) { writer.nullValue(); return; }
        writer.value(formatter.print(value));
    }
}
