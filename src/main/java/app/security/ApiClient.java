/*
 * Base for API clients. Its constructor builds one Retrofit instance, shared with subclasses
 * through the protected field, that converts JSON with Gson and uses an OkHttp client with TLS 1.2
 * applied on older Android versions. The base URL comes from a system property and falls back to a
 * built-in default when the property is unset.
 */
package app.security;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {

    protected final Retrofit retrofit;

    protected ApiClient() {
        OkHttpClient client = createHttpClient();

        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("weltano.api.url", "https://api.parking.example/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private OkHttpClient createHttpClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // enable android Tls 1.2
        builder = Tls12SocketFactory.enableTls12(builder);

        return builder.build();
    }

}
