package com.caldavia.laraai

/** Ligação pendente: número a ligar e nome do contato. */
private data class LigacaoPendente(val numero: String, val contato: String)
