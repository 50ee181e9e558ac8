@file:JvmName("AgendaDividerDecorationKt")

package com.prirero.android.adapters.decoration

import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter
import com.prirero.android.models.agenda.BaseAgendaRowInfo

import org.joda.time.LocalDate

import kotlin.math.max

fun AgendaDayRecyclerAdapter.findCurrentOrNextSessionId(): String {
    // This is epoch seconds, the unit compared against startTimestamp/endTimestamp. It is
    // multiplied by 1000 for LocalDate.
    val nowSeconds = System.currentTimeMillis() / 1000

    // Rows missing either timestamp are dropped here, so the !! uses below never throw.
    val rowsWithTimes = list.filterIsInstance<BaseAgendaRowInfo>()
            .filter { it.startTimestamp != null }
            .filter { it.endTimestamp != null }

    // if any of the rows is right now, return this id
    rowsWithTimes
            .findLast { it.startTimestamp!! <= nowSeconds && it.endTimestamp!! >= nowSeconds }
            ?.let {
                // findLast means that when sessions overlap now, the one later in the list wins.
                // This return exits the whole function.
                return it.id
            }

    // otherwise return the row before the first upcoming session of today
    val todaysDate = LocalDate(nowSeconds * 1000)
    rowsWithTimes
            .forEachIndexed { index, row ->
                val rowDate = LocalDate(row.startTimestamp!! * 1000)

                // Only dayOfYear is compared, so the same calendar day in another year also
                // matches.
                if (rowDate.dayOfYear == todaysDate.dayOfYear && row.startTimestamp!! > nowSeconds) {
                    // The index is clamped at 0, so a first matching row at index 0 returns
                    // element 0 itself. It indexes rowsWithTimes, the list it comes from.
                    return rowsWithTimes[max(0, index - 1)].id
                }
            }

    // no relevant result
    return ""
}
