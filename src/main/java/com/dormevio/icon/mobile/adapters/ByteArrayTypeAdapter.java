/*
 * Gson adapter that writes byte arrays as base64 strings and reads them back. A null token, an
 * empty string or no remaining value reads as null.
 */
package com.dormevio.icon.mobile.adapters;

import com.google.common.io.BaseEncoding;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ByteArrayTypeAdapter extends TypeAdapter<byte[]>
{
    public final static ByteArrayTypeAdapter INSTANCE = new ByteArrayTypeAdapter();

    @Override
    public void write(JsonWriter out, byte[] value) throws IOException {
        if(value == null)
            out.nullValue();
        else
            out.value(BaseEncoding.base64().encode(value));
    }

    @Override
    public byte[] read(JsonReader in) throws IOException {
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

        // Text that is not valid base64 makes the decoder throw an IllegalArgumentException.
        return BaseEncoding.base64().decode(text);
    }
}
