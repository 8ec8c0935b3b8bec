/*
 * Lets Retrofit turn a ParameterMap.Parameter into a request string by unwrapping it and reusing
 * whatever string converter Retrofit resolves for the wrapped value. stringConverter only answers
 * for the exact Parameter class, so a wrapped DateTime, for example, is formatted just as a bare
 * DateTime parameter would be.
 */
package com.dormevio.icon.mobile.converters;

import com.dormevio.web.ParameterMap;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ParameterMapConverterFactory extends Converter.Factory {

  public static final ParameterMapConverterFactory INSTANCE = create();

  private static ParameterMapConverterFactory create() {
    return new ParameterMapConverterFactory();
  }

  private ParameterMapConverterFactory() {
  }

  @Override
  public Converter<ParameterMap.Parameter, String> stringConverter(Type type, Annotation[] annotations,
                                                     Retrofit retrofit) {
    if(type != ParameterMap.Parameter.class){
      return null;
    }
    // A new converter is built per lookup and keeps the Retrofit instance for its later value
    // lookups.
    return new ParameterMapConverter(retrofit);
  }

  public class ParameterMapConverter implements Converter<ParameterMap.Parameter, String> {
    private final Retrofit retrofit;

    public ParameterMapConverter(Retrofit retrofit){
      this.retrofit = retrofit;
    }

    @Override
    public String convert(ParameterMap.Parameter parameter) {
      if(parameter == null)return null;
      Object value = parameter.getValue();
      // Lookup uses the runtime class of the value, not a declared type, and passes no
      // annotations.
      Converter valueConverter = retrofit.stringConverter(value.getClass(), new Annotation[]{});
      try {
        return (String)valueConverter.convert(value);
      } catch (IOException e) {
        // If the resolved converter throws IOException, the plain toString text is sent instead.
        return value.toString();
      }
    }
  }
}
