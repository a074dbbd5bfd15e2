/*
 * Small working replacement for the Play expansion-file zip library, which no registry here serves:
 * it reads the main and patch expansion zips with java.util.zip, the patch's entries hiding the
 * main's of the same name.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds each entry's data by walking the local headers from the start of the file. The walk stops
 * at the first header whose signature or name does not match the zip's entry list, so any entries
 * after it are missing here. Google's library instead reads its entries from the central directory
 * at the end of the file. A patch added later replaces main entries of the same name.
 */
public class ZipResourceFile {
    private static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;
    private static final int LOCAL_HEADER_SIZE = 30;
    private static final int DESCRIPTOR_SIGNATURE = 0x08074b50;

    private final Map<String, ZipEntryRO> entries = new LinkedHashMap<>();

    public static final class ZipEntryRO {
        public final File mFile;
        public final String mFileName;
        public final long mOffset;
        public final long mUncompressedLength;
        public final int mMethod;

        ZipEntryRO(File file, ZipEntry entry, long offset) {
            mFile = file;
            mFileName = entry.getName();
            mOffset = offset;
            mUncompressedLength = entry.getSize();
            mMethod = entry.getMethod();
        }

        public boolean isUncompressed() {
            return mMethod == ZipEntry.STORED;
        }
    }

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    /** Adds a zip whose entries replace those of the same name already read. */
    public void addPatchFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        try (ZipFile zip = new ZipFile(file); RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            Map<String, ZipEntry> byName = new LinkedHashMap<>();
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                byName.put(entry.getName(), entry);
            }
            // Walks the local headers in file order to learn where each entry's data starts.
            long position = 0;
            while (position + LOCAL_HEADER_SIZE <= raf.length()) {
                raf.seek(position);
                if (Integer.reverseBytes(raf.readInt()) != LOCAL_HEADER_SIGNATURE) {
                    break;
                }
                raf.seek(position + 6);
                boolean hasDescriptor = (Short.reverseBytes(raf.readShort()) & 0x08) != 0;
                raf.seek(position + 26);
                int nameLength = Short.reverseBytes(raf.readShort()) & 0xffff;
                int extraLength = Short.reverseBytes(raf.readShort()) & 0xffff;
                byte[] name = new byte[nameLength];
                raf.readFully(name);
                long dataOffset = position + LOCAL_HEADER_SIZE + nameLength + extraLength;
                ZipEntry entry = byName.get(new String(name, "UTF-8"));
                if (entry == null) {
                    break;
                }
                entries.put(entry.getName(), new ZipEntryRO(file, entry, dataOffset));
                position = dataOffset + entry.getCompressedSize();
                if (hasDescriptor) {
                    raf.seek(position);
                    // The descriptor's own signature is optional.
                    position += Integer.reverseBytes(raf.readInt()) == DESCRIPTOR_SIGNATURE ? 16 : 12;
                }
            }
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return entries.values().toArray(new ZipEntryRO[0]);
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null) {
            return null;
        }
        final ZipFile zip = new ZipFile(entry.mFile);
        return new java.io.FilterInputStream(zip.getInputStream(zip.getEntry(assetPath))) {
            @Override
            public void close() throws IOException {
                super.close();
                zip.close();
            }
        };
    }

    /** A descriptor over the entry's bytes in the zip; only stored (uncompressed) entries have one. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null || !entry.isUncompressed()) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.mOffset, entry.mUncompressedLength);
        } catch (IOException e) {
            return null;
        }
    }
}
