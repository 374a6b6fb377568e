/*
 * Gathers static helpers for storage volumes, file sizes, names, listing, copying, saving and
 * deleting, built on java.io.File and the application context held by the object. The storage
 * methods call hidden StorageManager methods by reflection, and they log and return null when that
 * fails; getAllStoragePath also checks each volume through getStorageState. The name helpers split
 * on the last dot, and stringFilter uses them to rebuild a safe name. The listing and deleting
 * methods walk directory trees by recursion, depth first. Many methods catch exceptions and report
 * failure as null, false or 0, but the name splitters and intentOpenFile can throw.
 */
package com.solnero.baselibrary.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Log

import com.solnero.baselibrary.BaseApplication
import com.solnero.baselibrary.manager.ActivityManager

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.math.BigDecimal
import java.util.Arrays
import java.util.Collections
import java.util.Comparator
import java.util.Vector
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

object FileUtils {
    /**
     * Taken once, when the object is first used, and may be null; the storage methods then fail on
     * the cast after getSystemService and return null.
     */
    private val context = BaseApplication.instance()

    private var TAG = "util"


    //获取sd卡路径
    fun getAllStoragePath(): ArrayList<String>? {
        // Reflection is used because getVolumePaths is not public API; any lookup, invoke or cast
        // failure lands in the catch and gives null rather than an empty list.
        try {
            val mStorageManager = context?.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val storageVolumeClazz = StorageManager::class.java
            val getVolumePaths = storageVolumeClazz.getMethod("getVolumePaths")
            val result = getVolumePaths.invoke(mStorageManager)
            val paths = result as Array<String>
            val pathList = ArrayList<String>()
            for (i in paths.indices) {
                // Only volumes whose state is "mounted" or "mounted_ro" are kept; a null state
                // from getStorageState matches neither, so that path is dropped.
                if (getStorageState(paths[i]) == "mounted" || getStorageState(paths[i]) == "mounted_ro") {
                    pathList.add(paths[i])
                }
            }
            return pathList
        } catch (e: Exception) {
            Log.e(TAG, "getSecondaryStoragePath() failed", e)
        }
        return null
    }

    //存储在手机内部的根目录
    fun getPrimaryStoragePath(): String? {
        // Takes the first entry of the reflected volume path array as the primary storage; an
        // empty array throws inside the try and gives null.
        try {
            val mStorageManager = context?.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val storageVolumeClazz = StorageManager::class.java
            val getVolumePaths = storageVolumeClazz.getMethod("getVolumePaths")
            val result = getVolumePaths.invoke(mStorageManager)
            val paths = result as Array<String>
            return paths[0]
        } catch (e: Exception) {
            Log.e(TAG, "getPrimaryStoragePath() failed", e)
        }
        return null
    }

    //获取sd卡路径
    fun getSecondaryStoragePath(): String? {

        try {
            val mStorageManager = context?.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val storageVolumeClazz = StorageManager::class.java
            val getVolumePaths = storageVolumeClazz.getMethod("getVolumePaths")
            val result = getVolumePaths.invoke(mStorageManager)
            val paths = result as Array<String>
            // A device with one volume has no secondary path, so the method returns null both then
            // and on reflection failure.
            if (paths.size > 1) {
                return paths[1]
            }
        } catch (e: Exception) {
            Log.e(TAG, "getSecondaryStoragePath() failed", e)
        }
        return null
    }


    /**
     * Divides by 1024 and rounds half up to two places, then switches to megabytes past 1024 K;
     * for example 1536 bytes gives 1.5 and prints "1 K" because the kilobyte branch truncates, and
     * 2097152 bytes gives 2048.0 and prints "2.00 M".
     */
    fun getFileSize(size: Long): String {
        //kb
        var newsize: Float = BigDecimal((size / 1024.0f).toDouble()).setScale(
            2,
            BigDecimal.ROUND_HALF_UP
        ).toFloat()
        return if (newsize > 1024f) {
            BigDecimal((newsize / 1024f).toDouble()).setScale(
                2,
                BigDecimal.ROUND_HALF_UP
            ).toString() + " M"
        } else {
            newsize.toInt().toString() + " K"
        }
    }


    /**
     * Wraps the private File overload and turns any I/O failure into a size of 0, so 0 can mean
     * empty, missing or unreadable.
     */
    fun getFileSize(filePath: String): Long {
        //获取文件大小
        var size: Long = 0;
        val file = File(filePath);
        try {
            size = getFileSize(file);
        } catch (e: Exception) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return size;

    }

    /// 取得文件大小
    private fun getFileSize(file: File): Long {
        // Reads the size as the bytes available on a fresh stream; a missing file is created empty
        // as a side effect and 0 is returned.
        var size: Long = 0;
        if (file.exists()) {
            FileInputStream(file).use { fis -> size = fis.available().toLong() }
        } else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }


