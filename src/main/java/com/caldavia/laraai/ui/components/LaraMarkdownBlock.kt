/*
 * Renders a chat answer's markdown-like text as Compose UI in two passes. lerBlocos splits the
 * text into lines and groups them into LaraMarkdownBlock values, and multi-line blocks such as
 * code, quotes, tables and lists consume their own lines. LaraMarkdownText remembers that list for
 * each text and draws one composable per block. Text in headings, paragraphs, list items, quotes
 * and table cells goes through textoEmLinha, which builds an AnnotatedString with bold, italic,
 * code and link spans; code blocks are shown raw. Tapped links are passed out through onLinkClick,
 * so the caller decides how to handle them.
 */
package com.caldavia.laraai.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

/**
 * NumberedList keeps each item's written number next to its text, and Code keeps the word after
 * the opening fence as its language.
 */
private sealed interface LaraMarkdownBlock {
    data class Heading(val level: Int, val text: String) : LaraMarkdownBlock
    data class Paragraph(val text: String) : LaraMarkdownBlock
    data class BulletList(val items: List<String>) : LaraMarkdownBlock
    data class NumberedList(val items: List<Pair<String, String>>) : LaraMarkdownBlock
    data class Quote(val text: String) : LaraMarkdownBlock
    data class Code(val language: String, val code: String) : LaraMarkdownBlock
    data class Table(val header: List<String>, val rows: List<List<String>>) : LaraMarkdownBlock
    data object Divider : LaraMarkdownBlock
}

/**
 * Needs whitespace after the hashes, so "#tag" stays paragraph text; group 1's length is the
 * level, e.g. "### Notas" gives 3.
 */
private val headingRegex = Regex("^(#{1,6})\\s+(.*)$")
/**
 * A whole line of three or more of one mark, such as "---" or "***"; spaced marks like "- - -"
 * fail here and are read as a bullet instead.
 */
private val dividerRegex = Regex("^\\s*(-{3,}|\\*{3,}|_{3,})\\s*$")
private val bulletRegex = Regex("^\\s*[-*+]\\s+(.*)$")
/**
 * Accepts "1." or "1)" after optional indentation; group 1 is the digits, group 2 the item text.
 */
private val numberedRegex = Regex("^\\s*(\\d+)[.)]\\s+(.*)$")
/**
 * Matches a header separator such as "|---|:---:|", with optional outer pipes and alignment
 * colons; each cell needs at least three dashes.
 */
private val tableSeparatorRegex = Regex("^\\s*\\|?\\s*:?-{3,}:?\\s*(\\|\\s*:?-{3,}:?\\s*)*\\|?\\s*$")

/**
 * Example: "| a | b |" gives [a, b]; one pipe is stripped at each end, and "||" inside leaves an
 * empty-string cell.
 */
private fun celulas(linha: String): List<String> =
    linha.trim().removePrefix("|").removeSuffix("|").split("|").map { it.trim() }

