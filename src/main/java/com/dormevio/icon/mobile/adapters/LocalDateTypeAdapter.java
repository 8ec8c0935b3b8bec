/*
 * Gson adapter for Joda LocalDate values. It writes year-month-day only and reads through a parser
 * that also accepts a time part. A null token, an empty string or no remaining value reads as
 * null.
 */
package com.dormevio.icon.mobile.adapters;

import static org.joda.time.format.ISODateTimeFormat.localDateOptionalTimeParser;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class LocalDateTypeAdapter extends TypeAdapter<LocalDate>
{
    /**
     * Prints only year, month and day, so no time part is ever written.
     */
    private static final DateTimeFormatter formatter = ISODateTimeFormat.yearMonthDay();
    private static final DateTimeFormatter parser = localDateOptionalTimeParser();

    public final static LocalDateTypeAdapter INSTANCE = new LocalDateTypeAdapter();

    @Override
    public void write(JsonWriter out, LocalDate value) throws IOException {
        if(value == null)
            out.nullValue();
        else
            out.value(formatter.print(value));
    }

    @Override
    public LocalDate read(JsonReader in) throws IOException {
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

        // Parsing as a local date-time first lets text with a time part still be read; toLocalDate
        // then drops the time.
        return parser.parseLocalDateTime(text).toLocalDate();
    }
}
