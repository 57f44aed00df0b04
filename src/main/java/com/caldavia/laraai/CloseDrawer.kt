/*
 * Closes a Compose drawer and must be called from a coroutine.
 */
package com.caldavia.laraai

import androidx.compose.material3.DrawerState

suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
