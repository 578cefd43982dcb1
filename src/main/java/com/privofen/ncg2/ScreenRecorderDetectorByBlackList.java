package com.privofen.ncg2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 설치된 화면 녹화 앱을 패키지 이름 블랙 리스트로 탐지하는 클래스
 *
 * @file ScreenRecorderDetectorByBlackList.java
 */

public class ScreenRecorderDetectorByBlackList implements ScreenRecorderDetectInterface {

    /**
     * TAG: 블랙 리스트 감지 클래스의 태그 이름, 로그에서 쉽게 코드 식별을 위해 사용
     */
    private static String TAG = "ScreenRecorderDetectorIcsOrLower";

    /**
     * mBlackList : 블랙 리스트에 해당하는 어플리케이션이 설치되었는지 감지하기 위한 Set
     */
    private HashSet<String> mBlackList = null;

    /**
     * mAppPackageName : 탐지된 블랙 리스트 어플리케이션의 패키지 이름
     */
    private String mAppPackageName = "";

    /**
     * mAppName : 탐지된 블랙 리스트 어플리케이션의 이름
     */
    private String mAppName = "";

    /**
     * mContext : 어플리케이션의 정보를 수집하기 위해 필요한 컨텍스트 인스턴스
     */
    private Context mContext;

    /**
     * mPackageManagerReceiver : 어플리케이션이 클라이언트에 설치되는 인텐트를 감지하기 위한 콜백 함수
     */
    private BroadcastReceiver mPackageManagerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ScreenRecorderDetector.IsScreenRecorderOn()) {
                String action = intent.getAction();
                String pkgName = intent.getData().getSchemeSpecificPart();
                String appName = "";

                try {
                    appName = getApplicationName(mContext, pkgName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    // Nothing to handle.
                }

                Log.d(TAG, "onReceive() : " + pkgName);

                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    if (mBlackList.contains(pkgName) == true) {
                        // 설치 된 어플리케이션이 블랙 리스트인 경우 로컬 웹 서버에 오류(1005)를 알리고,
                        // 재생 URL들을 삭제.
                        LocalWebServer server = (LocalWebServer) Ncg2Core.getInstance().getLocalWebServer();
                        server.notifyError(1005, "Screen Recorder app is instaled : " + pkgName + " " + appName);
                        server.clearPlaybackUrls();
                    }
                }
            }
        }
    };

    /**
     * @fn getApplicationName (String)
     * @brief 어플리케이션의 이름을 반환
     * @param context : 어플리케이션 정보를 가져오기 위한 컨텍스트 인스턴스
     * @param packageName : 어플리케이션의 패키지 이름
     * @param flag : 이름을 가져오기 위해 필요한 플래그
     * @return : 어플리케이션 이름을 리턴하는 String
     * @throws PackageManager.NameNotFoundException
     */
    private String getApplicationName(Context context, String packageName, int flag) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, flag);
        return (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "");
    }

    /**
     * @fn isBlackListAppInstalled (boolean)
     * @brief 블랙 리스트 어플리케이션이 설치되어 있는지 확인
     * @detail 미리 정의된 블랙 리스트 중 설치된 어플리케이션이 있는지 확인
     * @param : void
     * @return : boolean, 설치된 어플리케이션이 존재하는지 리턴
     */
    public boolean isBlackListAppInstalled() {
        boolean isInstalled = false;

        String pkgName = "";
        for (Iterator i = mBlackList.iterator(); i.hasNext(); ) {
            pkgName = (String) i.next();
            try {
                mAppName = getApplicationName(mContext, pkgName, PackageManager.GET_META_DATA);
                if (mAppName != null && mAppName.length() > 0) {
                    mAppPackageName = pkgName;
                    isInstalled = true;

                    String message = String.format("Detected a screen recorder app, AppName : [%s] AppPackageName : [%s]",
                            mAppName, mAppPackageName);
                    Ncg2Core core = Ncg2Core.getInstance();
                    if (core.exceptionEventHandler != null) {
                        core.exceptionEventHandler.logException(new Ncg2DetectedScreenRecorder(message));
                    }

                    break;
                }

            } catch (PackageManager.NameNotFoundException e) {
                // Nothing to handle.
            }
        }
        return isInstalled;
    }

    /**
     * @fn getDetectedScreenRecorderPackageName
     * @brief 탐지된 블랙리스트 어플리케이션의 패키지 이름을 반환
     * @param : void
     * @return : String
     */
    public String getDetectedScreenRecorderPackageName() {
        return mAppPackageName;
    }

    /**
     * @fn registerActionReceiver
     * @brief PackageManagerReceiver의 콜백함수 등록
     * @detail 미리 설정된 action 상태에 따라 PackageManagerReceiver의 콜백함수에 등록
     * @param : void
     * @return : void
     */
    private void registerActionReceiver() {
        if (mContext != null) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            iFilter.addAction("android.intent.action.PACKAGE_INSTALL");
            iFilter.addDataScheme("package");
            mContext.registerReceiver(mPackageManagerReceiver, iFilter);
        }
    }

    /**
     * @fn unregisterActionReceiver
     * @brief PackageManagerReceiver의 콜백함수 해제
     * @param : void
     * @return : void
     */
    private void unregisterActionReceiver() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mPackageManagerReceiver);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, e.getMessage());
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Interface
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean detect() {
        return isBlackListAppInstalled();
    }

    @Override
    public String getDetectedAppName() {
        return mAppName;
    }

    @Override
    public String getDetectedAppPackageName() {
        return getDetectedScreenRecorderPackageName();
    }

    @Override
    public void init(Context context) {
        Log.d(TAG, "ScreenRecorderDetectorByBlackList Enabled!");

        mContext = context;

        // 블랙 리스트: 안드로이드 어플리케이션의 패키지 아이디로 관리된다.
        mBlackList = new HashSet<String>();
        String blackList[] = {
                "com.nll.screenrecorder",
                "com.iwobanas.screenrecorder.noroot.free",
                "com.iwobanas.screenrecorder.free2",
                "com.iwobanas.screenrecorder.pro",
                "com.rivulus.screenrecording",
                "com.spectrl.rec",
                "us.capturevideo.screenrecorder",
                "org.mistygames.screenrecord",
                "uk.org.invisibility.recordablefree",
                "com.hecorat.screenrecorder.free",
                "com.iscreenrecorder",
                "com.rsupport.mvagent",
                "com.oxa7.shou",
                "com.alicunadev.screen.recorder.hdplus.free",
                "com.record.screen",
                "com.fikonsoft.screen.recorder.capture.free",
                "com.kunyasoft.screen.recorder.hd.pro",
                "com.ms.screencastfree",
                "com.ms.screencast",
                "com.screenrecnoroot",
                "com.zeronoiseapps.secretvideorecorder",
                "com.sylkat.Ascrecorder",
                "com.suzyapp.screen.rec.hd.pro",
                "com.zeronoiseapps.onetouchvideorecorder",
                "com.appdoodle.tools.capturescreenplus",
                "com.brianco.screenrecord",
                "com.secret.video",
                "uk.org.invisibility.recordable",
                "com.icos.ilos.uploader",
                "com.slimdroid.screenrecoder",
                "com.bugunsoft.disrecpreview",
                "com.nll.screenrecorder.license",
                "com.ggames.hiddenrecorder",
                "com.rsupport.mobizen.sec",
                "com.rsupport.mobizen.bignote",
                "com.rsupport.mobizen.lg",
        };

        // 설정된 리스트를 등록한다.
        for (int index = 0; index < blackList.length; index++) {
            mBlackList.add(blackList[index]);
        }

        registerActionReceiver();
    }

    @Override
    public void release(){
        unregisterActionReceiver();
    }
}
