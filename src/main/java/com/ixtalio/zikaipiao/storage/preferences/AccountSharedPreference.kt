/*
 * Persists the company info as Gson JSON and the package id in the private "account" preferences,
 * reopening them through ZError.context on every access.
 */
package com.ixtalio.zikaipiao.storage.preferences

import android.content.Context
import com.google.gson.Gson
import com.ixtalio.zikaipiao.model.CompanyInfo
import com.ixtalio.zikaipiao.utils.ZError

object AccountSharedPreference {
    private val preferences get() = ZError.context.getSharedPreferences("account", Context.MODE_PRIVATE)

    var kCompanyInfo: CompanyInfo?
        get() = Gson().fromJson(preferences.getString("company_info", null), CompanyInfo::class.java)
        set(value) = preferences.edit().putString("company_info", Gson().toJson(value)).apply()

    var packageId: Int
        get() = preferences.getInt("package_id", 0)
        set(value) = preferences.edit().putInt("package_id", value).apply()

    /**
     * Falls back to 0 when no company is stored.
     */
    fun getCompanyId() = kCompanyInfo?.id ?: 0
}
