/*
 * Opens the navigation drawer, suspending the caller until the open animation completes.
 */
package com.caldavia.laraai

import androidx.compose.material3.DrawerState

suspend fun openDrawer(
    drawerState: DrawerState,
) {
    drawerState.open()
}
