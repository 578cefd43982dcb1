package com.obdafen.smartnetsync.middle;

import android.os.Bundle;

import com.privofen.smartnetsync.ui.SplashActivity;

public class SplashActivityEx extends SplashActivity {

    /**
     * 스플래쉬 화면에서 사용할 옵션들을 설정합니다.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 스플래쉬 이후 표시할 기본 액티비티 변경
        targetActivity = MainActivityEx.class;
        // 스플래쉬 배경 그림 변경
        splashImageRes = R.drawable.c_splash_screen;
        // 액티비티 호출하기전 대기 시간 변경.
        delayMillis = getString(R.string.splash_delay);

        super.onCreate(savedInstanceState);
    }
}
