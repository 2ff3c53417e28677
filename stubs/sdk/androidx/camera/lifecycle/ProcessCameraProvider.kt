// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle), which no registry here serves: one back
// camera that binds the use cases it is given and keeps its torch and zoom; it takes no pictures (see ImageAnalysis).
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = ArrayList<UseCase>()

    /**
     * Owner and selector are ignored in this stub: use cases are only collected, not tied to the
     * owner's lifecycle as CameraX does.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        bound += useCases
        return BackCamera()
    }

    fun unbindAll() = bound.clear()

    /** The camera's side: hands a frame it took to the bound analyses. */
    fun deliver(image: ImageProxy) = bound.filterIsInstance<ImageAnalysis>().forEach { it.deliver(image) }

    private data class Zoom(override val zoomRatio: Float) : ZoomState {
        override val minZoomRatio get() = 1f
        override val maxZoomRatio get() = 4f
        override val linearZoom get() = (zoomRatio - minZoomRatio) / (maxZoomRatio - minZoomRatio)
    }

    private class BackCamera : Camera, CameraControl, CameraInfo {
        override val cameraControl get() = this
        override val cameraInfo get() = this
        override val torchState = MutableLiveData(0)
        override val zoomState = MutableLiveData<ZoomState>(Zoom(1f))

        override fun hasFlashUnit() = true

        private fun done(change: () -> Unit): ListenableFuture<Void?> = Futures.immediateFuture<Void?>(null).also { change() }

        override fun enableTorch(torch: Boolean) = done { torchState.value = if (torch) 1 else 0 }

        /**
         * Out-of-range ratios here, and linear zooms below, are clamped in this stub, where
         * CameraX fails the returned future and keeps the zoom.
         */
        override fun setZoomRatio(ratio: Float) = done { zoomState.value = Zoom(ratio.coerceIn(1f, 4f)) }

        override fun setLinearZoom(linearZoom: Float) = done { zoomState.value = Zoom(1f + 3f * linearZoom.coerceIn(0f, 1f)) }

        override fun startFocusAndMetering(action: FocusMeteringAction) = done {}
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}
