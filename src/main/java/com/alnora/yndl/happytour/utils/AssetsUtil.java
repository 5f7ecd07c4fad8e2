/*
 * Reads and copies files bundled in the APK's assets through MyApp's AssetManager. copyAssetFile
 * streams an asset to a path once, and checkAssetFileCopy uses it to place six marker images where
 * DefinitionAdv.getSpotCoodDefPath points. The text readers return an asset either as a list of
 * lines or as one joined string. The list reader can first route the stream through
 * XMEnDecrypt.XMDecrypt, and it is guarded by isAssetFileExist, which lists the asset's folder.
 * isExistZip reports which of data.zip and audio.zip sit at the assets root as a sum of two flag
 * values.
 */
package com.alnora.yndl.happytour.utils;

import android.content.res.AssetManager;
import android.util.Log;

import com.alnora.yndl.MyApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetsUtil {

    /**
     * Copies an asset to filePath only when no file exists there, so an existing file is never
     * overwritten, even if it is out of date.
     */
    public static void copyAssetFile(String assetPath, String filePath) {
        File file= new File(filePath);
        if(file.exists()){
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = MyApp.getInstance().getAssets().open(assetPath);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed open leaves inputStream null, so the method returns without creating the target
        // file.
        if (inputStream == null) {
            return;
        }
        try {

            OutputStream os = new FileOutputStream(new File(filePath));
            // Copies in 1 KB chunks, and read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            os.flush();
            os.close();

            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the asset is absent or cannot be opened, because a null stream
     * makes the InputStream overload return its empty list. With btEncryp true, the raw asset
     * stream passes through XMEnDecrypt.XMDecrypt before any lines are read.
     */
    public static List<String> readTxtArray(String strPath, boolean btEncryp) {

        List<String> array = new ArrayList<String>();
        if (!AssetsUtil.isAssetFileExist(strPath)) {
            return array;
        }
        InputStream inputStream = null;
        InputStream ins;
        try {
            ins = MyApp.getInstance().getAssets().open(strPath);
            if (btEncryp) {
                inputStream = XMEnDecrypt.XMDecrypt(ins);
            } else {
                inputStream = ins;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        array = readTxtArray(inputStream);
        return array;
    }

    public static List<String> readTxtArray(String strPath) {
        return readTxtArray(strPath, false);
    }

    /**
     * Splits the stream into lines in the platform default charset, with line terminators removed,
     * then closes the stream. If a read error occurs, the lines collected so far are still
     * returned.
     */
    public static List<String> readTxtArray(InputStream ins) {
        List<String> array = new ArrayList<String>();
        if (ins != null) {

            try {
                InputStreamReader inReader = new InputStreamReader(ins);
                BufferedReader bufReader = new BufferedReader(inReader);
                String line = "";
                while (bufReader != null) {
                    line = bufReader.readLine();
                    if (line == null)
                        break;
                    array.add(line);
                }
                if (bufReader != null) {
                    bufReader.close();
                }
                if (inReader != null) {
                    inReader.close();
                }
                if (ins != null) {
                    ins.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return array;
    }

    /**
     * Joins all lines with no separator, so an asset holding "ab" and then "cd" on two lines
     * yields "abcd". Returns "" when the asset cannot be opened or read.
     */
    public static String getFromAssets(String fileName) {

        try {
            InputStream inputReader = MyApp.getInstance().getAssets().open(fileName);
            if (inputReader != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputReader);
                BufferedReader bufReader = new BufferedReader(inputStreamReader);
                String line = "";
                String Result = "";
                while (bufReader != null) {
                    line = bufReader.readLine();
                    if (line == null)
                        break;
                    Result += line;
                }
                if (bufReader != null) {
                    bufReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputReader != null) {
                    inputReader.close();
                }
                return Result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Each of the six images is copied under the same name from the img asset folder, and only
     * when its target file is missing.
     */
    public static void checkAssetFileCopy() {
        String filePath = DefinitionAdv.getSpotCoodDefPath("spot_good");
        File f = new File(filePath);
        if (!f.exists()) {
            AssetsUtil.copyAssetFile("img/spot_good", filePath);
        }
        filePath = DefinitionAdv.getSpotCoodDefPath("spot_good_select");
        f = new File(filePath);
        if (!f.exists()) {
            AssetsUtil.copyAssetFile("img/spot_good_select", filePath);
        }
        filePath = DefinitionAdv.getSpotCoodDefPath("scene");
        f = new File(filePath);
        if (!f.exists()) {
            AssetsUtil.copyAssetFile("img/scene", filePath);
        }
        filePath = DefinitionAdv.getSpotCoodDefPath("scene_select");
        f = new File(filePath);
        if (!f.exists()) {
            AssetsUtil.copyAssetFile("img/scene_select", filePath);
        }

        filePath = DefinitionAdv.getSpotCoodDefPath("markerGroup");
        f = new File(filePath);
        if (!f.exists()) {
            AssetsUtil.copyAssetFile("img/markerGroup", filePath);
        }
        filePath = DefinitionAdv.getSpotCoodDefPath("exploreMarker");
        f = new File(filePath);
        if (!f.exists()) {
            AssetsUtil.copyAssetFile("img/exploreMarker", filePath);
        }
    }

    /**
     * Splits the path at its last slash and lists only that folder, so "img/scene" lists "img" and
     * looks for "scene". The name match ignores case. A path with no slash, or whose only slash
     * comes first, is searched for whole in the assets root.
     */
    public static boolean isAssetFileExist(String path) {
        AssetManager assetManager = MyApp.getInstance().getAssets();
        String strPath = "";
        int pos = path.lastIndexOf("/");
        if (pos > 0) {
            strPath = path.substring(0, pos);
            path = path.substring(pos + 1);
        }
        try {
            final String[] files = assetManager.list(strPath);// your Folder
            int loopd = 0;
            for (loopd = 0; loopd < files.length; loopd++) {
                if (files[loopd].equalsIgnoreCase(path)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Logs the path and each entry of that asset folder for debugging, and always returns false.
     */
    public static boolean testall(String strPath) {
        Log.e("AssetsUtil", "strPath=" + strPath);
        AssetManager assetManager = MyApp.getInstance().getAssets();
        try {
            final String[] files = assetManager.list(strPath);// your Folder
            int loopd = 0;
            for (loopd = 0; loopd < files.length; loopd++) {
                Log.e("AssetsUtil", "fileName=" + files[loopd]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * These flag values are added together by isExistZip, so a result of 3 means both archives are
     * present.
     */
    public static int DATA_ZIP_EXIST = 1;
    public static int AUDIO_ZIP_EXIST = 2;

    /**
     * Returns 0 when neither archive is found or listing fails, 1 for data.zip only, 2 for
     * audio.zip only and 3 for both. Only the top level of assets is scanned, and names must match
     * exactly.
     */
    public static int isExistZip() {

        int bData = 0;
        int bAudio = 0;
        int iResult = 0;
        try {

            AssetManager assetManager = MyApp.getInstance().getAssets();

            final String[] files = assetManager.list("");// your Folder

            int i = 0;
            boolean flag = true;
            // Visits the root entries in order and stops after the last index.
            while (flag == true) {
                String fileName = files[i];
                if (fileName.equals("data.zip")) {
                    bData = 1;
                }
                if (fileName.equals("audio.zip")) {
                    bAudio = 1;
                }
                i++;
                if (i == files.length) {
                    flag = false;
                }
            }
            if (bData != 0 && bAudio != 0) {
                iResult = DATA_ZIP_EXIST + AUDIO_ZIP_EXIST;
            } else if (bData != 0) {
                iResult = DATA_ZIP_EXIST;
            } else if (bAudio != 0) {
                iResult = AUDIO_ZIP_EXIST;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return iResult;
    }


}
