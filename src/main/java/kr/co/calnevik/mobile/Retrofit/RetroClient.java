/*
 * Wraps Retrofit for the app's server calls. getInstance returns one shared instance, created on
 * first use; createBaseApi binds the form-post service to it; saveFcmToken sends the token request
 * and maps Retrofit's result onto the three RetroCallback outcomes. createBaseApi must run before
 * saveFcmToken, because apiService is set only there. getApiService works separately: each call
 * builds a new Retrofit with a logging client for a different base URL.
 */
package kr.co.calnevik.mobile.Retrofit;

import android.content.Context;

import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClient {

    /**
     * Holds the latest non-null getInstance argument; the constructor receives the first one but
     * does not use it.
     */
    private static Context mContext;

    private static Retrofit retrofit;
    private RetroBaseAPIService apiService;

    private RetroClient(Context context) {
        retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl("https://www.shop.example/").build();
    }

    public static RetroClient getInstance( Context context ) {
        if (context != null) {
            mContext = context;
        }

        // SingletonHolder is loaded on first access, so the instance is built once, on the first
        // getInstance call.
        return SingletonHolder.INSTANCE;
    }

    public RetroClient createBaseApi() {
        apiService = create(RetroBaseAPIService.class);
        return this;
    }

    public <T> T create(final Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }

        return retrofit.create(service);
    }

    public void saveFcmToken(HashMap<String, String> map, RetroCallback callback) {
        apiService.saveFcmToken(map)
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        // isSuccessful covers status 200 to 299. Any other status, such as 404,
                        // goes to onFailure with that code, and transport or parse errors go to
                        // onError.
                        if (response.isSuccessful()) {
                            callback.onSuccess(response.code(), response.body());
                        } else {
                            callback.onFailure(response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable e) {
                        callback.onError(e);
                    }
                });
    }

    public static ApiService getApiService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.shop.example/api/")
                .client(provideClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }

    private static OkHttpClient provideClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and bodies of both requests and responses.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor((Interceptor.Chain chain) -> chain.proceed(chain.request()))
                .addInterceptor(logging);

        return httpClient.build();
    }

    private static class SingletonHolder {
        private static RetroClient INSTANCE = new RetroClient(mContext);
    }
}
