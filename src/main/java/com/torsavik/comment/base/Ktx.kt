package com.torsavik.comment.base

import android.app.Application
import com.torsavik.comment.ext.lifecycle.KtxActivityManger

/**
 * The library's one entry point: the Application calls [init] in onCreate. It keeps the
 * application Context (shared preferences, clipboard ...) and feeds [KtxActivityManger].
 */
object Ktx {
    lateinit var app: Application
        private set

    fun init(application: Application) {
        app = application
        KtxActivityManger.register(application)
    }
}
