/*
 * Handles media-capture requests that arrive with a pending callback, and returns either an error
 * message or a result map through that callback. Requests go to one of three paths: an in-app
 * camera dialog, a gallery pick sent as a local broadcast, or a dialog that lets the user pick
 * between those two. Camera results are sent straight back. Gallery results come back through a
 * self-unregistering receiver and are decoded or compressed on a coroutine scope. All paths share
 * one mutable pendingCallback, so only the most recent request receives results. It also holds
 * orientation helpers and a show/hide scale animation.
 */
package com.prirero.android.helpers

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.hardware.SensorManager
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prirero.android.R
import com.prirero.android.PrireRoApplication
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction
import com.prirero.android.fragments.dialogs.feed.CameraDialogCallbacks
import com.prirero.android.fragments.dialogs.feed.CameraDialogFragment
import com.prirero.android.fragments.dialogs.feed.CompressingVideoDialog
import com.prirero.android.utils.PermissionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.ByteArrayInputStream

object CameraCaptureHelper {

    const val SOURCE_CAMERA = "camera"
    const val SOURCE_LIBRARY = "library"
    const val SOURCE_CHOICE = "askUser"

    private const val DEFAULT_VIDEO_LENGTH = 15.0

    private var pendingCallback: AsPendingFunction? = null
    private var cameraFragment: CameraDialogFragment? = null
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    fun cameraCapture(params: Any?, callback: AsPendingFunction?) {
        params?.let {
            callback?.let { nonNullCallback ->
                if (params is Map<*, *>) {
                    // Each accepted request overwrites the stored callback, so results from an
                    // earlier request still in flight go to this newer callback. A null callback
                    // or non-map params leaves the stored callback untouched and triggers nothing.
                    pendingCallback = nonNullCallback
                    val paramsMap: Map<*, *> = params
                    // A missing or non-string source becomes empty and falls to the error branch,
                    // giving the message "unknown source: ".
                    val source = paramsMap["source"] as? String ?: ""
                    when (source) {
                        SOURCE_CAMERA -> openCamera(paramsMap)
                        SOURCE_LIBRARY -> promptUserLibrary(paramsMap)
                        SOURCE_CHOICE -> promptUserChoice(paramsMap)
                        else -> pendingCallback?.trigger("unknown source: $source")
                    }
                }
            }
        }
    }