    //获取SD卡存储状态
    fun getStorageState(path: String): String? {
        // Invokes the hidden getVolumeState(String) by reflection and returns its string, such as
        // "mounted"; failure yields null.
        try {
            val mStorageManager = context?.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val storageVolumeClazz = StorageManager::class.java
            val getVolumeState = storageVolumeClazz.getMethod("getVolumeState", String::class.java)
            val result = getVolumeState.invoke(mStorageManager, path)
            return result as String
        } catch (e: Exception) {
            Log.e(TAG, "getStorageState() failed", e)
        }
        return null
    }


    /**
     * Sorts in place, since asList is a view backed by the array, so the caller's array is
     * reordered and returned; directories come before files, then names compare case-sensitively.
     */
    fun orderByName(files: Array<File>): Array<File> {
        Collections.sort(files.asList(), object : Comparator<File> {
            override fun compare(file: File, file2: File): Int {

                if (file.isDirectory && file2.isFile)
                    return -1

                if (file.isFile && file2.isDirectory)
                    return 1

                return file.name.compareTo(file2.name);
            }
        })
        return files
    }


    /**
     * Requires a dot in the name; without one, lastIndexOf gives -1 and substring throws.
     * "a.b.txt" gives "a.b".
     */
    fun getFileNameWithoutSuffix(file: File): String {
        var name = file.name
        var index = name.lastIndexOf(".")
        var fileNameWithoutSuffix = name.substring(0, index)
        return fileNameWithoutSuffix
    }

    /**
     * Same rule as the File overload: a name with no dot makes substring throw.
     */
    fun getFileNameWithoutSuffix(file_name: String): String {
        var index: Int = file_name.lastIndexOf(".")
        var file_name_withoutSuffix = file_name.substring(0, index)
        return file_name_withoutSuffix
    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz"; with no dot the index is -1
     * and the whole name comes back.
     */
    fun getFileSuffix(file_name: String): String {

        var index: Int = file_name.lastIndexOf(".")
        var suffix = file_name.substring(index + 1)

        return suffix
    }


    /**
     * Needs a current activity, and a null one throws at the !! below. The path must lie under a
     * location the named FileProvider authority exposes, or getUriForFile throws.
     */
    fun intentOpenFile(type: String, path: String): Intent {

        var authority = "com.solnero.baselibrary.fileProvider"


        var activity = ActivityManager.currentActivity()
        var uri: Uri? = FileProvider.getUriForFile(activity!!, authority, File(path))

        var intent = Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Type matching ignores case; a type not listed leaves the intent with no data or MIME
        // type.
        if (type.equals("doc", true) || type.equals("docx", true)) {
            intent.setDataAndType(uri, "application/msword");
        } else if (type.equals("xls", true) || type.equals("xlsx", true)) {
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (type.equals("ppt", true) || type.equals("pptx", true)) {
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (type.equals("txt", true)) {
            intent.setDataAndType(uri, "text/plain");
        } else if (type.equals("pdf", true)) {
            intent.setDataAndType(uri, "application/pdf");
        } else if (type.equals("zip", true)) {
            intent.setDataAndType(uri, "application/zip");
        } else if (type.equals("html", true)) {
            // The html branch does not use the FileProvider URI; it builds a content URI with its
            // own authority and the raw path.
            var builder = Uri.parse(path).buildUpon()
            builder.encodedAuthority("com.android.htmlfileprovider");
            builder.scheme("content");
            builder.encodedPath(path);
            var u = builder.build();

            intent.setDataAndType(u, "text/html");
        } else if (type.equals("jpg", true) || type.equals("png", true) || type.equals("bmp", true)) {
            intent.setDataAndType(uri, "image/*");
        }
        return intent
    }


    /**
     * A missing or file scheme returns the URI path directly; a content URI is resolved through
     * the MediaStore DATA column, and any other scheme gives null.
     */
    fun getRealFilePath(context: Context, uri: Uri?): String? {
        if (null == uri) return null
        val scheme = uri.scheme
        var data: String? = null
        if (scheme == null) data =
            uri.path else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor = context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.ImageColumns.DATA),
                null,
                null,
                null
            )
            // The DATA column may be absent or the cursor empty, and in those cases data stays
            // null; the cursor is closed either way.
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }
        return data
    }


    /**
     * 重命名文件
     */
    fun renameFile(oldPath: String, newPath: String): Boolean {
        // Returns File.renameTo's result, so false covers every failure without an exception.
        var old_file = File(oldPath)
        var new_file = File(newPath)

        return old_file.renameTo(new_file)
    }


    const val LOCAL_CATALOG: String = "assets";


    /**
     * 读取文件 是否存在
     */
    fun isFileExist(fileName: String): Boolean {
        // True for directories as well as files, since only existence is checked.
        val file = File(fileName)
        return file.exists()
    }


