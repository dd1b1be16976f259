// Stand-in for IntelliJ's com.intellij.openapi.util.TextRange: a half-open range of offsets.
package com.intellij.openapi.util

open class TextRange(val startOffset: Int, val endOffset: Int) {
    init {
        require(startOffset in 0..endOffset) { "Invalid range [$startOffset,$endOffset)" }
    }

    val length: Int get() = endOffset - startOffset
    val isEmpty: Boolean get() = startOffset == endOffset

    fun contains(offset: Int): Boolean = offset in startOffset until endOffset
    fun containsOffset(offset: Int): Boolean = offset in startOffset..endOffset
    fun contains(range: TextRange): Boolean = containsRange(range.startOffset, range.endOffset)
    fun containsRange(start: Int, end: Int): Boolean = startOffset <= start && end <= endOffset
    fun shiftLeft(delta: Int): TextRange = shiftRight(-delta)
    fun shiftRight(delta: Int): TextRange = TextRange(startOffset + delta, endOffset + delta)
    fun subSequence(text: CharSequence): CharSequence = text.subSequence(startOffset, endOffset)
    fun substring(text: String): String = text.substring(startOffset, endOffset)

    override fun equals(other: Any?): Boolean =
        other is TextRange && other.startOffset == startOffset && other.endOffset == endOffset

    override fun hashCode(): Int = startOffset * 31 + endOffset
    override fun toString(): String = "($startOffset,$endOffset)"

    companion object {
        @JvmField
        val EMPTY_RANGE = TextRange(0, 0)

        @JvmStatic
        fun create(start: Int, end: Int): TextRange = TextRange(start, end)

        @JvmStatic
        fun from(offset: Int, length: Int): TextRange = TextRange(offset, offset + length)
    }
}
