package app.net.api;

import d5.c0_2;
import d5.j_2;

import j4.h0_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Wraps the delegate converter for each requested type, so any result type can come back null.
 */
public final class NullOnEmptyConverterFactory extends j_2.a_2 {
    @Override
    public j_2<h0_2, ?> b(
            Type type, Annotation[] annotations, c0_2 retrofit) {
        // The delegate is what retrofit.c returns for the same type and annotations, with this
        // factory passed in.
        final j_2 delegate =
                retrofit.c(this, type, annotations);
        return new NullOnEmptyConverter<>(delegate);
    }

    // An empty body converts to null instead of reaching the delegate converter.
    public static final class NullOnEmptyConverter<F, T> implements j_2 {
        public final j_2 converter;

        @Override
        public Object a(Object o) {
            h0_2 body = (h0_2)o;
            // Only a c() of exactly 0 yields null; any other value, even a negative one, goes to
            // the delegate.
            if (body.c() == 0) return null;
            return converter.a(body);
        }

        public NullOnEmptyConverter(j_2 converter) {
            this.converter = converter;
        }
    }
}
