package com.prirero.android.utils.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.prirero.android.PrireRoApplication
import com.prirero.android.helpers.ImageHelper
import java.io.InputStream
import timber.log.Timber

object ImageLoader {
    private val handler = Handler()

    @JvmStatic
    fun clearMemoryCache(context: Context) {
        Glide.get(context).clearMemory()
    }

    /**
     * Method for displaying circled image on [imageView] with support of border around of circle. It is
     * managed by [circleBorderStyle]
     */
    @JvmStatic
    @JvmOverloads
    fun displayCircledImage(
            imageUrl: String?,
            imageView: ImageView?,
            imageListener: ImageLoadingListener? = null,
            circleBorderStyle: CircleBorderStyle? = null
    ) {
        displayImageWithGlide(
                imageUrl = imageUrl,
                imageView = imageView,
                imageListener = imageListener,
                circledImage = true,
                circleBorderStyle = circleBorderStyle
        )
    }

    /**
     * Method for display image with default handling.
     */
    @JvmStatic
    @JvmOverloads
    fun displayImage(
            imageUrl: String?,
            imageView: ImageView?,
            imageListener: ImageLoadingListener? = null
    ) {
        displayImageWithGlide(
                imageUrl = imageUrl,
                imageView = imageView,
                imageListener = imageListener
        )
    }

    /**
     * Method for display image without any cache.
     */
    @JvmStatic
    fun displayImageNoCache(
            imageUrl: String?,
            imageView: ImageView?
    ) {
        displayImageWithGlide(imageUrl, imageView, useDiskCache = false)
    }

