/*
 * Compresses a file or a directory tree into a single zip archive. Entry names are relative to the
 * source's parent, so the archive's top-level entry is the source's own name. zipFolder opens the
 * output file, passes the split path to the recursive zipFiles, then finishes the stream and
 * reports through ZipCallBack, sending any exception to error instead of success.
 */
package com.jj.arcade.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtils {

    interface ZipCallBack{
        fun success()
        fun error(exception: Exception)
    }

    /**
     * zipFile is the output archive path, and an existing file there is overwritten by
     * FileOutputStream.
     */
    fun zipFolder(src: String, zipFile: String?,zipCallBack: ZipCallBack) {
        //创建ZIP
        var zip: ZipOutputStream? = null
        try {
            zip = ZipOutputStream(FileOutputStream(zipFile))
            //创建文件
            val file = File(src)
            //压缩
            zipFiles(file.parent + File.separator, file.name, zip)
            //完成和关闭
            zip.finish()
            zip.close()
            zipCallBack.success()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            zipCallBack.error(e)
        } catch (e: IOException) {
            e.printStackTrace()
            zipCallBack.error(e)
        } catch (e: Exception) {
            e.printStackTrace()
            zipCallBack.error(e)
        }
    }

    @Throws(Exception::class)
    private fun zipFiles(folderPath: String?, filePath: String, zipOutputStream: ZipOutputStream?) {
            //判断是否压缩结束
            if (zipOutputStream == null) return
            // folderPath always ends with a separator, so plain concatenation gives the full path;
            // for example, src /a/b gives folderPath /a/ and filePath b.
            val file = File(folderPath + filePath)
            if (file.isFile) {
                //条目
                val zipEntry = ZipEntry(filePath)
                val inputStream = FileInputStream(file)
                //插入zip条目
                zipOutputStream.putNextEntry(zipEntry)
                // Copies in 10 MiB chunks (1024*1024*10 = 10485760 bytes), writing only as many
                // bytes as each read returned.
                val bufferSize = 1024 * 1024 * 10
                val buffer = ByteArray(bufferSize)
                var length: Int
                while (inputStream.read(buffer).also { length = it } != -1) {
                    zipOutputStream.write(buffer, 0, length)
                }
                inputStream.close()
                zipOutputStream.closeEntry()
            } else {
                val fileList = file.list()
                //是空文件夹
                if (fileList.isEmpty()) {
                    // The trailing separator marks the entry as a directory, so empty folders
                    // still appear in the archive.
                    zipOutputStream.putNextEntry(ZipEntry(filePath + File.separator))
                    zipOutputStream.closeEntry()
                }
                // Each child name is appended to the growing relative path, so nested entries keep
                // names like b/c/d.txt.
                for (name in fileList) {
                    //递归
                    zipFiles(folderPath + filePath + "/", name, zipOutputStream)
                }
            }
    }
}
