package com.caldavia.laraai

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's private preferences file (MODE_PRIVATE), which holds "jwt_token". It is apart from the
 * auth library's own file, so clearing it on logout leaves that file to signOut.
 */
fun criarPrefsSeguras(context: Context): SharedPreferences =
    context.getSharedPreferences("lara_prefs_seguras", Context.MODE_PRIVATE)
