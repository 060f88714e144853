/*
 * Supplies a Retrofit Converter.Factory that uses fastjson both ways: responses are read as text
 * and parsed into the requested type, and request bodies are written as JSON with a UTF-8 JSON
 * media type.
 */
package app.network;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** JSON bodies to and from the app's server, with fastjson (the entities are fastjson POJOs). */
public final class ConverterFactories {
    public static final ConverterFactories INSTANCE = new ConverterFactories();
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=UTF-8");

    private ConverterFactories() {
    }

    public Converter.Factory create() {
        return new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(@NonNull Type type, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
                // A String return type gets the raw text, and an empty body becomes null instead
                // of being parsed; the finally block closes the body even when parsing throws.
                return body -> {
                    try {
                        String text = body.string();
                        if (type == String.class) return text;
                        return text.isEmpty() ? null : JSON.parseObject(text, type);
                    } finally {
                        body.close();
                    }
                };
            }

            @Override
            public Converter<?, RequestBody> requestBodyConverter(@NonNull Type type, @NonNull Annotation[] parameterAnnotations, @NonNull Annotation[] methodAnnotations, @NonNull Retrofit retrofit) {
                // Every @Body value, a fastjson JSONObject included, goes through toJSONString.
                return value -> RequestBody.create(JSON.toJSONString(value), JSON_TYPE);
            }
        };
    }
}
