// Stand-in for CameraX's PreviewView (androidx.camera.view), which no registry here serves: a plain view group, as
// the camera shows no picture here; it hands out the surface provider and metering point factory zxing-lite asks for.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val surfaceProvider = object : Preview.SurfaceProvider {}
    val meteringPointFactory = MeteringPointFactory()
}
