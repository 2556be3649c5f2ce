/*
 * Looks up caller info for a phone number through a Retrofit call. It publishes either the parsed
 * Caller or a local failure Caller on a StateFlow that starts as null. Each callback emits from a
 * new coroutine on Dispatchers.Default and keeps its Job, so cancelJob reaches only the latest
 * one.
 */
package kr.co.calnevik.mobile.vm

import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import kr.co.calnevik.mobile.Retrofit.RetroClient
import kr.co.calnevik.mobile.Utils.Common
import kr.co.calnevik.mobile.model.Caller

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OverlayVM : ViewModel() {
    private val _caller = MutableStateFlow<Caller?>(null)
    val caller: StateFlow<Caller?>
        get()= _caller

    var enable = true

    private var callerJob : Job? = null

    fun getCallerInfo(number: String?) {
        val params = JsonObject()
        params.addProperty(Common.CALLEE_PHONE, number)

        // If getCaller returns null, nothing is enqueued and caller keeps its previous value.
        RetroClient.getApiService().getCaller(data = params)?.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                val result: Caller
                if (response.isSuccessful) {
                    // A success with a null body throws on !!; a non-2xx status becomes response
                    // "400" whatever the real code was.
                    result = Gson().fromJson(response.body()!!, Caller::class.java)
                } else {
                    result = Caller(response = "400", msg = "getCaller Failure")
                }

                // Each callback overwrites callerJob, so an earlier launch can no longer be
                // cancelled.
                callerJob = CoroutineScope(Dispatchers.Default).launch {
                    _caller.emit(result)
                }
            }

            // Transport or conversion errors land here and are published as response "500".
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                t.localizedMessage?.let {
                    println("onFailure $it")
                }
                callerJob = CoroutineScope(Dispatchers.Default).launch {
                    _caller.emit(
                        Caller(response = "500", msg = "getCaller onFailure")
                    )
                }
            }
        })
    }

    fun cancelJob(){
        callerJob?.cancel()
    }

}
