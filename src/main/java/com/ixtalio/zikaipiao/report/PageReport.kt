/*
 * Reports page entry to Baidu Mobile Stats using the application context.
 */
package com.ixtalio.zikaipiao.report

import com.baidu.mobstat.StatService
import com.ixtalio.zikaipiao.utils.ZError

class PageReport {
    fun enterPage(page: String) = StatService.onPageStart(ZError.context, page)
}
