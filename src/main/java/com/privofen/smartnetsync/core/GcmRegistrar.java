/*
 * Gets a GCM registration token and reports it to the backend, reaching Google Play services only
 * through reflection on a jar that prepareGcmJar() copies from the assets into the private dex
 * directory. register() starts a RegisterTask on a background thread. The task reuses the token
 * saved in preferences or asks GCM for a new one with the session's sender id, then sends it in a
 * file-certificate-info request. It saves the token only if the server reports success.
 * prepareGcmJar() must run before any reflective call, otherwise loading the GCM class fails and
 * the call logs the exception and returns an empty string.
 */
package com.privofen.smartnetsync.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.util.FileUtils;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Registers the GCM registration id with the backend
 */
public class GcmRegistrar
{
	/**
	 * Class.toString() puts "class " before the qualified name, so log tags read like "class
	 * com.privofen.smartnetsync.core.GcmRegistrar:method".
	 */
	private static final String LOG_TAG = GcmRegistrar.class.toString();

	/**
	 * Created lazily by getInstance(); the Context from the first call is kept for all later
	 * calls.
	 */
	private static GcmRegistrar instance = null;

	private Context context = null;
	/**
	 * register() starts the background task only while this is true.
	 */
	private boolean enabled = true;
	/**
	 * Holds the last token read or obtained by RegisterTask; it is written on the worker thread
	 * and stays empty until then.
	 */
	private String  registrationId = "";

	/**
	 * Takes the SchemeMetadata as its only argument; only params[0] is read, and it may be null.
	 */
	private class RegisterTask extends AsyncTask<SchemeMetadata, Integer, Void>
	{
		@Override
		protected Void doInBackground(SchemeMetadata... params)
		{
			return registerInBackgroundTask(params);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			handleResult(result);
		}

		/**
		 * Runs on the worker thread. Any Exception is logged to both the sync log and the crash
		 * reporter and then swallowed, so the task finishes with null either way.
		 */
		protected Void registerInBackgroundTask(SchemeMetadata... params)
		{
			try {
				// A saved token skips the GCM round trip, so a run that finds a stored token goes
				// straight to the backend call.
				registrationId = getRegistrationId(context);

				if (registrationId.equals("")) {
					String senderId = SessionInfo.getInstance().getGcmSenderId();
					SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":registerInBackgroundAsyncTask", "Sender Id - " + senderId);
					// This is a blocking network call through the reflective register(). It
					// returns an empty string on failure, and the check below then skips the
					// backend step.
					registrationId = requestGcmRegistrationId(senderId);
				}

				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":registerInBackgroundAsyncTask", "Registration Id - " + registrationId);

				// The token goes to the backend on every run but is saved only when the server
				// accepts it. A new token the server rejects is not stored, so the next run asks
				// GCM again.
				if (!registrationId.equals("") && registerToBackend(params[0], registrationId)) {
					storeRegistrationId(context, registrationId);
				}
			} catch (Exception e) {
				SyncLogger.logException(context, "EXCEPTION", e);
				CrashReporter.getInstance().logException(e);
			}