/** Turns an answer's text into blocks; consecutive plain lines form one paragraph. */
private fun lerBlocos(texto: String): List<LaraMarkdownBlock> {
    // Windows line endings are normalised first so "\r" never ends up inside a block's text.
    val linhas = texto.replace("\r\n", "\n").split("\n")
    val blocos = mutableListOf<LaraMarkdownBlock>()
    val paragrafo = mutableListOf<String>()
    // Flushes buffered plain lines as one Paragraph, keeping their line breaks; it runs before
    // every other block starts and once at the end.
    fun fecharParagrafo() {
        if (paragrafo.isNotEmpty()) blocos += LaraMarkdownBlock.Paragraph(paragrafo.joinToString("\n"))
        paragrafo.clear()
    }
    var i = 0
    while (i < linhas.size) {
        val linha = linhas[i]
        val heading = headingRegex.find(linha)
        when {
            // A blank line only ends the current paragraph and emits no block of its own.
            linha.isBlank() -> fecharParagrafo()
            // Fences are tested first so their contents are never read as headings, lists or
            // tables.
            linha.trimStart().startsWith("```") -> {
                fecharParagrafo()
                val linguagem = linha.trim().removePrefix("```").trim()
                val codigo = mutableListOf<String>()
                // The pre-increment skips the opening fence, and the loop stops on the closing
                // fence, which the outer i++ then steps over; with no closing fence the block runs
                // to the end of the text.
                while (++i < linhas.size && !linhas[i].trimStart().startsWith("```")) codigo += linhas[i]
                blocos += LaraMarkdownBlock.Code(linguagem, codigo.joinToString("\n"))
            }
            heading != null -> {
                fecharParagrafo()
                blocos += LaraMarkdownBlock.Heading(heading.groupValues[1].length, heading.groupValues[2].trim())
            }
            dividerRegex.matches(linha) -> {
                fecharParagrafo()
                blocos += LaraMarkdownBlock.Divider
            }
            linha.trimStart().startsWith(">") -> {
                fecharParagrafo()
                val citacao = mutableListOf<String>()
                // Takes consecutive ">" lines and strips one marker from each, so ">> x" keeps ">
                // x"; a blank line ends the quote.
                while (i < linhas.size && linhas[i].trimStart().startsWith(">")) {
                    citacao += linhas[i].trimStart().removePrefix(">").trim()
                    i++
                }
                // Backs up to the last consumed line because the outer loop adds one; the table
                // and list cases do the same.
                i--
                blocos += LaraMarkdownBlock.Quote(citacao.joinToString("\n"))
            }
            // A table needs a line starting with a pipe followed by a separator line; otherwise
            // that line falls through to the later cases.
            linha.trimStart().startsWith("|") && i + 1 < linhas.size && tableSeparatorRegex.matches(linhas[i + 1]) -> {
                fecharParagrafo()
                val cabecalho = celulas(linha)
                // Skips the header and the separator; rows continue until a line that does not
                // start with "|", and their cell counts are not matched to the header.
                i += 2
                val linhasTabela = mutableListOf<List<String>>()
                while (i < linhas.size && linhas[i].trimStart().startsWith("|")) linhasTabela += celulas(linhas[i++])
                i--
                blocos += LaraMarkdownBlock.Table(cabecalho, linhasTabela)
            }
            bulletRegex.matches(linha) -> {
                fecharParagrafo()
                val itens = mutableListOf<String>()
                // Leading spaces are allowed, so indented items join the same flat list.
                while (i < linhas.size && bulletRegex.matches(linhas[i])) itens += bulletRegex.find(linhas[i++])!!.groupValues[1]
                i--
                blocos += LaraMarkdownBlock.BulletList(itens)
            }
            // The written number is kept, so "3) Passo" is shown as "3. Passo" and the list is
            // never renumbered.
            numberedRegex.matches(linha) -> {
                fecharParagrafo()
                val itens = mutableListOf<Pair<String, String>>()
                while (i < linhas.size && numberedRegex.matches(linhas[i])) {
                    val m = numberedRegex.find(linhas[i++])!!
                    itens += m.groupValues[1] to m.groupValues[2]
                }
                i--
                blocos += LaraMarkdownBlock.NumberedList(itens)
            }
            else -> paragrafo += linha
        }
        i++
    }
    // Flushes a paragraph that runs to the end of the text.
    fecharParagrafo()
    return blocos
}

/**
 * At each position the alternatives are tried in order: bold before italic so "**x**" is not read
 * as italic, then inline code, then [label](url). Lazy groups end each span at its first closing
 * mark, and spans do not nest.
 */
private val inlineRegex = Regex("\\*\\*(.+?)\\*\\*|\\*(.+?)\\*|`(.+?)`|\\[([^\\]]+)]\\(([^)]+)\\)")

