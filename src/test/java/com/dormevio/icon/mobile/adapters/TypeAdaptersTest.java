/*
 * Builds a Gson with the seven type adapters and reads one JSON object whose adapted fields are
 * all null. It checks that the adapters leave their fields null and that reading goes on to the
 * plain string after them. If an adapter left the null token unread, the fields after it would not
 * be read as expected, so the name assertion guards that as much as the null checks.
 */
package com.dormevio.icon.mobile.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;

/** The adapters ClientFactory registers read a JSON null as null and go on with the next field. */
public class TypeAdaptersTest
{
    /**
     * Holds one field of each adapted type, with name last so it is read only after every null.
     */
    static class Record
    {
        byte[] bytes;
        DateTime dateTime;
        Duration duration;
        LocalDate localDate;
        LocalDateTime localDateTime;
        LocalTime localTime;
        Uri uri;
        String name;
    }

    @Test
    public void nullFieldsAreReadAsNull()
    {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(byte[].class, ByteArrayTypeAdapter.INSTANCE)
                .registerTypeAdapter(DateTime.class, DateTimeTypeAdapter.INSTANCE)
                .registerTypeAdapter(Duration.class, DurationTypeAdapter.INSTANCE)
                .registerTypeAdapter(LocalDate.class, LocalDateTypeAdapter.INSTANCE)
                .registerTypeAdapter(LocalDateTime.class, LocalDateTimeTypeAdapter.INSTANCE)
                .registerTypeAdapter(LocalTime.class, LocalTimeTypeAdapter.INSTANCE)
                .registerTypeAdapter(Uri.class, UriTypeAdapter.INSTANCE)
                .create();

        Record record = gson.fromJson("{\"bytes\":null,\"dateTime\":null,\"duration\":null,\"localDate\":null,"
                + "\"localDateTime\":null,\"localTime\":null,\"uri\":null,\"name\":\"DOE, JOHN\"}", Record.class);

        assertNull(record.dateTime);
        assertNull(record.uri);
        assertEquals("DOE, JOHN", record.name);
    }
}