			return null;
		}

		protected void handleResult(Void result)
		{
			super.onPostExecute(result);
		}
	}

	public GcmRegistrar(Context context)
	{
		this.context = context;
	}

	public static GcmRegistrar getInstance(Context context)
	{
		if (null == instance) {
			instance = new GcmRegistrar(context);
		}

		return instance;
	}

	// Store registration id in preferences
	private void storeRegistrationId(Context context, String registrationId)
	{
		SyncLogger.logEvent(this.context, "APPROACH", LOG_TAG + ":storeRegistrationId", "regId - " + registrationId);
		FileUtils.setPreference(this.context, this.context.getString(R.string.PREF_KEY_REGISTRATION_ID), registrationId);
	}

	// register registration id to backend
	private boolean registerToBackend(SchemeMetadata metadata, String regId)
	{
		SyncLogger.logEvent(context, "APPROACH", LOG_TAG + ":registrationIdToBackend", "");
		// Returns true only when the response has success set; any exception from the database
		// lookup or the request is logged and gives false.
		boolean isSuceess = true;

		try {
			ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
			EnterpriseItem enterprise = null;
			// Without metadata the enterprise comes from the session enterprise code; with metadata
			// it comes from the static current enterprise code, not from the metadata object.
			if (metadata == null) {
				enterprise = db.getEnterpriseByCode(SessionInfo.getInstance().getEnterpriseCode());
				Log.d("PALLYCON_GCM_TAG", "SETTING : per_site - " + SessionInfo.getInstance().getEnterpriseCode());
			} else {
				enterprise = db.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
				Log.d("PALLYCON_GCM_TAG", "SETTING : scheme - " + SchemeMetadata.getCurrentEnterpriseCode());
			}
			ServerRequestManager serverRequestManager = new ServerRequestManager(context, "", "", enterprise.enterpriseCode);
			ServerMessages.FileCertificateInfoRequest certificateInfoRequest = new ServerMessages.FileCertificateInfoRequest();
			ServerMessages.FileCertificateInfoResponse certificateInfoResponse = new ServerMessages.FileCertificateInfoResponse();

			// With metadata present, the user id comes from the metadata, but the site id comes
			// from the static current enterprise code, as in the lookup above.
			if (metadata == null) {
				certificateInfoRequest.userId = enterprise.userId;
				certificateInfoRequest.siteId = enterprise.enterpriseCode;
			} else {
				certificateInfoRequest.userId = metadata.getUserId();
				certificateInfoRequest.siteId = SchemeMetadata.getCurrentEnterpriseCode();
			}
			// These fields identify this install to the server: the package name, the GCM token,
			// the fixed type "android" and the device id.
			certificateInfoRequest.packageName = context.getPackageName();
			certificateInfoRequest.deviceToken = regId;
			certificateInfoRequest.deviceType = "android";
			certificateInfoRequest.deviceId = FileUtils.getDeviceId(context);

			certificateInfoResponse = serverRequestManager.sendFileCertificateInfoRequest(certificateInfoRequest);
			// A non-empty server message is added on a new line after the localized success or
			// failure text in the log.
			if (certificateInfoResponse.success) {
				if (certificateInfoResponse.message.equals("")) {
					SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":registrationIdToBackend", context.getString(R.string.business_logic_push_registration_success));
				} else {
					SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":registrationIdToBackend", context.getString(R.string.business_logic_push_registration_success) + "\n" + certificateInfoResponse.message);
				}
			} else {
				isSuceess = false;

				if (certificateInfoResponse.message.equals("")) {
					SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":registrationIdToBackend", context.getString(R.string.business_logic_push_registration_fail));
				} else {
					SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":registrationIdToBackend", context.getString(R.string.business_logic_push_registration_fail) + "\n" + certificateInfoResponse.message);
				}
			}
		} catch (SyncException e) {
			SyncLogger.logException(context, "EXCEPTION", e);
			isSuceess = false;
		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
			isSuceess = false;
		}

		return isSuceess;
	}

	// Get registration id from preferences
	private String getRegistrationId(Context context)
	{
		// The empty string is both the default and the "not registered" marker that RegisterTask
		// checks.
		String registrationId = FileUtils.getPreference(this.context, this.context.getString(R.string.PREF_KEY_REGISTRATION_ID), "");

		if (registrationId.equals("")) {
			SyncLogger.logEvent(this.context, "RESULT", LOG_TAG + ":getRegistrationId", "Registration Id not found.");
		} else {
			SyncLogger.logEvent(this.context, "RESULT", LOG_TAG + ":getRegistrationId", "Registration Id found - " + registrationId);
		}

		return registrationId;
	}

	@SuppressLint("NewApi")
	private String requestGcmRegistrationId(String senderId)
	{
		String registrationId = "";

		// The jar path must match where prepareGcmJar() writes it; the outdex directory receives
		// the loader's optimized dex output, and the app's class loader is the parent.
		File libJar = new File(context.getDir("dex", 0), "google-play-services.jar");
		File dexpath = context.getDir("outdex", 0);
		DexClassLoader loader = new DexClassLoader(libJar.getAbsolutePath(), dexpath.getAbsolutePath(), null, context.getClassLoader());

		try {
			String[] stringArrays = new String[] { senderId };

			Class<?> classGoogleCloudMessaging = loader.loadClass("com.google.android.gms.gcm.GoogleCloudMessaging");
			Method methodGetInstance = classGoogleCloudMessaging.getMethod("getInstance", Context.class);
			// GoogleCloudMessaging.getInstance is static, so the receiver passed to invoke is not
			// used.
			Object objGoogleCloudMessaging = methodGetInstance.invoke(this, context.getApplicationContext());

			Method methodRegister = objGoogleCloudMessaging.getClass().getMethod("register", String[].class);
			// Casting the array to Object makes invoke pass it as the single String[] argument of
			// register, rather than spreading it as invoke's own varargs array.
			registrationId = methodRegister.invoke(objGoogleCloudMessaging, (Object)stringArrays).toString();
		} catch (Exception e) {
			// Any failure, such as a missing jar or class, is logged and leaves the result empty.
			SyncLogger.logException(context, "EXCEPTION", e);
		}

		return registrationId;
	}

	@SuppressLint("NewApi")
	private void registerInBackground(SchemeMetadata metadata)
	{
		RegisterTask task = new GcmRegistrar.RegisterTask();

		// executeOnExecutor exists only from API 11; it places the task on the shared thread pool
		// instead of the default executor.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, metadata);
		} else {
			task.execute(metadata);
		}
	}

	/**
	 * Loads the GCM class the same way as requestGcmRegistrationId() and asks it for the type of
	 * the received intent; a failure or a null type gives an empty string.
	 */
	@SuppressLint("NewApi")
	public String getGcmMessageType(Intent intent)
	{
		SyncLogger.logEvent(context, "APPROACH", LOG_TAG + ":GCMgetMessageType", "");

		String messageType = "";

		File libJar = new File(context.getDir("dex", 0), "google-play-services.jar");
		File dexpath = context.getDir("outdex", 0);
		DexClassLoader loader = new DexClassLoader(libJar.getAbsolutePath(), dexpath.getAbsolutePath(), null, context.getClassLoader());

		try {
			Class<?> classGoogleCloudMessaging = loader.loadClass("com.google.android.gms.gcm.GoogleCloudMessaging");
			Method methodGetInstance = classGoogleCloudMessaging.getMethod("getInstance", Context.class);
			Object objGoogleCloudMessaging = methodGetInstance.invoke(this, context.getApplicationContext());

			Method methodMessageType = objGoogleCloudMessaging.getClass().getMethod("getMessageType", Intent.class);
			messageType = methodMessageType.invoke(objGoogleCloudMessaging, intent).toString();
		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}

		return messageType;
	}

	/**
	 * Reads the public static field of the GCM class with the given name and returns it as text.
	 * An unknown name or a non-static field throws, which is logged and gives an empty string.
	 */
	@SuppressLint("NewApi")
	public String getGcmConstant(String constant)
	{
		SyncLogger.logEvent(context, "APPROACH", LOG_TAG + ":GCMgetMessage", "");

		String message = "";

		File libJar = new File(context.getDir("dex", 0), "google-play-services.jar");
		File dexpath = context.getDir("outdex", 0);
		DexClassLoader loader = new DexClassLoader(libJar.getAbsolutePath(), dexpath.getAbsolutePath(), null, context.getClassLoader());

		try {
			Class<?> classGoogleCloudMessaging = loader.loadClass("com.google.android.gms.gcm.GoogleCloudMessaging");
			Method methodGetInstance = classGoogleCloudMessaging.getMethod("getInstance", Context.class);
			Object objGoogleCloudMessaging = methodGetInstance.invoke(this, context.getApplicationContext());

			Field field = objGoogleCloudMessaging.getClass().getField(constant);
			message = field.get(null).toString();
		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}

		return message;
	}

	// Prepare google-play-services.jar for google play service
	public void prepareGcmJar()
	{
		try {
			// Copies the asset only when the target file is absent, so an existing jar is kept as
			// it is and later calls cost one exists() check.
			File dexLibJar = new File(context.getDir("dex", 0), "google-play-services.jar");

			if (!dexLibJar.exists()) {
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":prepare","start copy google-play-services.jar asset to data/data");

				InputStream inputStream = context.getAssets().open("google-play-services.jar");
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

				FileOutputStream fileOutputStream = null;
				BufferedOutputStream bufferedOutputStream = null;
				boolean copied = false;

				try {
					fileOutputStream = new FileOutputStream(dexLibJar);
					bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

					// Copies in 8 KiB chunks; read() returns -1 at the end of the asset, which
					// ends the loop.
					byte[] bBuf = new byte[8 * 1024];
					int nLen;

					while ((nLen = bufferedInputStream.read(bBuf, 0, bBuf.length)) > 0) {
						bufferedOutputStream.write(bBuf, 0, nLen);
					}

					// Closing the buffered stream flushes it, so copied is set only after all
					// bytes have reached the file.
					bufferedOutputStream.close();
					copied = true;
				} finally {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// If the copy did not finish, the partial jar is deleted so that the next call
					// copies it again rather than loading a truncated file.
					if (!copied) {
						dexLibJar.delete();
					}
					bufferedInputStream.close();
					inputStream.close();
				}
			}
		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}

	}

	// Register GCM registration id
	public void register(SchemeMetadata schemeMetadata)
	{
		// Returns at once, since the work happens in RegisterTask; pass null to use the session
		// enterprise code instead of scheme metadata.
		SyncLogger.logEvent(context, "APPROACH", LOG_TAG + ":registerRegistrationId" , "");

		if (enabled) {
			registerInBackground(schemeMetadata);
		}
	}
}
