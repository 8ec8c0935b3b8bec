/*
 * Supplies Retrofit with converters that turn Joda-Time values (DateTime, Duration, LocalDate,
 * LocalDateTime, LocalTime) into request strings such as path and query parameters. Retrofit asks
 * stringConverter about each parameter type, and an exact class match returns one of five
 * stateless singleton converters. The date and time types are printed with shared ISO formatters,
 * while Duration formatting is handed to DurationTypeAdapter.convertToString.
 */
package com.dormevio.icon.mobile.converters;

import com.dormevio.icon.mobile.adapters.DurationTypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JodaTimeConverterFactory extends Converter.Factory {

  /**
   * Built once at class load; the private constructor makes this the only instance.
   */
  public static final JodaTimeConverterFactory INSTANCE = create();

  private static JodaTimeConverterFactory create() {
    return new JodaTimeConverterFactory();
  }

  private JodaTimeConverterFactory() {
  }

  @Override
  public Converter<?, String> stringConverter(Type type, Annotation[] annotations,
                                              Retrofit retrofit) {
    // Compares Class identity, so subclasses or generic Type forms of these classes fall through
    // to null.
    if(type == DateTime.class){
      return DateTimeConverter.INSTANCE;
    }
    if(type == Duration.class){
      return DurationConverter.INSTANCE;
    }
    if(type == LocalDate.class){
      return LocalDateConverter.INSTANCE;
    }
    if(type == LocalDateTime.class){
      return LocalDateTimeConverter.INSTANCE;
    }
    if(type == LocalTime.class){
      return LocalTimeConverter.INSTANCE;
    }
    // Null tells Retrofit this factory does not handle the type, so later factories or Retrofit's
    // default toString conversion apply.
    return null;
  }

  /** Converts objects to their ISO 8601 representation. */
  public static class DateTimeConverter implements Converter<DateTime, String> {
    static final DateTimeConverter INSTANCE = new DateTimeConverter();
    /**
     * Joda formatters are immutable and thread-safe, so one static instance serves every call; it
     * prints date, time with milliseconds, and zone offset.
     */
    private static final DateTimeFormatter formatter = ISODateTimeFormat.dateTime();

    private DateTimeConverter(){
    }

    @Override
    public String convert(DateTime value) {
      // The formatter has no zone override, so the value is printed in its own time zone.
      return formatter.print(value);
    }
  }

  public static class DurationConverter implements Converter<Duration, String>{
    static final DurationConverter INSTANCE = new DurationConverter();

    private DurationConverter(){
    }

    @Override
    public String convert(Duration value) {
      // Delegates so query strings use the same duration text as
      // DurationTypeAdapter.convertToString.
      return DurationTypeAdapter.convertToString(value);
    }
  }

  public static class LocalDateConverter implements Converter<LocalDate, String>{
    static final LocalDateConverter INSTANCE = new LocalDateConverter();
    /**
     * Prints year, month and day only.
     */
    private static final DateTimeFormatter formatter = ISODateTimeFormat.date();

    private LocalDateConverter(){
    }

    @Override
    public String convert(LocalDate value) {
      return formatter.print(value);
    }
  }

  public static class LocalDateTimeConverter implements Converter<LocalDateTime, String>{
    static final LocalDateTimeConverter INSTANCE = new LocalDateTimeConverter();
    private static final DateTimeFormatter formatter = ISODateTimeFormat.dateTime();

    private LocalDateTimeConverter(){
    }

    @Override
    public String convert(LocalDateTime value) {
      return formatter.print(value);
    }
  }

  public static class LocalTimeConverter implements Converter<LocalTime, String>{
    static final LocalTimeConverter INSTANCE = new LocalTimeConverter();
    private static final DateTimeFormatter formatter = ISODateTimeFormat.time();

    private LocalTimeConverter(){
    }

    @Override
    public String convert(LocalTime value) {
      return formatter.print(value);
    }
  }
}
