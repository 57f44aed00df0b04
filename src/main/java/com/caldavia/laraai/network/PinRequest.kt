/*
 * Holds a list of pin strings; empty or duplicate entries are accepted.
 */
package com.caldavia.laraai.network

data class PinRequest(val pins: List<String>)
