/*
 * Writes a byte array to a file on external storage, either appending through a RandomAccessFile
 * set at the file's end or replacing the file with a FileOutputStream. The no-folder overload
 * writes to the default folder and file name from Constants, and the short Context overload passes
 * to it only below Android Q. The full Context overload swaps the folder for the app's own
 * external Documents directory from Q onward. Any failure along the way, such as unmounted
 * storage, a folder that cannot be made or an IOException, ends the write with nothing returned or
 * thrown to the caller.
 */
package com.allavio.esc.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.allavio.esc.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LogUtil {


    public static void writeFileToSDCard(byte[] content) {
        // Appends with no newline after the content.
        writeFileToSDCard(content,Constants.FOLDER, Constants.FOLDER_NAME, true, false);
    }

    public static void writeFileToSDCard(byte[] content, String dirName, String fileName, boolean append, boolean isAutoLine) {
        String dirPath;

        // When external storage is not MEDIA_MOUNTED, the method returns without writing or
        // reporting anything.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            RandomAccessFile raf = null;
            FileOutputStream out = null;
            // An empty or null dirName writes at the root of external storage.
            if (TextUtils.isEmpty(dirName)) {
                dirPath = Environment.getExternalStorageDirectory() + File.separator;
            } else {
                dirPath = Environment.getExternalStorageDirectory() + File.separator + dirName + File.separator;
            }
            try {
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    // If the folder cannot be created, the write is dropped without any report.
                    if (!dir.mkdirs()) {
                        return;
                    }
                }
                File file;
                // An empty or null fileName falls back to Constants.FOLDER_NAME inside the chosen
                // folder.
                if (TextUtils.isEmpty(fileName)) {
                    file = new File(dirPath + Constants.FOLDER_NAME);
                } else {
                    file = new File(dirPath + fileName);
                }

                if (append) {
                    // "rw" mode creates the file if it is missing, and seeking to its length puts
                    // the new bytes after the old ones; isAutoLine adds "\n" only on this path.
                    raf = new RandomAccessFile(file, "rw");
                    raf.seek(file.length());
                    raf.write(content);
                    if (isAutoLine) {
                        raf.write("\n".getBytes());
                    }
                } else {
                    // Opening without append truncates an existing file to empty before the write.
                    out = new FileOutputStream(file);
                    out.write(content);
                    out.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Only one of the two streams is ever opened per call, so at most one close runs
                // here.
                try {
                    if (raf != null) {
                        raf.close();
                    }
                    if (out != null) {
                        out.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void writeFileToSDCard(Context context, byte[] cmds) {
        // Null or empty commands write nothing.
        if (context== null || cmds == null || cmds.length == 0){
            return;
        }
        // From Android Q onward this overload writes nothing at all.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            writeFileToSDCard(cmds);
        }
    }
    public static void writeFileToSDCard(Context context,byte[] content, String dirName, String fileName, boolean append, boolean isAutoLine) {
        String dirPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            RandomAccessFile raf = null;
            FileOutputStream out = null;
            if (TextUtils.isEmpty(dirName)) {
                dirPath = Environment.getExternalStorageDirectory() + File.separator;
            } else {
                dirPath = Environment.getExternalStorageDirectory() + File.separator + dirName + File.separator;
            }
            try {
                File dir = new File(dirPath);
                // From Android Q onward, dir is replaced by the app's external Documents
                // directory, so dirName and the dirPath built above play no part in where the file
                // goes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                }
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        return;
                    }
                }
                File file;
                if (TextUtils.isEmpty(fileName)) {
                    // The path is joined with "/" onto the File's text, which is the folder path
                    // chosen above.
                    file = new File(dir + "/" + Constants.FOLDER_NAME);
                } else {
                    file = new File(dir + "/" + fileName);
                }
                // Same two write paths as the overload without a Context: append extends the file
                // and may add "\n", while overwrite truncates it first.
                if (append) {
                    raf = new RandomAccessFile(file, "rw");
                    raf.seek(file.length());
                    raf.write(content);
                    if (isAutoLine) {
                        raf.write("\n".getBytes());
                    }
                } else {
                    out = new FileOutputStream(file);
                    out.write(content);
                    out.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                    if (out != null) {
                        out.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
