package com.dormevio.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

/**
 * Extracts the error message from a host response.
 */
public class ResponseMessageParser
{
    /**
     * Shared instance. Gson is lenient so bodies that are not strictly valid json can still yield
     * messages.
     */
    public static final ResponseMessageParser INSTANCE;

    static
    {
        // Build a Gson instance that is not strict so most any invalid json will
        // be parsed.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        INSTANCE = new ResponseMessageParser(gson);
    }

    private final Gson gson;

    private ResponseMessageParser(Gson gson)
    {
        this.gson = gson;
    }

    /**
     * Parses the contents of a response into its request error messages.
     *
     * @param errorBody The error response body
     *
     * @return A list of error messages in the response. Host responses with one error message
     * supply the error as a string assigned to the "message" property. Host responses
     * with more than one error message supply an array of error messages assigned to the
     * "messages" property. The json response may be malformed. That is, the json
     * text does not parse into a json object.
     */
    private List<String> parseMessages(Reader errorBody) throws IOException
    {
        // Attempt to parse messages
        JsonReader reader = gson.newJsonReader(errorBody);
        try
        {
            // Only a top-level json object is searched; any other body, including an empty one,
            // falls through to the empty list.
            if (reader.hasNext() && reader.peek() == JsonToken.BEGIN_OBJECT)
            {
                reader.beginObject();

                while (reader.hasNext())
                {
                    // The first key that yields messages wins, and the rest of the object is left
                    // unread.
                    switch (reader.nextName())
                    {
                        case "message":
                            if (reader.peek() == JsonToken.STRING)
                            {
                                return Collections.singletonList(reader.nextString());
                            }
                            reader.skipValue();
                            break;

                        case "messages":
                            if (reader.peek() == JsonToken.BEGIN_ARRAY)
                            {
                                ArrayList<String> result = new ArrayList<String>();
                                reader.beginArray();
                                while (reader.hasNext())
                                {
                                    if (reader.peek() == JsonToken.STRING)
                                    {
                                        result.add(reader.nextString());
                                    }
                                    else
                                    {
                                        // Skip entries that are not strings
                                        reader.skipValue();
                                    }
                                }
                                reader.endArray();

                                // A "messages" array with no string entries does not end the
                                // search; scanning moves on to the remaining keys.
                                if (result.size() > 0)
                                {
                                    return result;
                                }
                            }
                            else
                            {
                                reader.skipValue();
                            }
                            break;

                        default:
                            reader.skipValue();
                            break;
                    }
                }
                // Reached only when no key produced messages.
                reader.endObject();
            }
        }
        finally
        {
            // Close failures are ignored so they cannot replace the result or a parse exception
            // already in flight.
            try
            {
                reader.close();
            }
            catch(IOException ignored)
            {
            }
        }

        // No error messages found!
        return Collections.emptyList();
    }

    /**
     * Malformed json that even lenient parsing rejects throws to the caller.
     */
    public List<String> parseMessages(String errorBody) throws IOException
    {
        Reader in = new StringReader(errorBody);
        try
        {
            return parseMessages(in);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /**
     * Reads the error body from an erroneous response to a call and extracts error messages out of it.
     *
     * @param response The erroneous response from a call.
     *
     * @param <T> The type of expected response.
     *
     * @return A list of error messages parsed out of the call's error.
     */
    public <T> List<String> parseMessages(Response<T> response)
    {
        try
        {
            // errorBody() can be null. The resulting exception is caught below and handled like
            // any other failure.
            Reader errorBody = response.errorBody().charStream();

            try
            {
                List<String> messages = parseMessages(errorBody);

                // If the call failed but no error message was supplied, grab the message off the HTTP response instead.
                if (messages == null || messages.size() == 0)
                {
                    // Falls back to the HTTP reason phrase, so this method never returns an empty
                    // list; callers that test for a non-empty result always see at least one
                    // entry.
                    messages = Collections.singletonList(response.raw().message());
                }

                return messages;
            }
            finally
            {
                try
                {
                    errorBody.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, whether a missing body, an unreadable stream or bad json, falls back to
            // the HTTP reason phrase.
            return Collections.singletonList(response.raw().message());
        }
    }
}
