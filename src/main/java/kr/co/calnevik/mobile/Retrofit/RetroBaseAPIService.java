/*
 * Declares the form-encoded POST that sends the map's entries as fields; Gson parses the reply
 * into CommonResponse.
 */
package kr.co.calnevik.mobile.Retrofit;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetroBaseAPIService {
    @FormUrlEncoded
    @POST("process/member/ajax.fcm.php")
    Call<CommonResponse> saveFcmToken(@FieldMap HashMap<String, String> map);
}
