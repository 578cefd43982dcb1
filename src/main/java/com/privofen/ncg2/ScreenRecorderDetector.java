package com.privofen.ncg2;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

/**
 * 화면 녹화 앱들을 탐지하기 위한 클래스
 * Android API Level 17 이상에서는 DisplayManager 기반 탐지를 블랙 리스트 탐지보다 먼저 수행함
 *
 * @file ScreenRecorderDetector.java
 */

public class ScreenRecorderDetector {

    /**
     * mDetectorImpls : ScreenRecorderDetectInterface를 구현한 탐지기 목록
     */
    private ArrayList<ScreenRecorderDetectInterface> mDetectorImpls = new ArrayList<ScreenRecorderDetectInterface>();

    private static boolean mIsScreenRecorderOn = false;

    /**
     * mInstance : ScreenRecorderDetector의 단일 인스턴스
     */
    private static ScreenRecorderDetector mInstance;

    /**
     * @fn IsScreenRecorderOn (boolean)
     * @brief 화면 녹화 앱 탐지 활성화 설정 값을 반환
     * @detail
     * 탐지가 활성화 된 상태에서만 이벤트 기반 탐지 처리와 관련 로그 출력을 수행한다.
     * @param : void
     * @return : boolean
     */
    static boolean IsScreenRecorderOn(){
        return mIsScreenRecorderOn;
    }

    /**
     * @fn enableScreenRecorderDetecting
     * @brief 화면 녹화 앱 탐지 활성화 여부 값을 설정
     * @detail
     * 탐지가 활성화 된 상태에서만 이벤트 기반 탐지 처리와 관련 로그 출력을 수행함.
     * @param On : boolean
     * @return : void
     */
    static void enableScreenRecorderDetecting(boolean On){
        mIsScreenRecorderOn = On;
    }

    /**
     * @fn getInstance
     * @brief ScreenRecorderDetector 인스턴스를 반환
     * @detail
     * 클래스 인스턴스가 생성되어 있지 않다면, 해당 클래스 인스턴스를 생성하고 반환한다.
     * @param : void
     * @return : ScreenRecorderDetector
     */
    public static ScreenRecorderDetector getInstance(){
        if(mInstance == null)
            mInstance = new ScreenRecorderDetector();
        return mInstance;
    }

    /**
     * @fn detect
     * @brief 화면 녹화 앱의 여부를 반환
     * @detail
     * 등록된 탐지기 중 하나라도 화면 녹화 앱을 탐지하면 true를 반환한다.
     * 탐지 방식은 ScreenRecorderDetectInterface 구현마다 다르다.
     * @param : void
     * @return : boolean
     */
    public boolean detect(){
        for(ScreenRecorderDetectInterface srdi : mDetectorImpls){
            if(srdi.detect())
                return true;
        }
        return false;
    }

    /**
     * @fn getDetectedAppName
     * @brief 앱(어플리케이션)의 이름을 반환 혹은 디스플레이 모드 (녹화 앱 실행 시 디스플레이 디바이스 추가 및 변경됨)
     * @detail 화면 녹화 앱을 탐지했을 때, 그 앱(어플리케이션)의 이름을 반환하거나 디스플레이 모드를 반환한다.
     * @param : void
     * @return : String
     */
    String getDetectedAppName(){
        for(ScreenRecorderDetectInterface srdi : mDetectorImpls){
            if(srdi.detect())
                return srdi.getDetectedAppName();
        }
        return "";
    }

    /**
     * @fn getDetectedAppPackageName
     * @brief 앱(어플리케이션)의 패키지 이름을 반환 혹은 디스플레이 모드 (녹화 앱 실행 시 디스플레이 디바이스 추가 및 변경됨)
     * @detail 화면 녹화 앱을 탐지했을 때, 그 앱(어플리케이션)의 패키지 이름을 반환하거나 디스플레이 모드를 반환한다.
     * @param void
     * @return String
     */
    public String getDetectedAppPackageName(){
        for(ScreenRecorderDetectInterface srdi : mDetectorImpls){
            if(srdi.detect())
                return srdi.getDetectedAppPackageName();
        }
        return "";
    }

    /**
     * @fn init
     * @brief 초기화 함수
     * @detail SDK 버전에 맞는 탐지기들을 등록하고 각각 초기화한다.
     * @param context : Context
     * @return : void
     */
    public void init(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDetectorImpls.add(new ScreenRecorderDetectorByDisplayManager());
            mDetectorImpls.add(new ScreenRecorderDetectorByBlackList());
        } else {
            mDetectorImpls.add(new ScreenRecorderDetectorByBlackList());
        }

        for(ScreenRecorderDetectInterface srdi : mDetectorImpls){
            srdi.init(context);
        }
    }

    /**
     * @fn release
     * @brief 각각의 ScreenRecorderDetect Interface의 release 함수 호출
     * @param void
     * @return void
     */
    public void release(){
        for(ScreenRecorderDetectInterface srdi : mDetectorImpls)
            srdi.release();
    }
}
