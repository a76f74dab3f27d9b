package com.britevio.nabco.netsystem.handylibrary.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import com.britevio.nabco.netsystem.handylibrary.logging.AppUtils;
import com.britevio.nabco.netsystem.handylibrary.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds no state; getInstance always returns the same object.
 */
public class FileUtils {
    private static final FileUtils instance = new FileUtils();

    public static FileUtils getInstance() {
        return instance;
    }

    /**
     * Gets file list on specified directory, sorted in descending order.
     * Add file name extension when you want to list with specified extension only.
     * @param fileList List to add the file names to.
     * @param directory Directory path to list.
     * @param extension File name extension to list with.
     * @return True if the directory could be listed, false otherwise.
     */
    private boolean collectFiles(ArrayList<String> fileList, String directory, String extension) {
        boolean ret = false;
        if (directory != null) {
            File dir = new File(directory);
            if (dir.exists()) {
                String[] list = dir.list();
                // list() returns null when the path is not a directory or cannot be read, and the
                // result is then false.
                if (list != null) {
                    for (String entry : list) {
                        // The extension is compared case-sensitively and without the dot: "txt"
                        // matches "a.txt" but not "a.TXT".
                        if (extension == null || getExtension(entry).equals(extension)) {
                            fileList.add(entry);
                        }
                    }
                    // Sorts the whole list, including entries the caller added before, in
                    // descending String order. For example, "b.log" comes before "a.log".
                    Collections.sort(fileList, (name1, name2) -> name2.compareTo(name1));
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Gets extension string of the specified file name.
     * @param name File name to get extension.
     * @return Extension string.
     */
    public String getExtension(String name) {
        Logger.traceCurrentMethod();
        String ext = "";
        // Uses the last dot: "a.tar.gz" gives "gz", while "name." and "name" both give "". A null
        // name throws NullPointerException.
        int index = name.lastIndexOf(".");
        if (index != -1) {
            ext = name.substring(index + 1);
        }
        return ext;
    }

    /**
     * Sends broadcast for media scanning.
     * @param context Context object.
     * @param directory Directory to send broadcast.
     * @param name File name to scan.
     * @return True if post succeed, false otherwise.
     */
    public boolean scanMedia(Context context, String directory, String name) {
        Logger.traceCurrentMethod();
        boolean ret = false;
        File file = new File(directory, name);
        if (file.exists()) {
            // True means the broadcast was sent, not that scanning finished. A missing file sends
            // nothing and returns false.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            ret = true;
        }
        return ret;
    }

    /**
     * Copies data saved in assets to new file.
     * @param context Context object.
     * @param sourcePath Source file path in assets.
     * @param sourceName Source file name in assets.
     * @param targetPath Target directory path to copy.
     * @param targetName Target file name to create.
     * @return True if copying succeed, false otherwise.
     */
    public boolean copyAssetToFile(Context context, String sourcePath, String sourceName, String targetPath, String targetName) {
        boolean ret = false;
        if (context != null && sourcePath != null && sourceName != null && targetPath != null && targetName != null) {
            if (ensureDirectory(targetPath)) {
                try {
                    // The whole asset is held in memory before writing. A missing asset throws
                    // here and ends in false.
                    byte[] bytes = readBytes(AppUtils.joinPath(sourcePath, sourceName), true, context);
                    ret = writeBytes(targetPath, targetName, bytes);
                } catch (IOException e) {
                    Logger.logError(e.toString());
                }
            }
        }
        return ret;
    }

    /**
     * Deletes a file with specified path and name.
     * @param path Path to delete.
     * @param name File name to delete.
     * @return True if delete succeeded, false otherwise.
     */
    public boolean deleteFile(String path, String name) {
        Logger.traceCurrentMethod();
        boolean ret = false;
        if (path != null && name != null) {
            File file = new File(path, name);
            if (file.exists()) {
                // Also returns false when the file does not exist.
                ret = file.delete();
            }
        }
        return ret;
    }

    /**
     * Copies file data.
     * @param sourcePath Source path of the file to copy.
     * @param sourceName Source file name to copy.
     * @param targetPath Path of created file as copy.
     * @param targetName Name of created file as copy.
     * @return True if source file is copied, false otherwise.
     */
    public boolean copyFile(String sourcePath, String sourceName, String targetPath, String targetName) {
        boolean ret = false;
        if (sourcePath != null && sourceName != null && targetPath != null && targetName != null) {
            File source = new File(AppUtils.joinPath(sourcePath, sourceName));
            if (source.exists()) {
                if(ensureDirectory(targetPath)) {
                    File target = new File(AppUtils.joinPath(targetPath, targetName));
                    FileChannel inChannel;
                    try {
                        // A source that cannot be opened gives false without logging.
                        inChannel = new FileInputStream(source).getChannel();
                    } catch (IOException e) {
                        inChannel = null;
                    }
                    if (inChannel != null) {
                        // Preset to true; only an exception while opening the target or
                        // transferring turns it back to false.
                        ret = true;
                        // FileOutputStream truncates an existing target, so the copy overwrites
                        // it.
                        try(FileChannel outChannel = new FileOutputStream(target).getChannel()) {
                            inChannel.transferTo(0, inChannel.size(), outChannel);
                        } catch (IOException e) {
                            ret = false;
                        } finally {
                            try {
                                inChannel.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Writes binary data to file.
     * @param path Path of file to write.
     * @param name Name of file to write.
     * @param bytes Byte data of file.
     * @return True if writing succeeded, false otherwise.
     */
    public boolean writeBytes(String path, String name, byte[] bytes) {
        Logger.traceCurrentMethod();
        boolean ret = false;
        BufferedOutputStream outputStream = null;
        // The directory is not created here, so callers use ensureDirectory first. An existing
        // file is overwritten.
        File file = new File(path, name);
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            outputStream.write(bytes);
            ret = true;
        } catch (IOException e) {
            Logger.logError(e.toString());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    ret = false;
                    Logger.logError(e.toString());
                }
            }
        }
        return ret;
    }

    /**
     * Read binary data from file.
     * @param path Path of file to read.
     * @param fromAsset If the file is stored in assets.
     * @param context Context object if the file is stored in assets.
     * @return Byte data of the file.
     * @throws IOException If the file cannot be opened or read.
     */
    public byte[] readBytes(String path, boolean fromAsset, Context context) throws IOException {
        Logger.traceCurrentMethod();
        ArrayList<Byte> byteList = new ArrayList<>();
        byte[] array;
        InputStream inputStream;
        // With fromAsset true but no context, path is read from the file system instead.
        if (fromAsset && context != null) {
            AssetManager assetManager = context.getResources().getAssets();
            inputStream = assetManager.open(path);
        } else {
            File file = new File(path);
            inputStream = new FileInputStream(file);
        }
        try(BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream)) {
            // Reads byte by byte until -1. An empty source gives a zero-length array.
            int data = bufferedInputStream.read();
            while (data != -1) {
                byteList.add((byte) data);
                data = bufferedInputStream.read();
            }
        }
        array = new byte[byteList.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = byteList.get(i);
        }
        return array;
    }

    /**
     * Gets the file list stored in assets with the extension.
     * @param context Context object.
     * @param path Asset path to list. Specify "" for root path.
     * @param extension Extension of file to list. Specify null if no filter.
     * @return File list in array.
     */
    public ArrayList<String> listAssets(Context context, String path, String extension) {
        Logger.traceCurrentMethod();
        AssetManager assetManager = context.getResources().getAssets();
        ArrayList<String> fileList = new ArrayList<>();
        try {
            // A path of "" lists the asset root. An IOException is logged, and the list keeps
            // whatever was already added.
            String[] list = assetManager.list(path);
            for (String entry : list) {
                if (extension == null || getExtension(entry).equals(extension)) {
                    fileList.add(entry);
                }
            }
        } catch (IOException e) {
            Logger.logError("I/O Exception" + e);
        }
        return fileList;
    }

    /**
     * Gets file list on specified directory and extension.
     * @param directory Directory path to list.
     * @param extension File name extension to list or null for no filter.
     * @return File list in array.
     */
    public ArrayList<String> listFiles(String directory, String extension) {
        Logger.traceCurrentMethod();
        ArrayList<String> fileList = new ArrayList<>();
        // The boolean from collectFiles is dropped, so a null, missing or unreadable directory
        // also yields an empty list.
        collectFiles(fileList, directory, extension);
        return fileList;
    }

    /**
     * Make sure that the specified directory exists.
     * If not, create it.
     * @param path Directory path to make sure.
     * @return True if the directory exists or was created, false otherwise.
     */
    public boolean ensureDirectory(String path) {
        Logger.traceCurrentMethod();
        File file = new File(path);
        // Returns true whenever something exists at path, even a regular file. mkdirs also creates
        // missing parents.
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

}
