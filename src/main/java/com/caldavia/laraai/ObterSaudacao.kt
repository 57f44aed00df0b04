package com.caldavia.laraai

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Greeting by the time of day: morning until 12, afternoon until 18, then evening. */
fun obterSaudacao(): String = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
    in 5..11 -> "Bom dia! Eu sou a Lara. Como posso ajudar?"
    in 12..17 -> "Boa tarde! Eu sou a Lara. Como posso ajudar?"
    else -> "Boa noite! Eu sou a Lara. Como posso ajudar?"
}

/** The current time as "HH:mm". */
fun obterHoraAtual(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
