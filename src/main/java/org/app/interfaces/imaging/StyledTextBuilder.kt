/*
 * Chains appends onto one spannable string and colours only the parts added through appendColored.
 */
package org.app.interfaces.imaging

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Builds a line from plain and coloured parts.
 */
class StyledTextBuilder : SpannableStringBuilder() {
    fun appendRegular(text: CharSequence): StyledTextBuilder {
        append(text)
        return this
    }

    fun appendColored(text: CharSequence, color: Int): StyledTextBuilder {
        val start = length
        append(text)
        // The span covers just the new text: after "Get " (length 4), appending "50" colours 4 to
        // 6, and the exclusive ends leave any text appended later uncoloured.
        setSpan(ForegroundColorSpan(color), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