/** **bold**, *italic*, `code` and [links](url) inside a line; a tapped link calls onLinkClick. */
private fun textoEmLinha(texto: String, onLinkClick: (String) -> Unit): AnnotatedString = buildAnnotatedString {
    // inicio marks the end of the previous match, so the text between matches is appended
    // unstyled.
    var inicio = 0
    for (m in inlineRegex.findAll(texto)) {
        append(texto.substring(inicio, m.range.first))
        // Groups that took no part in the match come back empty, so the first non-empty group
        // shows which alternative matched.
        val (negrito, italico, codigo, rotulo, url) = m.destructured
        when {
            negrito.isNotEmpty() -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(negrito) }
            italico.isNotEmpty() -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(italico) }
            codigo.isNotEmpty() -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = Color(0x22888888))) { append(codigo) }
            else -> withLink(
                LinkAnnotation.Clickable(url, TextLinkStyles(SpanStyle(color = Color(0xFF1E66D0), textDecoration = TextDecoration.Underline))) {
                    // The url serves both as the annotation tag and as the value handed to
                    // onLinkClick; only the label is displayed.
                    onLinkClick(url)
                }
            ) { append(rotulo) }
        }
        inicio = m.range.last + 1
    }
    // Appends the tail after the last match, or the whole text when nothing matched.
    append(texto.substring(inicio))
}

/** Renders an answer's markdown: headings, paragraphs, lists, quotes, code, tables and dividers. */
@Composable
fun LaraMarkdownText(texto: String, onLinkClick: (String) -> Unit, modifier: Modifier = Modifier) {
    // Parsing reruns only when texto changes, not on every recomposition.
    val blocos = remember(texto) { lerBlocos(texto) }
    val tipografia = MaterialTheme.typography
    // Blocks are stacked with 6dp spacing; code blocks skip textoEmLinha and scroll sideways
    // instead of wrapping.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (bloco in blocos) {
            // The when covers every type of the sealed interface, so a new block type needs a
            // branch here; heading levels 1–2 use titleLarge and 3–6 use titleMedium.
            when (bloco) {
                is LaraMarkdownBlock.Heading -> Text(
                    textoEmLinha(bloco.text, onLinkClick),
                    style = if (bloco.level <= 2) tipografia.titleLarge else tipografia.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                is LaraMarkdownBlock.Paragraph -> Text(textoEmLinha(bloco.text, onLinkClick))
                is LaraMarkdownBlock.BulletList -> bloco.items.forEach { Text(textoEmLinha("• $it", onLinkClick)) }
                is LaraMarkdownBlock.NumberedList -> bloco.items.forEach { (numero, item) ->
                    Text(textoEmLinha("$numero. $item", onLinkClick))
                }
                is LaraMarkdownBlock.Quote -> Text(
                    textoEmLinha(bloco.text, onLinkClick),
                    fontStyle = FontStyle.Italic,
                    modifier = Modifier.border(1.dp, Color.Gray).padding(6.dp)
                )
                is LaraMarkdownBlock.Code -> Text(
                    bloco.code,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier.fillMaxWidth().background(Color(0x22888888)).horizontalScroll(rememberScrollState()).padding(8.dp)
                )
                is LaraMarkdownBlock.Table -> Column(Modifier.horizontalScroll(rememberScrollState())) {
                    (listOf(bloco.header) + bloco.rows).forEachIndexed { indice, linha ->
                        Row {
                            // The header is row index 0 and is drawn bold; each cell is sized by
                            // its own text, at least 48dp, so widths are set per row.
                            linha.forEach { celula ->
                                Text(
                                    textoEmLinha(celula, onLinkClick),
                                    fontWeight = if (indice == 0) FontWeight.Bold else null,
                                    modifier = Modifier.border(0.5.dp, Color.Gray).padding(6.dp).widthIn(min = 48.dp)
                                )
                            }
                        }
                    }
                }
                // Divider is an object, so it is matched by value rather than with is.
                LaraMarkdownBlock.Divider -> HorizontalDivider()
            }
        }
    }
}
