/*
 * Asks the NCG agent about the license of a content file and turns the answer into text for the
 * user or a pass/fail result. getLicenseStatus() maps each LicenseValidation value to a localized
 * string, and for a valid license it uses the play end date from getLicenseDate(). saveLicense()
 * stores that string in the target ContentItem and writes the item to the content database.
 * checkValidLicense() lets non-NCG files through and shows a Toast with the reason when an NCG
 * file's license is not valid.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2HttpException;
import com.privofen.ncg2.Ncg2InvalidLicenseException;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.util.FileUtils;

import java.security.InvalidParameterException;

/**
 * Verify license information in the NCG files
 */
public class LicenseChecker
{
	private static final String LOG_TAG = LicenseChecker.class.toString();
	private Context context = null;
	private ContentDatabase database = null;
	private ContentItem target = null;

	/**
	 * Errors while opening the database are only logged; database then stays null, so
	 * saveLicense() throws inside its try block and returns false.
	 */
	public LicenseChecker(Context context, ContentItem target)
	{
		try {
			this.context = context;
			this.target = target;
			this.database = new ContentDatabase(this.context, "SmartNetsyncDB");
		} catch (SyncException e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}
	}

	/**
	 * Returns the play end date as yyyy-MM-dd, converted from the yyyy-MM-dd'T'HH:mm:ss'Z' form
	 * the agent reports, or "N/A" on any exception; the four catches differ only in the exception
	 * type.
	 */
	private String getLicenseDate(String contentKey)
	{
		SyncLogger.logEvent(context, "APPROACH", LOG_TAG + ":getLicenseDate", "");
		String licenseDate = "";

		Ncg2Agent ncgAgent = Ncg2SdkFactory.getNcgAgentInstance();

		try {
			Ncg2Agent.LicenseStatus status = ncgAgent.getLicenseInfo(contentKey);
			licenseDate = FileUtils.convertDate(status.playEndDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd");
		} catch (Ncg2InvalidLicenseException e) {
			SyncLogger.logException(context, "EXCEPTION", e);
			licenseDate = "N/A";
		} catch (Ncg2Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
			licenseDate = "N/A";
		} catch (InvalidParameterException e) {
			SyncLogger.logException(context, "EXCEPTION", e);
			licenseDate = "N/A";
		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
			licenseDate = "N/A";
		}

		return licenseDate;
	}

	/**
	 * Always returns display text rather than a code. That text is the end date or an
	 * unlimited-content message for a valid license, a specific message for each listed failure, a
	 * generic invalid-license message for any other value, or "N/A" when the agent throws.
	 */
	protected String getLicenseStatus(String contentKey)
	{
		SyncLogger.logEvent(context, "APPROACH", LOG_TAG + ":getLicenseInfo", "");
		String licenseStatus = "";

		Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();

		try {
			Ncg2Agent.LicenseValidation validation = agent.checkLicenseValid(contentKey);
			SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", "LicenseValidation : " + validation);
			
			if (validation == Ncg2Agent.LicenseValidation.ValidLicense) {
				licenseStatus = getLicenseDate(contentKey);
				// An empty date from getLicenseDate() is shown as unlimited content, while "N/A"
				// from a failed date lookup is kept as it is.
				if (licenseStatus.equals("")) licenseStatus = context.getString(R.string.license_unlimited_content);
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", context.getString(R.string.license_valid_license));
			} else if (validation == Ncg2Agent.LicenseValidation.NotExistLicense) {
				licenseStatus = context.getString(R.string.license_not_exist_license);
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", context.getString(R.string.license_not_exist_license));
			} else if (validation == Ncg2Agent.LicenseValidation.ExpiredLicense) {
				licenseStatus = context.getString(R.string.license_expired_license);
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", context.getString(R.string.license_expired_license));
			} else if (validation == Ncg2Agent.LicenseValidation.BeforeStartDate) {
				licenseStatus = context.getString(R.string.license_beforestartDate);
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", context.getString(R.string.license_beforestartDate));
			} else if (validation == Ncg2Agent.LicenseValidation.ExceededPlayCount) {
				licenseStatus = context.getString(R.string.license_exceeded_play_count);
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", context.getString(R.string.license_exceeded_play_count));
			} else if (validation == Ncg2Agent.LicenseValidation.ExternalDeviceDisallowed) {
				licenseStatus = context.getString(R.string.license_external_device_disallowed);
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", context.getString(R.string.license_external_device_disallowed));
			} else if (validation == Ncg2Agent.LicenseValidation.RootedDeviceDisallowed) {
				licenseStatus = context.getString(R.string.license_rooted_device_disallowed);
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", context.getString(R.string.license_rooted_device_disallowed));
			} else if (validation == Ncg2Agent.LicenseValidation.DeviceTimeModified) {
				licenseStatus = context.getString(R.string.license_device_time_modified);
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", context.getString(R.string.license_device_time_modified));
			} else if (validation == Ncg2Agent.LicenseValidation.OfflineNotSupported) {
				licenseStatus = context.getString(R.string.license_offline_not_supported);
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", context.getString(R.string.license_offline_not_supported));
			} else if (validation == Ncg2Agent.LicenseValidation.OfflineStatusTooLong) {
				licenseStatus = context.getString(R.string.license_offline_status_too_long);
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", context.getString(R.string.license_offline_status_too_long));
			} else if (validation == Ncg2Agent.LicenseValidation.ScreenRecorderDetected) {
				// Only this case reads extra data: the value stored under "AppPackageName" is
				// formatted into the message.
				String appPackageName = (String) validation.getExtraData().get("AppPackageName");
				licenseStatus = context.getString(R.string.license_screen_recorder_detected, appPackageName);

				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseValid", context.getString(R.string.license_screen_recorder_detected, appPackageName));
			} else {
				licenseStatus = context.getString(R.string.license_invalid_license);
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":getLicenseInfo", context.getString(R.string.license_invalid_license));
			}
		} catch (Ncg2Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
			licenseStatus = "N/A";
		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
			licenseStatus = "N/A";
		}

		return licenseStatus;
	}

