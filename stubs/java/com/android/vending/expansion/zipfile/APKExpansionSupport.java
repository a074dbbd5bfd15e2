/*
 * Small working replacement for the Play expansion-file zip library, which no registry here serves:
 * finds this app's main and patch expansion files in the shared storage's Android/obb folder.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class APKExpansionSupport {
    public static String[] getAPKExpansionFiles(Context context, int mainVersion, int patchVersion) {
        String packageName = context.getPackageName();
        // Unlike the Play library, this does not first check that shared storage is mounted.
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ArrayList<String> paths = new ArrayList<>();
        if (mainVersion > 0) {
            File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
            if (main.isFile()) {
                paths.add(main.getPath());
            }
        }
        if (patchVersion > 0) {
            File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
            if (patch.isFile()) {
                paths.add(patch.getPath());
            }
        }
        return paths.toArray(new String[0]);
    }

    /** Null when neither file is there. */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        ZipResourceFile zip = null;
        for (String path : getAPKExpansionFiles(context, mainVersion, patchVersion)) {
            if (zip == null) {
                zip = new ZipResourceFile(path);
            } else {
                zip.addPatchFile(path);
            }
        }
        return zip;
    }
}
