package com.privofen.ncg2.playerlib;

/**
 * Holds a single static int shared across the process, without synchronization.
 */
public class PlayerStateHolder {

    // 공유될 데이터
    static int sharedValue = 0;

    // 데이터 읽기
    public static int getSharedValue() { 
        return sharedValue; 
    }

    // 데이터 쓰기
    public static void setSharedValue(int value) { 
        sharedValue = value;
    }
}