    /**
     * Scales from 0 to 1 when showing and from 1 to 0 otherwise, pivoting on the view's centre.
     * The new visibility is applied only in onAnimationEnd, so a hidden view stays visible while
     * it shrinks. The caller must start the returned animation.
     */
    fun createViewStateAnimation(view: View, visibility: Int): Animation? {
        val (first, second) =
            if (visibility == View.VISIBLE) {
                0F to 1F
            } else {
                1F to 0F
            }

        val scaleAnimation = ScaleAnimation(first, second, first, second, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    view.visibility = visibility
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
        return scaleAnimation
    }

    /**
     * Surface.ROTATION_0 and any unrecognised value both map to 0.
     */
    fun surfaceOrientationToDegrees(surfaceOrientation: Int) = when (surfaceOrientation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }

    /**
     * Converts [degrees] to the corresponding Exif ORIENTATION_ value
     */
    fun degreesToExifOrientation(degrees: Int): Int {

        // Adding 360 first folds negative inputs down to -360 into range, for example -90 → 270 →
        // ORIENTATION_ROTATE_270, and 450 → 90. Anything that is not a multiple of 90 after
        // folding reaches the throwing branch.
        val normalizedDegrees = (degrees + 360) % 360
        return when (normalizedDegrees) {
            0 -> ExifInterface.ORIENTATION_NORMAL
            90 -> ExifInterface.ORIENTATION_ROTATE_90
            180 -> ExifInterface.ORIENTATION_ROTATE_180
            270 -> ExifInterface.ORIENTATION_ROTATE_270
            else -> throw RuntimeException("The peasant broke physics as we all know it. ($normalizedDegrees) is not a valid degree")
        }
    }

    /**
     * Buckets raw sensor angles into 0, 90, 180 or 270 and calls orientationChanged only when the
     * bucket changes, not on every sensor tick. Events arrive only after the caller enables the
     * listener. savedRotationOffset is a snapshot that the subclass takes with saveRotationOffset.
     */
    abstract class DeviceOrientationListener(context: Context?) :
        OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

        var savedRotationOffset = 0
            private set
        var currentRotationOffset = 0
            private set

        override fun onOrientationChanged(orientation: Int) {

            // ORIENTATION_UNKNOWN is reported while the device lies flat. It is ignored, so
            // currentRotationOffset keeps its last bucket.
            if (orientation != ORIENTATION_UNKNOWN && normalize(orientation) != currentRotationOffset) {
                currentRotationOffset = normalize(orientation)
                orientationChanged(currentRotationOffset)
            }
        }

        fun saveRotationOffset() {
            savedRotationOffset = currentRotationOffset
        }

        /**
         * Worked example: 30 → 0, 100 → 90, 200 → 180, 300 → 270 and 350 → 0. The boundaries are
         * 45 → 0 but 46 → 90, and 315 → 270 but 316 → 0.
         */
        private fun normalize(degrees: Int): Int {

            return when {
                (degrees > 315 || degrees <= 45) -> 0
                (46..135).contains(degrees) -> 90
                (136..225).contains(degrees) -> 180
                (226..315).contains(degrees) -> 270
                else -> 0
            }
        }

        abstract fun orientationChanged(orientation: Int)
    }

    /**
     * Registered by promptUserLibrary after the pick request is sent. If both extras are present
     * the image wins. If neither is present nothing is triggered, but the receiver still
     * unregisters.
     */
    private val imageReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val imageUri = intent.getParcelableExtra<Uri>("PrireRoActivity#imageUri")
            val videoUri = intent.getParcelableExtra<Uri>("PrireRoActivity#videoUri")
            if (imageUri != null) {
                // Gallery images are decoded with limitResolution true, whereas camera images use
                // the default false.
                prepareImage(imageUri, true)
            } else if (videoUri != null) {
                prepareVideo(videoUri)
            }

