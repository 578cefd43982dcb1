/*
 * Application entry that fills the AppSettings and SessionInfo singletons with license, player and
 * module choices, session settings and server URLs from string resources. It calls super.onCreate
 * last, so every value is set before the base application's own startup.
 */
package com.obdafen.smartnetsync.middle;

import com.privofen.smartnetsync.core.AppSettings;
import com.privofen.smartnetsync.core.CrashReporter;
import com.privofen.smartnetsync.core.SessionInfo;
import com.privofen.smartnetsync.core.SyncApplication;

public class ebsmiddle_Application extends SyncApplication {

    @Override
    public void onCreate() {
        // 사용할 라이선스 타입
        AppSettings.getInstance().setLicenseType(AppSettings.LicenseType.Proprietary);
        // These enum choices are fixed in code rather than read from resources.
        AppSettings.getInstance().setPlayerType(AppSettings.PlayerType.HybridPlayer);
        AppSettings.getInstance().setVersionType(AppSettings.VersionType.NewVersion);
        AppSettings.getInstance().setAppType(AppSettings.AppType.PremiumApp);

        // 액티비티들의 레이아웃 형태를 결정.
        AppSettings.getInstance().setModuleType(AppSettings.ModuleType.DefaultModule);

        // SessionInfo에 설정값을 미리 세팅해둔다.
        SessionInfo.getInstance().markLoggedIn();
        // The enterprise code and name come from string resources, unlike the AES key and IV
        // below, which are string literals.
        SessionInfo.getInstance().setEnterpriseCode(getString(R.string.enterprise_code));
        SessionInfo.getInstance().setEnterpriseName(getString(R.string.enterprise_name));
        SessionInfo.getInstance().setDefaultAesKey("YOUR_APP_KEY_0123456789abcdefghi");
        SessionInfo.getInstance().setDefaultAesIv("YOUR_APP_SECRET_");

        // The play type, log type and GCM sender id are passed as raw strings from resources.
        SessionInfo.getInstance().setPlayType(getString(R.string.play_type));
        SessionInfo.getInstance().setLogType(getString(R.string.log_type));
        SessionInfo.getInstance().setGcmSenderId(getString(R.string.sender_id));

        // 서버 요청 URL (버전 확인, 구매자 인증, 시리얼 인증과 이전 방식 서버의 요청들)
        SessionInfo.getInstance().setLoginUrl(getString(R.string.login_url));
        // Each server URL is a separate string resource, so endpoints can change without touching
        // this code.
        SessionInfo.getInstance().setBuyerCheckUrl(getString(R.string.buyer_check_url));
        SessionInfo.getInstance().setValidityCheckUrl(getString(R.string.validity_check_url));
        SessionInfo.getInstance().setFileCertificateUrl(getString(R.string.file_certificate_url));
        SessionInfo.getInstance().setLmsUrl(getString(R.string.lms_url));
        SessionInfo.getInstance().setSerialAuthUrl(getString(R.string.serial_auth_url));
        SessionInfo.getInstance().setDeviceReleaseUrl(getString(R.string.device_release_url));
        SessionInfo.getInstance().setDownloadCompleteUrl(getString(R.string.download_complete_url));

        // 재시작 후 이어보기를 지원할 것인지?
        AppSettings.getInstance().setResumeEnabled(true);

        // 보안 채널 접속 설정
        AppSettings.getInstance().setSecureChannel(false);

        // CrashReporter에 앱 별로 부여받은 API 키 설정
        CrashReporter.getInstance().setApiKey("YOUR_API_KEY");

        // super.onCreate runs only after every setting above has been applied.
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // onTerminate only delegates to the base class.
        super.onTerminate();
    }

}
