/*
 * Pairs an antigo string with a novo string; neither may be null.
 */
package com.caldavia.laraai.network

data class RenameRequest(val antigo: String, val novo: String)
