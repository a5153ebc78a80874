package app.net.api;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Wraps the delegate converter for each requested type, so any result type can come back null.
 */
public final class NullOnEmptyConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        // The delegate is what retrofit.nextResponseBodyConverter returns for the same type and
        // annotations, with this factory passed in.
        final Converter<ResponseBody, ?> delegate =
                retrofit.nextResponseBodyConverter(this, type, annotations);
        return new NullOnEmptyConverter<>((Converter<ResponseBody, Object>) delegate);
    }

    // An empty body converts to null instead of reaching the delegate converter.
    public static final class NullOnEmptyConverter<F, T> implements Converter<ResponseBody, T> {
        public final Converter<ResponseBody, T> converter;

        @Override
        public T convert(ResponseBody body) throws IOException {
            // Only a contentLength() of exactly 0 yields null; any other value, even a negative
            // one, goes to the delegate.
            if (body.contentLength() == 0) return null;
            return converter.convert(body);
        }

        public NullOnEmptyConverter(Converter<ResponseBody, T> converter) {
            this.converter = converter;
        }
    }
}
