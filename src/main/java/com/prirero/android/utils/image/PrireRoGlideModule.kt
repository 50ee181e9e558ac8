/*
 * Sets Glide's app-wide defaults so images decode as ARGB_8888. It also routes
 * String-to-InputStream loading through ImageStreamLoader, using the application's HTTP client and
 * active event.
 */
package com.prirero.android.utils.image

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.prirero.android.PrireRoApplication

import java.io.InputStream

@GlideModule
class PrireRoGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val requestOptions = RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)
        builder.setDefaultRequestOptions(requestOptions)
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        // The client and event references are read once, when Glide registers components;
        // reassigning the application's activeEvent later does not reach loaders built from this
        // factory.
        val prireRoApplication = PrireRoApplication.getInstance()
        val client = prireRoApplication.httpClient
        val activeEvent = prireRoApplication.activeEvent
        // replace drops any String-to-InputStream loaders already registered, so only this factory
        // handles those models.
        registry.replace(String::class.java, InputStream::class.java, ImageStreamLoader.Factory(client, activeEvent))
    }

    /**
     * Glide modules declared in the manifest are not loaded, so this module is the only
     * configuration applied.
     */
    override fun isManifestParsingEnabled() = false
}
