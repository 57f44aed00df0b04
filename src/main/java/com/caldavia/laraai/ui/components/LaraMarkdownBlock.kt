package com.caldavia.laraai.ui.components

import kotlin.Pair

/**
 * Private to this file; being sealed, a when over its cases can be exhaustive without an else
 * branch.
 */
private sealed interface LaraMarkdownBlock {
    data class Heading(val level: Int, val text: String) : LaraMarkdownBlock
    data class Paragraph(val text: String) : LaraMarkdownBlock
    data class BulletList(val items: List<String>) : LaraMarkdownBlock
    data class NumberedList(val items: List<Pair<String, String>>) : LaraMarkdownBlock
    data class Quote(val text: String) : LaraMarkdownBlock
    data class Code(val language: String, val code: String) : LaraMarkdownBlock
    data class Table(val header: List<String>, val rows: List<List<String>>) : LaraMarkdownBlock
    /**
     * Carries no data, so one shared instance serves every divider.
     */
    data object Divider : LaraMarkdownBlock
}
