// Stand-in for AgentWeb (com.just.agentweb): hosts a plain WebView in the given parent and loads
// the URL; JS objects, pause/resume and Back (history) go to that WebView.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

class AgentWeb private constructor(val webView: WebView) {
    val webLifeCycle = WebLifeCycle()
    val jsInterfaceHolder = JsInterfaceHolder()

    inner class WebLifeCycle {
        fun onPause() = webView.onPause()
        fun onResume() = webView.onResume()
        fun onDestroy() = webView.destroy()
    }

    inner class JsInterfaceHolder {
        @SuppressLint("JavascriptInterface")
        fun addJavaObject(name: String, obj: Any): JsInterfaceHolder {
            webView.addJavascriptInterface(obj, name)
            return this
        }
    }

    fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    class Builder(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var params: ViewGroup.LayoutParams? = null

        fun setAgentWebParent(parent: ViewGroup, params: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.params = params
        }

        /**
         * useDefaultIndicator, createAgentWeb and ready only return the builder in this stub, so
         * no loading progress bar appears above the page, unlike AgentWeb's default indicator.
         */
        fun useDefaultIndicator() = this

        fun createAgentWeb() = this

        fun ready() = this

        @SuppressLint("SetJavaScriptEnabled")
        fun go(url: String?): AgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = WebViewClient()
            parent!!.addView(webView, params)
            if (!url.isNullOrEmpty()) webView.loadUrl(url)
            return AgentWeb(webView)
        }
    }

    companion object {
        fun with(activity: Activity) = Builder(activity)
    }
}
