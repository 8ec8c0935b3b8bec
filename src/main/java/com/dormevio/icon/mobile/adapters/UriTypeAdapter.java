/*
 * Gson adapter that stores android.net.Uri values as JSON strings. A missing value, a JSON null or
 * an empty string reads as null. Any other text goes to Uri.parse. Writing emits JSON null for
 * null and the Uri's toString text otherwise, so values round-trip as plain text.
 */
package com.dormevio.icon.mobile.adapters;

import android.net.Uri;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class UriTypeAdapter extends TypeAdapter<Uri> {
    public final static UriTypeAdapter INSTANCE = new UriTypeAdapter();

    @Override public Uri read(final JsonReader reader) throws IOException {
        if (!reader.hasNext()) return null;
        if (reader.peek() == JsonToken.NULL) { reader.nextNull(); return null; }
        String value = reader.nextString();
        if (value == null || value.isEmpty()) {
            return null;
        }

        return Uri.parse(value);
    }

    @Override public void write(final JsonWriter writer, final Uri value) throws IOException {
        if (value == null) { writer.nullValue(); return; }
        writer.value(value.toString());
    }
}