            // Unregisters after the first result, so each gallery request must register the
            // receiver again. promptUserLibrary does this.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }
    }

    @VisibleForTesting
    fun openCamera(params: Map<*, *>) {

        try {

            // If supported_types is missing or not a List, nothing is shown and the pending
            // callback is never triggered.
            val supportedTypes = params["supported_types"] as? List<*>
            supportedTypes?.let { types ->
                val cameraArgs = Bundle()
                val application = PrireRoApplication.getInstance()
                // Only a Double is accepted, so an Int value falls back to 15. toInt truncates, so
                // 12.7 becomes a 12-second limit.
                val maxLength = params["video_max_length"] as? Double ?: DEFAULT_VIDEO_LENGTH
                val supported = ArrayList<String>().also { it.addAll(CouchTyper.toList(types) as Collection<String>) }
                cameraArgs.putInt("FeedCameraDialogFragment#MAX_VIDEO_RECORDING_LENGTH", maxLength.toInt())
                cameraArgs.putStringArrayList("FeedCameraDialogFragment#MEDIA_SUPPORTED_TYPES_ARG", supported)
                // With no current activity the method returns silently, leaving the callback
                // untriggered.
                val currentActivity = application.currentActivity ?: return
                AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                    override fun onAppVisible(fragmentManager: FragmentManager?) {

                        // Camera, storage-write and audio permissions are requested together. The
                        // dialog is built only in onGranted.
                        PermissionHelper.ensurePermissions(object : PermissionHelper.PermissionRequestCallback {
                            override fun onGranted() {

                                val dialogFragment = CameraDialogFragment()
                                dialogFragment.apply {
                                    arguments = cameraArgs
                                    setCameraDialogCallbacks(object : CameraDialogCallbacks {
                                        override fun onImageAvailable(imageUri: Uri) {
                                            prepareImage(imageUri)
                                        }

                                        override fun onVideoAvailable(videoUri: Uri, videoThumbnail: Bitmap) {
                                            // Camera videos go to the callback directly with the
                                            // dialog's thumbnail, skipping the compression done in
                                            // prepareVideo.
                                            sendVideoToCallback(videoUri, videoThumbnail)
                                        }
                                    })
                                }

                                // The dialog is shown only when the activity is an
                                // AppCompatActivity, yet the fragment reference is stored either
                                // way.
                                when (currentActivity) {
                                    is AppCompatActivity -> {
                                        dialogFragment.show(currentActivity.supportFragmentManager, "FeedCameraDialog")
                                    }
                                }
                                // Kept so that prepareVideo can detach its callbacks and drop the
                                // reference once video processing ends.
                                cameraFragment = dialogFragment
                            }

                            override fun onDeclined(permissions: HashMap<Boolean, MutableList<String>>?) {

                                // The map groups permission names under Boolean keys. The settings
                                // prompt appears only when the list under false exists and is
                                // empty.
                                val permanent = permissions?.get(false)
                                if (permanent?.isEmpty() == true) {

                                    val dialogBuilder = MaterialAlertDialogBuilder(application.currentActivity)
                                    dialogBuilder.setTitle(application.currentActivity.getString(R.string.grant_permissions))
                                    dialogBuilder.setPositiveButton(application.currentActivity.getString(R.string.settings)) { _, _ ->
                                        PermissionHelper.openAppSettings()
                                    }
                                    dialogBuilder.setNegativeButton(application.currentActivity.getString(R.string.cancel), null)

                                    // The message comes from the first name under the true key. A
                                    // name without a matching branch, such as RECORD_AUDIO, leaves
                                    // the dialog without a message.
                                    when (permissions?.get(true)?.get(0)) {
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                                            dialogBuilder.setMessage(application.currentActivity.getString(R.string.grant_permissions_storage))
                                        }
                                        android.Manifest.permission.CAMERA -> {
                                            dialogBuilder.setMessage(application.currentActivity.getString(R.string.grant_permissions_camera))
                                        }
                                    }
                                    dialogBuilder.show()
                                }
                            }
                        }, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO)
                    }
                })
            }
        } catch (e: Exception) {
            Timber.e(e)
            // Errors go out as the first trigger argument, while successes elsewhere call
            // trigger(null, map). The callback can tell the two apart by that first argument.
            pendingCallback?.trigger(e.localizedMessage)
        }
    }

    @VisibleForTesting
    fun promptUserChoice(params: Map<*, *>) {

        // Without an i18n map the method returns before any dialog, and the callback is not
        // triggered.
        val i18nMap = params["i18n"] as? Map<*, *> ?: return

        val application = PrireRoApplication.getInstance()
        val currentActivity = application.currentActivity

        // Each label falls back to a string resource when its i18n key is absent or not a string.
        val choiceMessage = i18nMap["source_choice"] as? String ?: currentActivity.getString(R.string.pick_media)
        val cameraMessage = i18nMap["source_camera"] as? String ?: currentActivity.getString(R.string.camera)
        val libraryMessage = i18nMap["source_library"] as? String ?: currentActivity.getString(R.string.gallery)

        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(fragmentManager: FragmentManager?) {
                val dialogFactory = MaterialAlertDialogBuilder(currentActivity)
                dialogFactory.setTitle(choiceMessage)
                // The neutral button leads to the camera and the positive button to the library.
                // Both reuse the same params, so the chosen path still reads supported_types and
                // video_max_length from them.
                dialogFactory.setNeutralButton(cameraMessage) { dialog, _ ->
                    openCamera(params)
                    dialog.dismiss()
                }
                dialogFactory.setPositiveButton(libraryMessage) { dialog, _ ->
                    promptUserLibrary(params)
                    dialog.dismiss()
                }
                dialogFactory.show()
            }
        })
    }

    @VisibleForTesting
    fun promptUserLibrary(params: Map<*, *>) {

        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(fragmentManager: FragmentManager?) {

                PermissionHelper.ensurePermissions(object : PermissionHelper.PermissionRequestCallback {
                    override fun onGranted() {
                        // check if we need extras depending on what app supports
                        var pickImageExtras: Bundle? = null
                        // Accepts an Array or a List. Anything else yields a list holding one
                        // empty string, which contains neither type and therefore gets the image
                        // filter.
                        val supportedTypes =
                            if (params["supported_types"] is Array<*> || params["supported_types"] is List<*>) {
                                val array = params["supported_types"]
                                val local = arrayListOf<String>().also { it.addAll(CouchTyper.toList(array) as Collection<String>) }
                                local
                            } else {
                                arrayListOf("")
                            }
                        if (!(supportedTypes.contains("image") && supportedTypes.contains("video"))) {
                            if (supportedTypes.contains("video")) {
                                pickImageExtras = Bundle().apply { putStringArray("PrireRoActivity#mineTypes", arrayOf("video/*")) }
                            } else {
                                pickImageExtras = Bundle().apply { putStringArray("PrireRoActivity#mineTypes", arrayOf("image/*")) }
                            }
                        }

                        // The action strings here and in the IntentFilter below must match
                        // whatever handles the pick and posts the result.
                        val request = Intent("PrireRoActivity#PickFromGallery")
                        pickImageExtras?.let {
                            request.putExtras(it)
                        }
                        val application = PrireRoApplication.getInstance()

                        // Dispatch request
                        LocalBroadcastManager
                            .getInstance(application).sendBroadcast(request)

                        // Awaits results
                        LocalBroadcastManager
                            .getInstance(application).registerReceiver(imageReceiver,
                                IntentFilter("PrireRoActivity#PickFromGalleryResult")
                            )
                    }

                    override fun onDeclined(permissions: HashMap<Boolean, MutableList<String>>?) {
                        val permanent = permissions?.get(false)
                        // Unlike the camera path, the message is always the storage one, because
                        // only storage permissions are requested here.
                        if (permanent?.isEmpty() == true) {

                            val dialogBuilder = MaterialAlertDialogBuilder(PrireRoApplication.getInstance().currentActivity)
                            dialogBuilder.setTitle(PrireRoApplication.getInstance().currentActivity.getString(R.string.grant_permissions))
                            dialogBuilder.setPositiveButton(PrireRoApplication.getInstance().currentActivity.getString(R.string.settings)) { _, _ ->

                                PermissionHelper.openAppSettings()
                            }
                            dialogBuilder.setNegativeButton(PrireRoApplication.getInstance().currentActivity.getString(R.string.cancel), null)
                            dialogBuilder.setMessage(
                                PrireRoApplication.getInstance().currentActivity.getString(
                                    R.string.grant_permissions_storage
                                )
                            )
                            dialogBuilder.show()
                        }
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        })
    }

    /**
     * image_data carries the path string, not pixel data. The bitmap dimensions are written twice,
     * under image_width/image_height and under width/height. content_type is fixed to image/jpeg
     * whatever the source format.
     */
    private fun generatesImageParams(imageFilePath: String, bitmap: Bitmap): HashMap<String, Any> {
        val innerParams = HashMap<String, Any>()
        innerParams["content_type"] = "image/jpeg"
        innerParams["image_data"] = imageFilePath
        innerParams["size"] = HashMap<String, Any>().apply {
            put("image_width", bitmap.width)
            put("image_height", bitmap.height)
            put("width", bitmap.width)
            put("height", bitmap.height)
        }
        return innerParams
    }

    internal fun prepareImage(imageUri: Uri, limitResolution: Boolean = false) {
        // The scope runs on Main with a SupervisorJob, so one failed request does not cancel the
        // others. Decoding and the trigger call both happen on the IO dispatcher.
        scope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val imageBitmap = ImageHelper.getImageFromUri(PrireRoApplication.getInstance().contentResolver, imageUri, limitResolution)
                    // The callback receives the original URI string, not a re-encoded file. The
                    // decoded bitmap is used only for its size.
                    sendImageToCallback(imageUri, imageBitmap)
                } catch (e: Exception) {
                    Timber.e(e)
                    pendingCallback?.trigger(e.localizedMessage)
                }
            }
        }
    }

    internal fun sendImageToCallback(uriPath: Uri, bitmap: Bitmap) {
        val pathToString = uriPath.toString()
        pendingCallback?.trigger(null, generatesImageParams(pathToString, bitmap))
    }

    internal fun prepareVideo(videoUri: Uri) {

        // The compression dialog is shown on the main thread before the IO work starts. showNow
        // commits synchronously, so the later dismiss finds it attached.
        scope.launch {
            // Show compression dialog
            val dialogCompression: DialogFragment = CompressingVideoDialog.newInstance()
            val currentActivity = PrireRoApplication.getInstance().currentActivity as AppCompatActivity
            dialogCompression.showNow(currentActivity.supportFragmentManager, "FeedCompressVideoDialog")
            withContext(Dispatchers.IO) {
                try {
                    // The thumbnail is taken from the source URI before compression. The
                    // compressed result is a path string, which is parsed back into a Uri.
                    val videoThumbnail = MediaHelper.getVideoThumbnail(videoUri)
                    val compressedVideo = MediaHelper.compressVideo(videoUri)
                    sendVideoToCallback(Uri.parse(compressedVideo), videoThumbnail)
                } catch (e: Exception) {
                    Timber.e(e)
                    pendingCallback?.trigger(e.localizedMessage)
                }
            }
            // Cleanup runs after the IO block whether it succeeded or its exception was caught. It
            // detaches the camera dialog callbacks, clears the reference and dismisses the
            // progress dialog.
            cameraFragment?.setCameraDialogCallbacks(null)
            cameraFragment = null
            dialogCompression.dismiss()
        }
    }

    /**
     * Always sends a result map. The thumbnail entry is present only when the thumbnail was given
     * and saving it to cache succeeded.
     */
    internal fun sendVideoToCallback(videoUri: Uri, videoThumbnail: Bitmap? = null) {

        // Creating params
        val params = HashMap<String, Any>()
        videoThumbnail?.let {
            // The compressed bytes are what gets cached, but the size entries in the thumbnail map
            // come from the original bitmap it.
            val bitMap = ImageHelper.compressBitmap(it)
            val bitmapData = bitMap.toByteArray()
            val inputStream = ByteArrayInputStream(bitmapData)

            var fileName = ""
            videoUri.lastPathSegment?.let { videoPath ->

                try {
                    // Derives the thumbnail name from the video name: "clip.mp4" gives ext ".mp4",
                    // so the cached name is "clip.jpg". A name without a dot gives index -1,
                    // substring throws, and the thumbnail is skipped after logging.
                    val extIndex = videoPath.lastIndexOf(".")
                    val ext = videoPath.substring(extIndex)
                    fileName = videoPath.replace(ext, ".jpg")
                    val imagePath = ImageHelper.saveImageToCache(inputStream, fileName)
                    params["thumbnail"] = generatesImageParams(imagePath, it)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }

        // content_type is fixed to video/mp4 for both camera and compressed gallery videos.
        // video_data is the URI string.
        try {
            val videoPath = videoUri.toString()
            params["video_data"] = videoPath
            params["content_type"] = "video/mp4"
        } catch (e: Exception) {
            Timber.e(e)
        }
        // A null first argument marks success, matching the error convention used in the catch
        // blocks.
        pendingCallback?.trigger(null, params)
    }
}
