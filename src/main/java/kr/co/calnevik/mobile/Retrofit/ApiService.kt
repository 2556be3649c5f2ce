/*
 * Retrofit interface with one POST call that sends a JSON body to the caller-info endpoint and
 * returns the JSON reply.
 */
package kr.co.calnevik.mobile.Retrofit

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ApiService {
    @POST("calling_data/user_info")
    fun getCaller(@Header("Content-Type") header: String = "application/json", @Body data: JsonObject): Call<JsonObject>
}
