package data.remote.api.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solnenex.garage.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** One Retrofit client for the garage web service at path_webservice; answers arrive on the main thread. */
public class ApiClient {

    private static ApiClient instance;
    private final GarageApi api;

    private ApiClient(Context context) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.path_webservice))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(GarageApi.class);
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    public GarageApi getApi() {
        return api;
    }
}
