/*
 * Wraps one Gson configured with ISO-8601 converters for java.util.Date and Joda DateTime, reached
 * through a lazily created shared instance. fromJson insists that the whole input is consumed, and
 * toJson writes a null source as the JSON literal null. Date values in both directions pass
 * through the nested converter classes registered in the constructor.
 */
package com.dormevio.icon.mobile.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class JsonService {

    private static JsonService instance;
    private Gson gson;

    /**
     * A null string yields null without parsing. After one value is read, the reader must be at
     * END_DOCUMENT, so trailing content such as the second object in "{}{}" ends in
     * JsonIOException; this check is skipped when the parsed result is null.
     */
    @SuppressWarnings("unchecked")
    public <T> T fromJson(final String json, final Type type) {
        T result = null;
        if (json != null) {
            Reader reader  = new StringReader(json);
            JsonReader jsonReader = gson.newJsonReader(reader);
            result = gson.fromJson(jsonReader, type);

            try {
                if (result != null && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                     throw new JsonIOException("JSON document was not fully consumed.");
                }
            } catch (MalformedJsonException e) {
                throw new JsonIOException(e);
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
        }
        return result;
    }

    public String toJson(Object src) {
        // A null source is written as JsonNull through a fresh writer, giving the text null
        // instead of failing on src.getClass().
        if (src == null) {
            StringWriter sink = new StringWriter();
            try {
                gson.toJson(JsonNull.INSTANCE, gson.newJsonWriter(sink));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            return sink.toString();
        } else {
            // Uses the runtime class, so fields of a subclass are written even when the caller
            // holds a supertype reference.
            return gson.toJson(src, src.getClass());
        }
    }

    /**
     * An explicit type is needed for generic values such as lists, whose element type getClass()
     * cannot report.
     */
    public String toJson(Object src, Type type) {
        return gson.toJson(src, type);
    }

    private JsonService() {
        // registerTypeAdapter matches exact types, so these converters apply to Date and DateTime
        // but not to subclasses of them.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateTypeConverter());
        builder.registerTypeAdapter(DateTime.class, new DateTimeTypeConverter());
        gson = builder.create();
    }

    public static JsonService getInstance() {
        // Created on the first call; every later caller shares this instance and its Gson.
        if (instance == null) {
            instance = new JsonService();
        }
        return instance;
    }

    public static class DateTypeConverter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        private static final DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
        private static final DateTimeFormatter formatter =  ISODateTimeFormat.dateTime();

        private DateTypeConverter() {
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // new DateTime(src) takes the default time zone, so the output carries the device's
            // offset and always includes milliseconds.
            return new JsonPrimitive(new DateTime(src).toString(formatter));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {
            // dateTimeParser also accepts partial forms such as a date with no time; an
            // unparseable string throws IllegalArgumentException, with no fallback in this
            // converter.
            return new Date(parser.parseDateTime(json.getAsString()).getMillis());
        }
    }

    public static class DateTimeTypeConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

        private static final DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
        private static final DateTimeFormatter formatter =  ISODateTimeFormat.dateTime();

        private DateTimeTypeConverter() {
        }

        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            // Keeps the DateTime's own zone and offset, unlike the Date converter, which always
            // writes in the default zone.
            return new JsonPrimitive(src.toString(formatter));
        }

        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {
            // A value the ISO parser rejects is handed to Gson's default Date adapter.
            try {
                return parser.parseDateTime(json.getAsString());
            } catch (java.lang.IllegalArgumentException e) {
                // A fresh Gson has none of the custom adapters, so this fallback never calls back
                // into this converter; the DateTime built from it uses the default zone.
                Date date =  new Gson().fromJson(json, Date.class);
                return new DateTime(date);
            }
        }
    }
}