	/**
	 * Writes whatever getLicenseStatus() returns, "N/A" included, into target.licenseInfo; it
	 * returns false only when the database update or the field assignment throws.
	 */
	public boolean saveLicense(String contentKey)
	{
		boolean success = false;

		try {
			String licenseDate = getLicenseStatus(contentKey);

			target.licenseInfo = licenseDate;

			database.updateContent(target);

			success = true;
		} catch (SyncException e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}

		return success;
	}

	/**
	 * Returns true for files the agent does not treat as NCG content and for NCG files with a
	 * valid license; every other outcome shows a Toast and returns false. Toasts need a Looper
	 * thread, so call this from the UI thread.
	 */
	public boolean checkValidLicense(String fileName)
	{
		SyncLogger.logEvent(context, "APPROACH", LOG_TAG + ":isValidLicense", "");
		boolean success = false;

		Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();

		try {
			if (agent.isNcgContent(fileName)) {
				Ncg2Agent.LicenseValidation valid = agent.checkLicenseValid(fileName);
				if (valid == Ncg2Agent.LicenseValidation.ValidLicense) {
					success = true;
				} else {
					SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":isValidLicense", "LicenseValidation : " + valid);
					// getLicenseStatus() checks the license a second time to build the message
					// shown to the user.
					Toast.makeText(context, getLicenseStatus(fileName), Toast.LENGTH_LONG).show();
				}
			} else {
				SyncLogger.logEvent(context, "RESULT", LOG_TAG + ":isValidLicense", context.getString(R.string.log_result_is_not_ncg_file));
				success = true;
			}
		} catch (Ncg2HttpException e) {
			// Network failures, other NCG failures and any remaining exception each get their own
			// message, and all of them leave success false.
			SyncLogger.logException(context, "EXCEPTION", e);
			Toast.makeText(context, context.getString(R.string.license_check_exception_network_error), Toast.LENGTH_LONG).show();
		} catch (Ncg2Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
			Toast.makeText(context, context.getString(R.string.license_check_exception_ncg_error), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
			Toast.makeText(context, context.getString(R.string.license_check_exception_other_error), Toast.LENGTH_LONG).show();
		}
		
		return success;
	}
}
