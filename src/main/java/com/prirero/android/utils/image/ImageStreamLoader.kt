/*
 * Lets Glide load any String image URI as an InputStream through ImageStreamFetcher, which gets
 * the URI together with a shared OkHttpClient and an optional active event. The Factory holds
 * those two values and passes the same ones into every ImageStreamLoader it builds.
 */
package com.prirero.android.utils.image

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.prirero.android.models.PrireRoEvent

import java.io.InputStream

import okhttp3.OkHttpClient

class ImageStreamLoader(
    private val client: OkHttpClient,
    private val activeEvent: PrireRoEvent?
) : ModelLoader<String, InputStream> {

    /**
     * Returns true for every string, so this loader claims all String models, not just URLs.
     */
    override fun handles(model: String) = true

    override fun buildLoadData(
        imageUri: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream>? {
        // The cache key is the URI alone, so width, height, options and the event do not change
        // caching, and two requests for one URI share a cache entry.
        return ModelLoader.LoadData(
            ObjectKey(imageUri),
            ImageStreamFetcher(
                client,
                imageUri,
                activeEvent
            )
        )
    }

    class Factory(
        private val client: OkHttpClient,
        private val activeEvent: PrireRoEvent?
    ) : ModelLoaderFactory<String, InputStream> {

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            return ImageStreamLoader(
                client,
                activeEvent
            )
        }

        /**
         * Nothing to free here; the client is not closed by this factory.
         */
        override fun teardown() {

        }
    }
}
