package com.example.qiwan.sdk.main.util.country_code

import java.util.Locale

/**
 * A region: code is its dial code ("86"), rightCode its ISO region ("CN"). firstLetter groups and sorts the
 * picker list, keyWord is the current search, mLast marks the first item of a letter group. Equal when the
 * region data are equal (mLast and the search state are not part of it).
 */
class CountryCodingV2(
    val code: String,
    val rightCode: String?,
    val countryNameEn: String?,
    val countryName: String?,
    var firstLetter: String = "",
    var keyWord: String = "",
    var mLast: CountryCodingV2? = null
) {
    val onCode: String get() = "+" + code

    val onFirstLetter: String get() = firstLetter.uppercase(Locale.ROOT)

    /** The region's flag emoji, built from the two letters of rightCode. */
    val flagUnicode: String
        get() = rightCode?.uppercase(Locale.ROOT)?.takeIf { it.length == 2 && it.all { c -> c in 'A'..'Z' } }
            ?.let { buildString { it.forEach { c -> appendCodePoint(0x1F1E6 + (c - 'A')) } } } ?: ""

    /** The part of countryName that matches keyWord, as written there, to highlight. */
    val relatedKeyWord: List<String>?
        get() {
            val name = countryName ?: return null
            val i = if (keyWord.isEmpty()) -1 else name.indexOf(keyWord, ignoreCase = true)
            return if (i < 0) null else listOf(name.substring(i, i + keyWord.length))
        }

    /** True when q is empty or found in a name, the dial code or the ISO region. */
    fun compared(q: String): Boolean = q.isEmpty() ||
            listOf(countryName, countryNameEn, onCode, rightCode).any { it?.contains(q, ignoreCase = true) == true }

    override fun equals(other: Any?) = other is CountryCodingV2 && code == other.code && rightCode == other.rightCode &&
            countryNameEn == other.countryNameEn && countryName == other.countryName

    override fun hashCode() = listOf(code, rightCode, countryNameEn, countryName).hashCode()
}
