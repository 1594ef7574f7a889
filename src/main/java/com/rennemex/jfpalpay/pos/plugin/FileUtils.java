/*
 * Copies a bundled asset, looked up on the class loader as assets/<name>, into a file on disk.
 * copyAsset only opens the stream. writeStream creates the target directory, refuses to overwrite
 * an existing file, and copies the stream in 1 KB chunks.
 */
package com.rennemex.jfpalpay.pos.plugin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils
{
    /**
     * 拷贝assets下的文件
     *
     * @param name      assets中的名称
     * @param destPath  保存路径
     * @param destName  保存名称
     */
    public static boolean copyAsset(Context context, String name, String destPath, String destName)
    {
        InputStream is = context.getClassLoader().getResourceAsStream("assets" + File.separator + name);

        // Returns false when the target file already exists or an IOException occurs.
        return writeStream(destPath, destName, is);
    }

    /**
     * 如果文件夹不存在，创建该文件夹
     */
    public static boolean ensureDir(String dirPath)
    {
        File dir = new File(dirPath);
        if (!dir.exists())
        {
            // mkdirs also creates any missing parent directories, and it returns false if creation
            // fails.
            return dir.mkdirs();
        }
        return true;
    }

    /**
     * 保存is到path，以name命名
     */
    public static boolean writeStream(String path, String name, InputStream is)
    {
        final File snapSaveFile = new File(path + File.separator + name);
        // The result of ensureDir is ignored. If the directory cannot be made, createNewFile
        // throws an IOException and the method returns false.
        ensureDir(path);

        // 判断是否已经存在
        if (snapSaveFile.exists())
            return false;

        try
        {
            snapSaveFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(snapSaveFile);
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns -1 at the end of the stream, and that ends the loop.
            while ((count = is.read(buffer)) > 0)
            {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();

            return true;

        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return false;
    }
}
