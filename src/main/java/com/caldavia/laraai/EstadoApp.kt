/*
 * Defines exactly three app states: splash, login and chat.
 */
package com.caldavia.laraai

enum class EstadoApp { SPLASH, LOGIN, CHAT }
