/*
 * Turns a folder name into a directory path under internal or external app storage and creates
 * that directory if needed. resolvePath chooses the root from storageType, while internalPath and
 * externalPath always use a fixed root. All three add the package name and "files" segments only
 * below API level 19. The other fields are plain settings that this class stores and returns
 * without using them.
 */
package com.privofen.smartnetsync.database;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.os.Build;

import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.File;

/**
 * Local storage file directory map.
 *
 */

public class StoragePath {

    public String inkaLog          = "";
    public int    normalTerminate  = -1;
    public int    isDeviceRegister = -1;
    public int    useLog           = -1;
    public int    settingId;

    /**
     * Private settings start at 0, so storageType 0 makes resolvePath use internal storage until
     * setStorageType changes it.
     */
    private  int lteUse = 0;

    private int playerType    = 0;

    private int swXPlay       = 0;

    private int storageType   = 0;

    public int   getStorageType() {
        return storageType;
    }

    public void setStorageType(int type) {
        storageType = type;
    }

    public int getLteUse() {
        return lteUse;
    }

    public void setLteUse(int lteUse) {
        this.lteUse = lteUse;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public int getSwXPlay() {
        return swXPlay;
    }

    public void setSwXPlay(int swXPlay) {
        this.swXPlay = swXPlay;
    }

    /**
     * Builds the path for the current storageType, then makes sure the directory exists before
     * returning it.
     */
    public String resolvePath(Context context, String folder) throws SyncException {

        String basepath = "";

        // 0: internal root, 1: external root, 2: no SD card
        switch (storageType) {

            case 0:
                // On API 19 and later the folder goes straight under the root; earlier releases
                // add "<package>/files/". For folder "log" and package "p", the result is root/log
                // or root/p/files/log.
                if ( 19 <= Build.VERSION.SDK_INT ) {
                    basepath = FileUtils.internalRootDir(context) + "/" + folder;
                }
                else {
                    basepath = FileUtils.internalRootDir(context) + "/" + context.getPackageName() + "/files/" + folder;
                }
                break;

            case 1:
                if ( 19 <= Build.VERSION.SDK_INT ) {
                    basepath = FileUtils.externalRootDir(context) + "/" + folder;
                }
                else {
                    basepath = FileUtils.externalRootDir(context) + "/" + context.getPackageName() + "/files/" + folder;
                }
                break;

            case 2:

                // Storage type 2 is declared as a checked SyncException, so callers must handle
                // it.
                throw new SyncException( context.getString(R.string.smartnetsync_core_exception_no_sdcard));

            default:
                // Any value other than 0, 1 or 2 throws an unchecked RuntimeException, which is
                // not declared.
                throw new RuntimeException( context.getString(R.string.smartnetsync_core_exception_invalid_memory));
        }

        File pathDir = new File( basepath );

        // mkdirs also creates missing parents; its result is not checked, so the path comes back
        // either way.
        if ( pathDir.exists() == false )
            pathDir.mkdirs();

        return basepath;
    }


    /**
     * Same as resolvePath with storageType 0, whatever storageType holds.
     */
    public String internalPath(Context context, String folder) throws SyncException {

        String basepath = "";

        if ( 19 <= Build.VERSION.SDK_INT ) {
            basepath = FileUtils.internalRootDir(context) + "/" + folder;
        }
        else {
            basepath = FileUtils.internalRootDir(context) + "/" + context.getPackageName() + "/files/" + folder;
        }

        File pathDir = new File( basepath );

        if ( pathDir.exists() == false )
            pathDir.mkdirs();

        return basepath;
    }


    /**
     * Same as resolvePath with storageType 1, whatever storageType holds.
     */
    public String externalPath(Context context, String folder) throws SyncException {

        String basepath = "";

        if ( 19 <= Build.VERSION.SDK_INT ) {
            basepath = FileUtils.externalRootDir(context) + "/" + folder;
        }
        else {
            basepath = FileUtils.externalRootDir(context) + "/" + context.getPackageName() + "/files/" + folder;
        }

        File pathDir = new File( basepath );

        if ( pathDir.exists() == false )
            pathDir.mkdirs();

        return basepath;
    }
}
