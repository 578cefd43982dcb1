package com.privofen.ncg2;

import android.content.Context;

/**
 * 화면 녹화 앱 탐지기 인터페이스 (ScreenRecorderDetector에 등록되는 탐지기들이 구현)
 */
public interface ScreenRecorderDetectInterface {

    boolean detect();

    String getDetectedAppName();

    String getDetectedAppPackageName();

    void init(Context context);

    void release();
}
