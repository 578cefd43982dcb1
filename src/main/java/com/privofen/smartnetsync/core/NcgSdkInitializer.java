/*
 * Initializes the Ncg2 agent with an offline-support policy whose execution count limit comes from
 * the session's login type. When the secure-channel setting is on, CrashReporter is initialized
 * and registered as the agent's exceptional-event listener. The agent is then initialized with
 * parameters from FileUtils and has logging enabled. Every failure shows a long toast with its
 * message, but only Ncg2FatalException propagates to the caller; the others are logged and
 * swallowed.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2FatalException;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.UnsupportedEncodingException;

public class NcgSdkInitializer {
    private static final String TAG = NcgSdkInitializer.class.toString();

    public static void initNcgSdk(Context context) throws Ncg2FatalException {
        SyncLogger.logEvent(context, "APPROACH", TAG + ":initNcgSdk", "");
        try {
            Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();
            Ncg2Agent.OfflineSupportPolicy policy = Ncg2Agent.OfflineSupportPolicy.OfflineSupport;
            String loginType = SessionInfo.getInstance().getLoginType();
            // The login type must parse as an integer: "3" sets a limit of 3, while a non-numeric
            // value throws NumberFormatException, which the last catch handles.
            policy.setCountOfExecutionLimit(Integer.parseInt(loginType));

            if (AppSettings.getInstance().isSecureChannel()) {
                // CrashReporter is initialized before being registered so that it is ready for the
                // first event the agent reports.
                CrashReporter.getInstance().init(context);
                agent.setExceptionalEventListener(CrashReporter.getInstance());
            }

            agent.init(context, policy, FileUtils.getNcgInitParam(context));
            agent.enableLog();
        } catch (Ncg2FatalException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            // Rethrown after the toast so the caller can react to a fatal initialization failure.
            throw e;
        } catch (Ncg2Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            SyncLogger.logException(context, "EXCEPTION", e);
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            SyncLogger.logException(context, "EXCEPTION", e);
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            SyncLogger.logException(context, "EXCEPTION", e);
        }
    }
}
