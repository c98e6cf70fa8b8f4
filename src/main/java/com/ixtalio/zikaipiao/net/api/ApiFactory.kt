/*
 * Builds the Retrofit client for the backend's three calls and delivers their results to the UI.
 * Requests run on the IO scheduler given to the call adapter, and Gson parses the bodies.
 * subscribeUI moves results to the main thread and toasts any error through ZError.context, which
 * App must have set.
 */
package com.ixtalio.zikaipiao.net.api

import android.widget.Toast
import com.ixtalio.zikaipiao.model.InvoicePage
import com.ixtalio.zikaipiao.model.UserInfo
import com.ixtalio.zikaipiao.utils.ZError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface Api {
    @GET("invoices")
    fun getInvoices(@Query("page") page: Int, @Query("status") status: String, @Query("package_id") packageId: Int): Observable<InvoicePage>

    @GET("user")
    fun getUserInfo(): Observable<UserInfo>

    @FormUrlEncoded
    @POST("tasks")
    fun getRpaTaskId(@Field("ids") ids: String): Observable<String>
}

object ApiFactory {
    /**
     * Assigning a new base URL rebuilds the client; calls created afterwards use the new URL.
     */
    var baseUrl = "http://127.0.0.1:8080/"
        set(value) {
            field = value
            api = create()
        }
    /**
     * Declared after baseUrl so its initializer reads the default URL already in place.
     */
    private var api = create()

    private fun create() = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build().create(Api::class.java)

    fun getInvoices(page: Int, status: String, packageId: Int) = api.getInvoices(page, status, packageId)

    fun getUserInfo() = api.getUserInfo()

    fun getRpaTaskId(ids: String) = api.getRpaTaskId(ids)

    /**
     * onEnd runs via doFinally after completion, error or disposal; the returned Disposable lets
     * the caller drop a late result.
     */
    fun <T : Any> subscribeUI(observable: Observable<T>, onEnd: () -> Unit = {}, onNext: (T) -> Unit) =
        observable.observeOn(AndroidSchedulers.mainThread()).doFinally(onEnd).subscribe(onNext) {
            Toast.makeText(ZError.context, it.localizedMessage, Toast.LENGTH_SHORT).show()
        }
}
