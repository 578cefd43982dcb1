package com.privofen.smartnetsync.core;

import android.content.Context;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2SdkFactory;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one system-configuration request through the NCG2 agent's custom channel and turns the
 * reply into a SystemConfigResponse. The request is built as JSON by SystemConfigRequestBuilder,
 * Base64-encoded and sent under the given certificate id. The reply is Base64-decoded, parsed as
 * JSON, and its "response" and "message" fields are copied over. Any failure is shown as a toast,
 * logged, and reported by returning null.
 */
public class CommonSystemConfigClient  implements SystemConfigClient{

	///////////////////////////////////////////////////////
	// Constructors.
	
	public CommonSystemConfigClient(Context context){
		this.context = context;
		
		requestBuilder = new SystemConfigRequestBuilder(this.context);
	}

	//////////////////////////////////////////////////
	// SystemConfigClient Methods.
	
	@Override
	public SystemConfigTypes.SystemConfigResponse sendSystemConfigurationRequest(String certificateId, SystemConfigTypes.SystemConfigRequest config) {
	
		SystemConfigTypes.SystemConfigResponse response = null;
		try{
			// 콘텐츠 다운로더 라이브러리 객체 생성
			Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();

			// 채널 생성을 위한 Pallycon SDK 초기화
			if (!agent.isInitialized())
				NcgSdkInitializer.initNcgSdk(context);
	
			// The UTF-8 bytes of the JSON request are Base64-encoded to form the text payload of
			// the channel request.
			String key = Base64Codec.encodeBase64(requestBuilder.buildRequest(config).getBytes("UTF8"));
			String message = agent.sendCustomChannelRequest(certificateId, key);
			
			byte[] jsonData = Base64Codec.decodeBase64(message);
	
			// convert json to data
			JSONObject json = new JSONObject(new String(jsonData, "UTF8"));
			
			// getString throws JSONException when a key is absent, so a reply missing "response"
			// or "message" yields a null return, not a failed response.
			String resultCode = json.getString("response");
			String resultMessage = json.getString("message");
			
			// 서버 처리 결과값 처리
			response = new SystemConfigTypes.SystemConfigResponse();
			// Only a code equal to "Y" ignoring case, such as "y", counts as success, and "N" or
			// any other value leaves this false.
			response.success = false;
			
			if(resultCode != null){							
				if(resultCode.compareToIgnoreCase("Y") == 0)
					response.success = true;
				}

			if(resultMessage != null)							
				response.message = resultMessage;

		} catch (Ncg2Exception e) {
			Toast.makeText(this.context, logTag + ":sendSystemConfigurationRequest + \n" + e.getMessage(), Toast.LENGTH_LONG).show();
			SyncLogger.logException(context, "EXCEPTION", e);
		}catch (UnsupportedEncodingException e) {
			Toast.makeText(this.context, logTag + ":sendSystemConfigurationRequest + \n" + e.getMessage(), Toast.LENGTH_LONG).show();
			SyncLogger.logException(context, "EXCEPTION", e);
		} catch (JSONException e) {
			Toast.makeText(this.context, logTag + ":sendSystemConfigurationRequest + \n" + e.getMessage(), Toast.LENGTH_LONG).show();
			SyncLogger.logException(context, "EXCEPTION", e);
		} catch (Exception e) {
			Toast.makeText(this.context, logTag + ":sendSystemConfigurationRequest + \n" + e.getMessage(), Toast.LENGTH_LONG).show();
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		
		// Null whenever any step above threw, so callers must check for null before reading the
		// fields.
		return response;
	}
	
	//////////////////////////////////////////////////////
	// CommonSystemConfigClient members.
	private Context context = null;
	private SystemConfigRequestBuilder requestBuilder = null;
	
	private final String logTag = CommonSystemConfigClient.class.toString();
	
	//////////////////////////////////////////////////////
}
