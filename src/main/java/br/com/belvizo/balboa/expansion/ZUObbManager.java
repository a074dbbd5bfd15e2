package br.com.belvizo.balboa.expansion;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;

import br.com.belvizo.balboa.ZUApplication;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ZUObbManager {

    public static ZUObbManager instance;
    public ZipResourceFile expansionZipFiles;
    public static String obbPath;

    private ZUObbManager() {

    }

    /**
     * The instance is created on first use; every caller shares it.
     */
    public static ZUObbManager getInstance() {
        if (instance == null) {
            instance = new ZUObbManager();
        }
        return instance;
    }

    public void setMainVersionFileName(Context context, int mainOBBVersion) {
        // For example, package com.example.app and version 3 give <external
        // storage>/Android/obb/com.example.app/main.3.com.example.app.obb.
        obbPath = Environment.getExternalStorageDirectory().getPath()
                + "/Android/obb/" + context.getPackageName() + "/main." + mainOBBVersion + "."
                + context.getPackageName()
                + ".obb";
    }

    public String getMainVersionFileName() {
        return obbPath;
    }

    public boolean hasObbFile(Context context, int mainObbVersion, int patchObbVersion) {
        try {
            // get a ZipResourceFile representing a generated OBB file for your app
            expansionZipFiles = APKExpansionSupport.getAPKExpansionZipFile(context,
                    mainObbVersion, patchObbVersion);
            // A null zip means no expansion file was found; an IOException is also treated as
            // missing.
            if (expansionZipFiles != null) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /***
     * Obter video do obb
     *
     * @param fileName   "/videos/fileName.mp4"
     */
    public FileInputStream getVideo(String fileName) throws FileNotFoundException {
        StorageManager sm = (StorageManager) ZUApplication.getContext().getSystemService(Context.STORAGE_SERVICE);
        // StorageManager returns a directory only for an OBB it has mounted; paths inside the OBB
        // are resolved against that mount point.
        String mainFilePath = sm.getMountedObbPath(ZUObbManager.getInstance().getMainVersionFileName());
        File fullPath = new File(mainFilePath, fileName);
        return new FileInputStream(fullPath);
    }

    public AssetFileDescriptor getMedia(String file) {
        return expansionZipFiles.getAssetFileDescriptor(file);
    }

    /***
     * Returns the OBB file descriptor with the offset and uncompressed length of the entry,
     * or null on failure.
     */
    public Object[] setVideoSource(String fileName) {
        // The stream stays open on success, so the returned fd is still valid for the player.
        FileInputStream in = null;
        try {
            in = new FileInputStream(obbPath);
            FileDescriptor fd = in.getFD();
            ZipResourceFile.ZipEntryRO entry = zipFindFile(expansionZipFiles, fileName);
            // The caller reads the entry as the byte range starting at this offset, with this
            // length, inside the whole OBB file.
            return new Object[]{fd, entry.mOffset, entry.mUncompressedLength};
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // If the FileInputStream was never created, in is null, and the inner catch
                // absorbs the failed close.
                in.close();
            } catch (Exception closeException) {
            }
            return null;
        }
    }

    private static ZipResourceFile.ZipEntryRO zipFindFile(ZipResourceFile zipFile, String name) {
        // The scan is linear with an exact, case-sensitive name match, and the first match wins; a
        // missing name throws, which setVideoSource turns into null.
        for (ZipResourceFile.ZipEntryRO entry : zipFile.getAllEntries()) {
            if (entry.mFileName.equals(name)) {
                return entry;
            }
        }
        throw new RuntimeException(String.format("File \"%s\"not found in zip", name));

    }

    /***
     *
     * @param assetFilePath  "images/imagemName.png"
     */
    public Bitmap getBitmapImage(Context context, String assetFilePath) {

        Bitmap bitmap = null;
        try {
            InputStream fileIs = expansionZipFiles.getInputStream(assetFilePath);
            BitmapFactory.Options options = new BitmapFactory.Options();

            // The result stays null if the data cannot be decoded or if an IOException occurs
            // before decoding.
            bitmap = BitmapFactory.decodeStream(fileIs, null, options);
            fileIs.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /***
     *
     * @param videoPath   "/seu_caminho/nome_do_arquivo.mp4"
     */
    public String getVideoUri(final Context context, final String videoPath) {
        String url = context.getPackageName() + ".provider.ZipFileContentProvider";
        url = "content://" + url;
        url = Uri.parse(url) + "/" + videoPath;
        return url;
    }
}