    /**
     * 删除文件
     */
    fun deletefile(filePath: String) {
        // Ignores delete's boolean result, so a failed delete is silent.
        try {
            var file = File(filePath)

            file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * Returns null when the path is missing or is not a listable directory; otherwise it returns a
     * flat list of regular files from all depths, where an empty directory adds nothing.
     */
    fun getAllFiles(dirPath: String): ArrayList<File>? {
        val f = File(dirPath)
        if (!f.exists()) return null

        val files = f.listFiles()

        if (files != null) {
            //收集目录下所有文件（含子目录中的文件）
            val fileList = ArrayList<File>()
            //循环判断，如果是文件，则加入fileList中，如果是目录，则递归寻找目录里的文件。
            for (c in files) {
                if (c.isFile) {
                    fileList.add(c)
                } else if (c.isDirectory) {
                    var dirPath = c.absolutePath
                    // Each subdirectory is walked by a recursive call; a null result, from an
                    // unreadable folder, is skipped.
                    if (getAllFiles(dirPath) != null) {
                        if (getAllFiles(c.absolutePath)!!.size > 0) {
                            fileList.addAll(getAllFiles(c.absolutePath)!!)
                        }
                    }
                }
            }
            return fileList

        }
        return null
    }

    /**
     * Same walk as the list overload, but it keeps only files whose names end with _type, matched
     * case-sensitively, and builds JSON objects with "name" and "path" keys.
     */
    fun getAllFiles(dirPath: String, _type: String): JSONArray? {
        val f = File(dirPath)
        if (!f.exists()) return null

        val files = f.listFiles()

        if (files != null) {
            //收集目录下所有以 _type 结尾的文件的名称和路径
            val fileList = JSONArray()
            //循环判断，如果是匹配的文件，则加入fileList中，如果是目录，则递归寻找目录里的文件。
            for (c in files) {
                if (c.isFile) {
                    if (c.name.endsWith(_type)) {
                        var filePath = c.absolutePath
                        // _type and the dot before it are dropped from the end, so "notes.txt"
                        // becomes "notes" whether _type is "txt" or ".txt".
                        var filename = c.name.removeSuffix(_type).removeSuffix(".");
                        try {
                            var file = JSONObject()
                            file.put("name", filename)
                            file.put("path", filePath)
                            fileList.put(file)
                        } catch (e: Exception) {
                        }
                    }
                }
                if (c.isDirectory) {
                    var dirPath = c.absolutePath
                    // Results from subfolders are copied one element at a time into this level's
                    // array, so the returned array is flat.
                    val subFiles = getAllFiles(dirPath, _type)
                    if (subFiles != null) {
                        for (i in 0 until subFiles.length()) {
                            fileList.put(subFiles.get(i))
                        }
                    }
                }
            }
            return fileList
        }
        return null
    }

    //删除目录
    fun deleteDir(pPath: String) {
        // Deletes the folder at pPath together with its contents; nothing happens if the path is
        // missing or is not a directory.
        var dir = File(pPath)
        deleteDirWithFile(dir);
    }

    /**
     * Children are deleted before the directory itself because File.delete fails on a non-empty
     * directory; a null listing from listFiles throws here.
     */
    fun deleteDirWithFile(dir: File?) {
        if (dir == null || !dir.exists() || !dir.isDirectory)
        // 判断是否存在，不存在就判断是不是目录，不是目录就退出
            return;
        for (file: File? in dir.listFiles()) {
            if (file!!.isFile)
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWithFile(file) // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    //按修改时间排序，最新的在前，只返回文件
    fun orderByDate(filePath:String):java.util.ArrayList<File>{
        // A missing folder is created first, so the result is then an empty list; afterwards
        // listFiles is sorted by lastModified, newest first, and directories are dropped.
        val list = java.util.ArrayList<File>()
        val file = java.io.File(filePath)
        //文件夹不存在，则创建
        if(!file.exists()) file.mkdirs()
        val files = file.listFiles()
        Arrays.sort(files, object :Comparator<File>{
            public override fun compare(f1: File, f2: File):Int {
                // A positive difference means f1 is newer, so -1 puts it earlier; equal times keep
                // a 0 result.
                var diff = f1.lastModified() - f2.lastModified()
                if (diff > 0)
                    return -1
                else if (diff == 0L)
                    return 0
                else
                    return 1
                //如果 if 的返回值与此相反，即为逆序
            }
            public override fun equals(obj: Any?):Boolean {
                return true
            }
        })
        for (f2 in files!!){
            if (f2.isFile) {
                list.add(f2)
            }
        }
        return list
    }


    /**
     * Collects only non-directory names from the top level of the folder, without recursion, and
     * logs each one.
     */
    fun getFileName(fileAbsolutePath:String):Vector<String>{
        var vecFile:Vector<String> = Vector();
        var subFile:File = File(fileAbsolutePath);
        var files:Array<File> = subFile.listFiles();
        for (i in 0 until files.size){
            var file:File = files.get(i)
            if(!file.isDirectory()){
                Log.e("eee","文件名 ： " + file.name)
                vecFile.add(file.name)
            }
        }
        return vecFile;
    }

                /** 复制单个文件  */
                fun copyFile(oldPath: String, newPath: String): Boolean {
                    // Copies through a 1444-byte buffer; a missing source does nothing and returns
                    // false, and both streams are closed by use even when the copy fails.
                    try {
                        var bytesum= 0;
                        var byteread =0;
                        var oldfile = File(oldPath)
                        // A missing source does nothing and gives false. The target is created
                        // or truncated by FileOutputStream.
                        if(oldfile.exists()){
                            FileInputStream(oldPath).use { inStream -> FileOutputStream(newPath).use { fos ->
                            var buffer = ByteArray(1444);
                            while (true) {
                                byteread = inStream.read(buffer);
                                if (byteread == -1) break
                                bytesum += byteread
                                println(bytesum)


                                fos.write(buffer,0,byteread);

                            }
                            } }
                            return true
                        }
                    }catch (e:Exception){
                        println(  "复制单个文件操作出错");
                        e.printStackTrace();
                    }
                    return false
                }

                //复制单个文件
                fun copy(inStream:FileInputStream,fs:OutputStream): Boolean {
                    // The input stream is closed in finally, but fs is left open for the caller,
                    // who owns it and must close it.
                    try {
                        var bytesum= 0;
                        var byteread =0;

                            var buffer = ByteArray(1444);
                            while (true) {
                                byteread = inStream.read(buffer);
                                if (byteread == -1) break
                                bytesum += byteread
                                println(bytesum)

                                fs.write(buffer,0,byteread);

                            }
                            return true

                    }catch (e:Exception){
                        println(  "复制单个文件操作出错");
                        e.printStackTrace();
                    } finally {
                        inStream.close()
                    }
                    return false
                }



    /**
     * Any existing file is deleted and recreated, so the content replaces the old one rather than
     * appending; the string is written as UTF-8, Kotlin's default for toByteArray.
     */
    fun saveFile(str: String, fileName: String): Boolean {
        try {
            val file = File(fileName)
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            var bytes = str.toByteArray()
            FileOutputStream(file).use { fouts -> fouts.write(bytes) }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    /*随机生成文件名称*/

    fun getRandomFileName():String{
        // The range 0..6 is inclusive, giving seven letters; random()*26+97 truncates to 97..122,
        // which maps to 'a'..'z'.
        var str:String = ""
        for (i in 0..6){
            var ss = ((Math.random()*26+97).toInt().toChar())
            str = str + ss;
        }
        return str;
    }

    /*看文件名里面是否含有特殊字符*/

    fun stringFilter(str:String):String{
        // 清除掉所有不能命名和特殊字符
        //文件命名特殊字符: \/:*?"<>|
        var fileNameWithoutSuffix:String
        // Splits off the suffix, strips every character outside the allowed class from the base
        // name, then joins the two again; a name without a dot throws in getFileNameWithoutSuffix.
        var fileSuffix:String
         fileNameWithoutSuffix = getFileNameWithoutSuffix(str)
        fileSuffix = getFileSuffix(str)
        var regEx = "[^\\u4e00-\\u9fa5a-zA-Z0-9_？！“”-｛｝【】《》.。，;；：~!@$^()=}]";

        var pattern = Pattern.compile(regEx);
        var matcher=pattern.matcher(fileNameWithoutSuffix);
        var res = "";
        // For example "a*b?.txt" has the base "a*b?", loses "*" and "?", and becomes "ab.txt"; a
        // base left empty is replaced by the current millisecond timestamp.
        res = matcher.replaceAll("").trim();
        var res_str = res
        //判断文件名是否为空
        if(TextUtils.isEmpty(res)){
            //若为空则用当前时间戳命名
            var timestamp = System.currentTimeMillis().toString()
            res_str = timestamp+"."+fileSuffix
        }else{
            res_str = res+"."+fileSuffix
        }
        return res_str;
    }


 /**
  * Only a lowercase ".mp4" ending counts, so "clip.MP4" returns false.
  */
 fun isVideo(file:File):Boolean{
        return file.name.endsWith(".mp4")
 }

    /**
     * Matching is case-sensitive and checks only ".jpg" and ".png", so ".jpeg" and ".PNG" return
     * false.
     */
    fun isImage(file: File):Boolean{
        return file.name.endsWith(".jpg") || file.name.endsWith(".png")
    }

}
