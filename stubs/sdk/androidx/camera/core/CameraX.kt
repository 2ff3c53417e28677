// Stand-in for CameraX's core (androidx.camera.core), which no registry here serves: the camera is a device and is
// not rebuilt. Only what zxing-lite 2.1.1 calls: use cases are built and bound, the camera takes no frames of its
// own (ImageAnalysis.deliver hands one in, as the sensor would), torch and zoom calls are accepted and kept.
package androidx.camera.core

import android.util.Size
import androidx.lifecycle.LiveData
import com.google.common.util.concurrent.ListenableFuture
import java.nio.ByteBuffer
import java.util.concurrent.Executor

abstract class UseCase

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    var surfaceProvider: SurfaceProvider? = null

    class Builder {
        fun build() = Preview()
    }
}

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    /** The camera's side: a frame it took goes to the analyzer, on the analyzer's executor. */
    fun deliver(image: ImageProxy) {
        val analyzer = analyzer ?: return image.close()
        executor!!.execute { analyzer.analyze(image) }
    }

    class Builder {
        fun setBackpressureStrategy(strategy: Int) = this
        fun setTargetAspectRatio(aspectRatio: Int) = this
        fun setTargetResolution(resolution: Size) = this
        fun build() = ImageAnalysis()
    }
}

class CameraSelector private constructor() {
    class Builder {
        fun build() = CameraSelector()
    }
}

/** One frame: [format] is an android.graphics.ImageFormat; YUV_420_888's first plane is the luminance. */
interface ImageProxy {
    val format: Int
    val width: Int
    val height: Int
    val planes: Array<PlaneProxy>
    fun close()

    interface PlaneProxy {
        val buffer: ByteBuffer
    }
}

interface Camera {
    val cameraControl: CameraControl
    val cameraInfo: CameraInfo
}

interface CameraControl {
    fun enableTorch(torch: Boolean): ListenableFuture<Void?>
    fun setZoomRatio(ratio: Float): ListenableFuture<Void?>
    fun setLinearZoom(linearZoom: Float): ListenableFuture<Void?>
    fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<Void?>
}

interface CameraInfo {
    /** 1 on, 0 off. */
    val torchState: LiveData<Int>
    val zoomState: LiveData<ZoomState>
    fun hasFlashUnit(): Boolean
}

interface ZoomState {
    val zoomRatio: Float
    val maxZoomRatio: Float
    val minZoomRatio: Float
    val linearZoom: Float
}

class MeteringPoint(val x: Float, val y: Float)

open class MeteringPointFactory {
    fun createPoint(x: Float, y: Float) = MeteringPoint(x, y)
}

class FocusMeteringAction private constructor(val point: MeteringPoint) {
    class Builder(private val point: MeteringPoint) {
        fun build() = FocusMeteringAction(point)
    }
}