    /**
     * Method to display image using Glide Image loader library.
     * @param imageUrl String object containing image url which needs to be loaded from web or cache
     * @param imageView ImageView object to display the image in UI thread
     * @param imageListener Listener when finishing loading of image
     * @param placeHolderResourceId image resource which is place to load, when loading image from [imageUrl] or uri failed
     * @param imageUriToDisplayWhenError String object containing image uri to be loaded when loading failed
     * @param useDiskCache when passed TRUE, image will be store to cache
     * @param circledImage restyle image to circle shape
     * @param circleBorderStyle If [circledImage] is set to true, then border around of circled image can be set
     * @param imageCornerRadius If [circledImage] is set to false and [imageCornerRadius] passed as parameter, then bitmap will be replace to round bitmap with radius equal to [imageCornerRadius]
     */
    @JvmStatic
    private fun displayImageWithGlide(
            imageUrl: String?,
            imageView: ImageView?,
            imageListener: ImageLoadingListener? = null,
            placeHolderResourceId: Int? = null,
            imageUriToDisplayWhenError: String? = null,
            useDiskCache: Boolean = true,
            circledImage: Boolean = false,
            circleBorderStyle: CircleBorderStyle? = null,
            imageCornerRadius: Int? = null
    ) {
        imageView?.apply {
            var requestBuilder = Glide.with(context).load(imageUrl)

            // Check place holder resource null or not before set
            placeHolderResourceId?.let { requestBuilder = requestBuilder.placeholder(it) }

            // Image cache store and handling related
            requestBuilder = when {
                useDiskCache -> requestBuilder.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                else -> requestBuilder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
            }

            // Set error uri for loading image
            imageUriToDisplayWhenError?.let { requestBuilder = requestBuilder.error(Glide.with(context).load(it)) }

            // Set listener for listening image loading with resource callback
            requestBuilder = requestBuilder.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    imageListener?.handleLoadingFailed(e)
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    imageListener?.handleLoadingComplete(resource)
                    return false
                }

            })

            requestBuilder.fitCenter()
                    .run {
                        when {
                            circledImage -> into(object : DrawableImageViewTarget(imageView) {
                                override fun setResource(resource: Drawable?) {
                                    ImageHelper.createBitmapFromDrawable(resource)?.let { bitmap ->
                                        val roundedBitmapDrawable = ImageHelper.createRoundedBitmapDrawable(bitmap,
                                                circleBorderStyle?.borderColor,
                                                circleBorderStyle?.strokeWidthInDp)
                                        imageView.setImageDrawable(roundedBitmapDrawable)
                                    }
                                }
                            })
                            imageCornerRadius != null && imageCornerRadius > 0 -> into(object : DrawableImageViewTarget(imageView) {
                                override fun setResource(resource: Drawable?) {
                                    ImageHelper.createBitmapFromDrawable(resource)?.let { bitmap ->
                                        // Init rounded bitmap drawable and change corner radius of rounded image
                                        val drawable = RoundedBitmapDrawableFactory.create(imageView.resources, bitmap)
                                        drawable.cornerRadius = imageCornerRadius.toFloat()
                                        imageView.setImageDrawable(drawable)
                                    }
                                }
                            })
                            else -> into(this@apply)
                        }
                    }
        }
    }

    /**
     * Method to display image using Glide Image loader library.
     * @param imageUrl String object containing image url which needs to be loaded from web or cache
     * @param imageView ImageView object to display the image in UI thread
     */
    @JvmStatic
    fun displayImageWithPlaceHolder(
            imageUrl: String?,
            imageView: ImageView?,
            placeHolderResourceId: Int
    ) {
        displayImageWithGlide(
                imageUrl = imageUrl,
                imageView = imageView,
                placeHolderResourceId = placeHolderResourceId
        )
    }

    /**
     * Method for displaying image which has rounded corner.
     */
    @JvmStatic
    @JvmOverloads
    fun displayRoundedCornerImage(
            imageUrl: String?,
            imageView: ImageView?,
            imageListener: ImageLoadingListener? = null,
            imageCornerRadius: Int) {
        displayImageWithGlide(
                imageUrl,
                imageView,
                imageListener,
                imageCornerRadius = imageCornerRadius
        )
    }

    /**
     * Method to load the image in thread other than UI thread and returns back the image as Drawable
     * @param imageUrl String object containing image url which needs to be loaded from web or cache
     * @param context Context object on which image needs to be loaded
     * @param imageListener Listener when finishing loading of image
     */
    @JvmStatic
    fun loadImageAsync(
            imageUrl: String?,
            context: Context,
            imageListener: ImageLoadingListener?) {
        Glide.with(context)
                .load(imageUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        handler.post {
                            imageListener?.handleLoadingFailed(e)
                        }
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        handler.post {
                            imageListener?.handleLoadingComplete(resource)
                        }
                        return false
                    }
                })
                .submit()
    }

    /**
     * Method for update Glide Registry.
     */
    @JvmStatic
    fun updateGlideRegistry(prireRoApplication: PrireRoApplication) {
        if (prireRoApplication.httpClient == null || prireRoApplication.activeEvent == null) return

        // Update registry with provide custom ImageStreamLoader.Factory
        Glide.get(prireRoApplication).registry.replace(
                String::class.java,
                InputStream::class.java,
                ImageStreamLoader.Factory(prireRoApplication.httpClient, prireRoApplication.activeEvent))
    }

    @JvmStatic
    fun displayImageNoCache(imageUrl: String?, imageUriToDisplayWhenError: String?, imageView: ImageView?) {
        displayImageWithGlide(
                imageUrl,
                imageView,
                imageListener = null,
                placeHolderResourceId = null,
                useDiskCache = false,
                imageUriToDisplayWhenError = imageUriToDisplayWhenError
        )
    }

    abstract class ImageLoadingListener {

        fun handleLoadingComplete(resource: Drawable?) {
            try {
                onLoadingComplete(resource)
            } catch (ex: Exception) {
                Timber.e("Error at processing of source items", ex)
            }
        }

        open fun onLoadingComplete(resource: Drawable?) {
        }

        fun handleLoadingFailed(e: Exception?) {
            try {
                onLoadingFailed(e)
            } catch (ex: Exception) {
                Timber.e("Error at processing fail of loading image", ex)
            }

        }

        open fun onLoadingFailed(e: Exception?) {
        }
    }

}
