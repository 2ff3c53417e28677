/*
 * Saves a bitmap as a JPEG in the shared Pictures/Screenshot folder through MediaStore and returns
 * the new content Uri. On Android Q and later the folder is set with RELATIVE_PATH. Older versions
 * give an absolute DATA path under external storage instead.
 */
package com.fenrarex.jjyl.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

object PhotoUtils {

    fun saveBitmapGallery(context: Context, bitmap: Bitmap): Uri {
        // 设置保存参数到ContentValues中
        val contentValues= ContentValues().apply {
            // 设置文件名
            put(MediaStore.Images.Media.DISPLAY_NAME,"${System.currentTimeMillis()}_report")
            // 设置文件类型
            put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg")
            // 注意：MediaStore.Images.Media.DATA用来指定图片的真实路径和名字（已过时）
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
                put(MediaStore.Images.Media.RELATIVE_PATH,Environment.DIRECTORY_PICTURES+"/Screenshot/")
            } else {
                //保存到公共空间
                val environment = Environment.getExternalStorageDirectory()
                put(MediaStore.Images.Media.DATA,environment.absolutePath+"/"+ Environment.DIRECTORY_PICTURES+"/Screenshot/"+System.currentTimeMillis()+"_report")
            }
        }
        // 设置Uri
        val insert=  context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues)
        // 若生成了uri，则表示该文件添加成功
        if(insert!=null){
            // 获取流
            val outputStream= context.contentResolver.openOutputStream(insert)
            // 保存图片，并关闭流
            outputStream.use {
                // Quality 50 of 100 trades image detail for a smaller file.
                bitmap.compress(Bitmap.CompressFormat.JPEG,50,it)
            }
            // 回收位图
            if (!bitmap.isRecycled){
                // The bitmap is recycled only after a successful insert, so callers must not draw
                // it again in that case.
                bitmap.recycle()
            }
        }
        return insert?:Uri.parse("")
    }
}
