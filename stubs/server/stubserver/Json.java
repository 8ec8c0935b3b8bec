// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Base64;
import java.util.function.Function;

/**
 * JSON as the app's Gson reads and writes it (com.dormevio.icon.mobile.adapters): date-times as
 * ISO text with millis and offset ("2024-03-01T09:30:00.000-05:00", "Z" for UTC), dates as
 * "2024-03-01", byte arrays as Base64; null and "" read as null.
 */
public final class Json
{
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final DateTimeFormatter LOCAL_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter SHORT_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /** A date, optionally with a time, optionally with an offset ("+01:00", "+0100" or "Z"). */
    private static final DateTimeFormatter PARSER = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .optionalStart().appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
            .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
            .toFormatter();

    public static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(byte[].class, text(b -> Base64.getEncoder().encodeToString(b), Base64.getDecoder()::decode))
            .registerTypeAdapter(OffsetDateTime.class, text(Json::dateTime, Json::parseDateTime))
            .registerTypeAdapter(LocalDateTime.class, text(LOCAL_DATE_TIME::format, s -> parseDateTime(s).toLocalDateTime()))
            .registerTypeAdapter(LocalDate.class, text(LocalDate::toString, s -> parseDateTime(s).toLocalDate()))
            .create();

    private Json() {}

    /** The app's date-time text for this moment, e.g. for a record's entered date. */
    public static String now()
    {
        return dateTime(OffsetDateTime.now());
    }

    public static String dateTime(OffsetDateTime value)
    {
        return DATE_TIME.format(value);
    }

    /** A date or date-time text as MM/dd/yyyy (the app's display text), or null. */
    public static String shortDate(String text)
    {
        return text == null ? null : SHORT_DATE.format(parseDateTime(text));
    }

    /** Reads a date or date-time as the app sends it (bodies and query values); no offset means local time. */
    public static OffsetDateTime parseDateTime(String text)
    {
        TemporalAccessor parsed = PARSER.parse(text);
        LocalDateTime local = LocalDateTime.from(parsed);
        ZoneOffset offset = parsed.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(parsed)
                : ZoneId.systemDefault().getRules().getOffset(local);
        return local.atOffset(offset);
    }

    private static <T> TypeAdapter<T> text(Function<T, String> print, Function<String, T> parse)
    {
        return new TypeAdapter<T>()
        {
            @Override
            public void write(JsonWriter out, T value) throws IOException
            {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(print.apply(value));
                }
            }

            @Override
            public T read(JsonReader in) throws IOException
            {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                String text = in.nextString();
                return text.isEmpty() ? null : parse.apply(text);
            }
        };
    }
}
