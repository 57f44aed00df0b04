/*
 * Turns raw history entries into display messages: drops unconvertible and system entries, cleans
 * content via limparFiltrosLara, moves inline image and audio references into URL fields, and uses
 * horaDoArquivo when the hour is missing.
 */
package com.caldavia.laraai

import com.caldavia.laraai.network.HistoryMessageDto

fun novasMensagens(
    historicoSujo: List<HistoryMessageDto>,
    horaDoArquivo: String
) = historicoSujo
    .asSequence()
    .mapNotNull { it.toChatMessage() }
    .filter { it.role != "system" }
    .map { mensagem ->
        var textoLimpo = limparFiltrosLara(mensagem.content)
        var urlImagem = mensagem.imageUrl
        
        // --- EXTRAÇÃO DE IMAGEM ---
        Regex("<img src='(.*?)'").find(textoLimpo)?.let { matchImagem ->
            val caminhoImagem = matchImagem.groupValues[1]
            urlImagem = normalizarUrlDaMidia(caminhoImagem)
            // Only the first src is kept, but every img tag is stripped from the text.
            textoLimpo = textoLimpo.replace(Regex("<img.*?>"), "")
        }
        
        val conteudoComAudio = extrairAudioDoHistorico(textoLimpo)
        textoLimpo = conteudoComAudio.texto
        // The message's own audioUrl, normalized, overrides any audio found in the text.
        val urlAudio = (mensagem.audioUrl?.let(::normalizarUrlDaMidia)) ?: conteudoComAudio.audioUrl

        mensagem.copy(
            content = textoLimpo.trim(),
            hora = mensagem.hora ?: horaDoArquivo,
            imageUrl = urlImagem,
            audioUrl = urlAudio
        )
    }
    .toList()
