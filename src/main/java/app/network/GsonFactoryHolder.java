package app.network;

import com.google.gson.Gson;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/** JSON bodies with Gson, for the Retrofit of ApiClient. */
public final class GsonFactoryHolder {
    public static final GsonFactoryHolder instance = new GsonFactoryHolder();
    private final Gson gson = new Gson();

    private GsonFactoryHolder() {
    }

    public Converter.Factory create() {
        return GsonConverterFactory.create(gson);
    }
}
