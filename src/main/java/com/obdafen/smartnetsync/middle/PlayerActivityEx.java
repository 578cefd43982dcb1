/*
 * Player screen that sets the logo resource to the app's company logo before the base player
 * activity's onCreate runs.
 */
package com.obdafen.smartnetsync.middle;

import android.os.Bundle;

import com.privofen.smartnetsync.ui.activity.PlayerActivity;

public class PlayerActivityEx extends PlayerActivity {

    /**
     * 액티비티가 생성될 때 실행합니다.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logoResId = com.obdafen.smartnetsync.middle.R.drawable.img_companylogo;

        super.onCreate(savedInstanceState);
    }
}
