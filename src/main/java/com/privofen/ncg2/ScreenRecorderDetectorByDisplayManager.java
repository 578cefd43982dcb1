/*
 * Follows display additions, changes and removals through DisplayManager and inspects the display
 * list when more than one display exists. init stores the Context and registers a listener;
 * release unregisters it. All state is static, so every instance shares one DisplayManager, one
 * listener and one mDisplayName, and a later init replaces the stored context. Add and remove
 * events run checkScreenRecorderRunning only while ScreenRecorderDetector's enable flag is set.
 */
package com.privofen.ncg2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

/**
 * DisplayManager needs API 17; ScreenRecorderDetector.init creates this class only at
 * JELLY_BEAN_MR1 or later.
 */
@SuppressLint("NewApi")
public class ScreenRecorderDetectorByDisplayManager implements ScreenRecorderDetectInterface {

    /**
     * TAG: ScreenRecordDetectJellyBean 모드의 태그 이름, 로그에서 쉽게 코드 식별을 위해 사용
     */
    private static String TAG = "ScreenRecorderDetectorJellybeanOrHigher";

    /**
     * mContext : 화면 녹화 앱을 탐지하기 위해 필요한 컨텍스트 인스턴스
     */
    private static Context mContext;

    /**
     * mDisplayManager : 화면 녹화 앱 탐지를 위해 수행하는 정보를 얻기 위한 DisplayManager
     */
    private static DisplayManager mDisplayManager;

    /**
     * Name of the display last seen by onDisplayAdded or onDisplayChanged, or "Unknown" when that
     * display could not be looked up; it feeds the log text and both detector labels.
     */
    private static String mDisplayName = "Unknown";

    /**
     * mDisplayListener : Display 디바이스 추가, 변경, 제거를 인식하는 리스너 함수
     */
    static DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {

        @Override
        public void onDisplayAdded(int displayId) {
            // Add events are ignored entirely while detection is switched off through
            // ScreenRecorderDetector.enableScreenRecorderDetecting.
            if (ScreenRecorderDetector.IsScreenRecorderOn()) {
                Log.d(TAG, "onDisplayAdded() ++ : displayId : " + displayId);

                // Screen Recorder detecting.
                if (checkScreenRecorderRunning()) {
                    LocalWebServer server = (LocalWebServer) Ncg2Core.getInstance().getLocalWebServer();
                    server.notifyError(1005, "Screen Recorder app is running : " + displayId);
                    server.clearPlaybackUrls();
                }

                // mDisplayName is updated only after the check above, so any log that check writes
                // carries the name recorded earlier; getDisplay returns null for an ID that no
                // longer exists.
                Display _display = mDisplayManager.getDisplay(displayId);
                if (_display != null) {
                    mDisplayName = _display.getName();

                    {
                        Log.d(TAG, _display.toString());
                    }
                } else {
                    Log.d(TAG, "Display object is null.");
                    mDisplayName = "Unknown";
                }

                Log.d(TAG, "onDisplayAdded() --");
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // Unlike add and remove, change events update mDisplayName even while detection is
            // off, and run no check.
            Log.d(TAG, "onDisplayChanged() ++ : displayId : " + displayId);

            Display _display = mDisplayManager.getDisplay(displayId);
            if (_display != null) {
                mDisplayName = _display.getName();
                Log.d(TAG, "[onDisplayChanged] mDisplayName : " + mDisplayName);
                Log.d(TAG, "[onDisplayChanged] display.toString() : " + mDisplayName);

                {
                    Log.d(TAG, _display.toString());
                }
            } else {
                Log.d(TAG, "Display object is null.");
                mDisplayName = "Unknown";
            }

            Log.d(TAG, "onDisplayChanged() --");
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            // Removal runs the same check as addition but leaves mDisplayName unchanged.
            if (ScreenRecorderDetector.IsScreenRecorderOn()) {
                Log.d(TAG, "onDisplayRemoved() ++ : displayId : " + displayId);

                // Screen Recorder detecting.
                if (checkScreenRecorderRunning()) {
                    LocalWebServer server = (LocalWebServer) Ncg2Core.getInstance().getLocalWebServer();
                    server.notifyError(1005, "Screen Recorder app is running : " + displayId);
                    server.clearPlaybackUrls();
                }

                Log.d(TAG, "onDisplayRemoved() --");
            }
        }
    };


    /**
     * @return boolean
     * @fn checkScreenRecorderRunning
     * @brief 화면 녹화 앱의 실행 여부를 반환
     * @detail 디스플레이 디바이스가 두 개 이상이면 디스플레이 정보를 예외 로그로 남긴다. 반환 값은 항상 false이다.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    public static boolean checkScreenRecorderRunning() {
        // Null until init has registered the listener, so calls before init do nothing.
        if (mDisplayManager != null) {
            Display[] _displays = mDisplayManager.getDisplays();

            // 2 이상이면 추가 디스플레이가 있음.
            if (_displays.length > 1) {
                // 원인찾기 위한 로그 수집용 코드.
                {
                    String logMessage = String.format("DisplayName : [%s]\n", mDisplayName);
                    // A name containing the pen off-screen or HDMI markers ends the method at once
                    // with nothing logged; e.g. displays [built-in, "HDMI Screen"] return at index
                    // 1.
                    for (int index = 0; index < _displays.length; index++) {
                        logMessage += String.format("\tIndex : [%d] : Name [%s]\n", index, _displays[index].getName());

                        // Extended display names are excluded from logging.
                        if (_displays[index].getName().indexOf("Digital Pen off-screen display") != -1 ||
                                _displays[index].getName().indexOf("HDMI") != -1 ||
                                _displays[index].getName().indexOf("hdmi") != -1) {

                            // Extended display program running ... so we can't detect display.
                            return false;
                        }
                    }
                    logMessage += "\n";

                    // Logged only when the core has an exception handler; the text travels in a
                    // plain Exception.
                    Ncg2Core core = Ncg2Core.getInstance();
                    if (core.exceptionEventHandler != null) {
                        core.exceptionEventHandler.logException(new Exception(logMessage));
                    }
                }
            }
        }
        return false;
    }

    /**
     * @fn registerActionReceiver
     * @brief mDisplayListener의 콜백함수 등록
     */
    @SuppressLint("NewApi")
    private static void registerActionReceiver() {
        {
            // mContext must already be set, which init does; a null Handler delivers callbacks on
            // the calling thread's Looper.
            mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            mDisplayManager.registerDisplayListener(mDisplayListener, null);
        }
    }

    /**
     * @fn unregisterActionReceiver
     * @brief mDisplayListener의 콜백함수 해제
     */
    @SuppressLint("NewApi")
    private static void unregisterActionReceiver() {
        if (mDisplayManager != null) {
            mDisplayManager.unregisterDisplayListener(mDisplayListener);
        }
    }

    @Override
    public boolean detect() {
        return checkScreenRecorderRunning();
    }

    @Override
    public String getDetectedAppName() {
        // Name and package labels are the same text, built only from mDisplayName.
        return "DisplayCount is abnormal(" + mDisplayName + ")";
    }

    @Override
    public String getDetectedAppPackageName() {
        return "DisplayCount is abnormal(" + mDisplayName + ")";
    }

    @Override
    public void init(Context context) {
        Log.d(TAG, "ScreenRecorderDetectorByDisplayManager Enabled!");

        // Stored before registering, because registerActionReceiver reads it.
        mContext = context;
        registerActionReceiver();
    }

    @Override
    public void release() {
        unregisterActionReceiver();
    }
}
