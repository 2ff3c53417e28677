/*
 * Records finger strokes as a signature and can export them as a PNG into the shared images
 * collection. While the finger moves, the stroke grows in a Path that onDraw paints over an
 * off-screen bitmap. On finger up, the stroke is baked into that bitmap and the path is cleared.
 * The bitmap is created in onMeasure, so onDraw and clearSignature rely on a measure pass having
 * run. bitMap and saveBitmapGallery read that same bitmap.
 */
package com.fenrarex.jjyl.weight

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.net.toUri

class SignatureView : View {
    // 用来缓存绘制的 Bitmap 的 Canvas
    private var cacheCanvas: Canvas? = null
    // 用来缓存绘制的 Bitmap
    private var cacheBmp: Bitmap? = null

    // 用来记录绘制的路径的 Path 对象
    private val path = Path()

    // 画笔，用来描绘路径的
    private val paint = Paint()

    // 绘制的线条颜色，默认为黑色
    private val signatureColor = Color.BLACK
    // 背景颜色，默认为透明
    private var backgroundColor = 0

    constructor(context: Context) : super(context) {
        initView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs, defStyleAttr)
    }

    /**
     * STROKE style makes the path render as a line rather than a filled shape. The background
     * colour field is 0, which leaves the view transparent.
     */
    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        paint.apply {
            isAntiAlias = true // 抗锯齿
            strokeWidth = 10f // 笔触粗细
            color = signatureColor
            style = Paint.Style.STROKE
        }
        // 背景颜色
        this.setBackgroundColor(backgroundColor)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // createBitmap rejects a zero width or height, so a view measured at 0 still gets a 1 × 1
        // bitmap.
        val width = measuredWidth.coerceAtLeast(1)
        val height = measuredHeight.coerceAtLeast(1)
        // The bitmap follows the measured size. When a later measure gives another size, a new
        // bitmap is made and the strokes drawn so far are copied into it.
        if (cacheBmp == null || cacheBmp!!.width != width || cacheBmp!!.height != height) {
            val oldBmp = cacheBmp
            cacheBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            cacheCanvas = Canvas(cacheBmp!!)
            // The old bitmap is copied at the top-left corner, so shrinking crops earlier strokes
            // on the right and bottom.
            oldBmp?.let { cacheCanvas?.drawBitmap(it, 0f, 0f, null) }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // 按下屏幕，移动到按下的位置，准备绘制
                path.moveTo(event.x, event.y)
            }

            MotionEvent.ACTION_MOVE -> {
                // 移动到新的坐标点，连接到这个位置的路径
                path.lineTo(event.x, event.y)
            }

            MotionEvent.ACTION_UP -> {
                // 一笔绘制结束，画到缓存中并重置路径
                cacheCanvas?.drawPath(path, paint)
                path.reset()
            }
        }
        invalidate()

        // Returning true for the down event is what makes the view receive the move and up events
        // of the same gesture.
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        // 将 cacheBitmap 绘制到这个 Canvas 中去
        canvas?.drawBitmap(cacheBmp!!, 0f, 0f, null)
        // 绘制当前正在绘制的路径
        canvas?.drawPath(path, paint)
    }

    /**
     * 清除签名
     */
    fun clearSignature() {
        // A new bitmap replaces the old one instead of erasing it in place, so a bitmap taken
        // earlier through bitMap keeps the old signature.
        cacheBmp = Bitmap.createBitmap(cacheBmp!!.width, cacheBmp!!.height, Bitmap.Config.ARGB_8888)
        cacheBmp?.eraseColor(backgroundColor)
        cacheCanvas = Canvas(cacheBmp!!)
        val backgroundPaint = Paint().apply {
            color = backgroundColor
            style = Paint.Style.FILL
        }
        // 清除之前的签名内容，用指定颜色填充整个画布
        cacheCanvas?.drawRect(0f, 0f, cacheBmp!!.width.toFloat(), cacheBmp!!.height.toFloat(), backgroundPaint)

        path.reset()

        invalidate()
    }

    /**
     * 获取绘制内容
     */
    val bitMap get() = cacheBmp

    /**
     * 把签名图片保存到相册
     */
    fun saveBitmapGallery(): Uri {
        // Before Android Q, the location is given as an absolute DATA path under the external
        // Pictures folder. From Q on, only the relative folder is given and the system places the
        // file.
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "com_fenrarex_jjyl_${System.currentTimeMillis()}_signature") // 文件名
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            } else {
                val externalStorage = Environment.getExternalStorageDirectory()
                put(MediaStore.MediaColumns.DATA, "${externalStorage.absolutePath}/${Environment.DIRECTORY_PICTURES}/com_fenrarex_jjyl_${System.currentTimeMillis()}_signature")
            }
        }

        // insert returns null when no row is created. The method then returns an empty Uri rather
        // than null, so callers have to check for it.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        uri?.let {
            // use closes the stream after writing. PNG is lossless, so the quality value of 50
            // does not change the output.
            context.contentResolver.openOutputStream(it).use { out ->
                cacheBmp?.compress(Bitmap.CompressFormat.PNG, 50, out)
            }
            return@saveBitmapGallery it
        }
        return "".toUri()
    }
}
