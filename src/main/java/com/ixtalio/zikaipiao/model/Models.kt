/*
 * Gson-mapped backend shapes whose snake_case property names must equal the JSON keys, plus the
 * invoice state codes.
 */
package com.ixtalio.zikaipiao.model

class InvoiceDraft(val id: Long, val status: Int, val buyer_name: String, val create_time: Long, val amount: String, val invoice_type: Int)

class InvoicePage(val items: List<InvoiceDraft>, val page_size: Int, val no_finish_task_id: String?)

class CompanyInfo(val id: Long)

class UserInfo(val company_info: CompanyInfo)

enum class InvoiceState(val state: Int) {
    STATE_PENDING(3);

    companion object {
        /**
         * Yields null for any code without a constant; only 3 maps to one.
         */
        fun valueOf(state: Int) = values().firstOrNull { it.state == state }
    }
}

fun InvoiceState.desc() = when (this) {
    InvoiceState.STATE_PENDING -> "待开票"
}
