/*
 * Integration-license client that follows the same steps as the common one. It builds the JSON
 * request, Base64-encodes it, sends it on the NCG2 custom channel under the certificate id, then
 * decodes and parses the reply and maps "response" and "message" into a SystemConfigResponse.
 * Errors are shown as a toast, logged, and reported by a null return. Its constructor is
 * package-private, so only code in this package, such as CertificateManagerClient, can build it.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2SdkFactory;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationSystemConfigClient implements SystemConfigClient{
	///////////////////////////////////////////////////////
	// Constructors.
	IntegrationSystemConfigClient(Context context){
		this.context = context;
				
		requestBuilder = new SystemConfigRequestBuilder(this.context);
	}
	
	//////////////////////////////////////////////////
	// SystemConfigClient Methods.
	
	@Override
	public SystemConfigTypes.SystemConfigResponse sendSystemConfigurationRequest(String certificateId, SystemConfigTypes.SystemConfigRequest config) {
	
		// Stays null unless every step through JSON parsing succeeds.
		SystemConfigTypes.SystemConfigResponse response = null;
		try{
			// 콘텐츠 다운로더 라이브러리 객체 생성
			Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();

			// 채널 생성을 위한 Pallycon SDK 초기화
			if (!agent.isInitialized())
				NcgSdkInitializer.initNcgSdk(context);

			// request 버퍼 설정
			String key = Base64Codec.encodeBase64(requestBuilder.buildRequest(config).getBytes("UTF8"));
		
			// pallycon server request
			String message = agent.sendCustomChannelRequest(certificateId, key);
			
			// recovery message from pallycon server
			byte[] jsonData = Base64Codec.decodeBase64(message);
	
			// convert json to data
			JSONObject json = new JSONObject(new String(jsonData, "UTF8"));
			
			// A missing key makes getString throw, which ends in the JSONException handler and a
			// null result.
			String resultCode = json.getString("response");
			String resultMessage = json.getString("message");
					
			// 서버 처리 결과값 처리
			response = new SystemConfigTypes.SystemConfigResponse();
			response.success = false;
			
			if(resultCode != null){							
				// The match ignores case, so "Y" or "y" gives success and anything else leaves it
				// false.
				if(resultCode.compareToIgnoreCase("Y") == 0)
					response.success = true;
				}

			// Replaces the default empty message with the server's text.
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
		
		// Null signals a failure of any kind, while a non-null response with success false means
		// the server answered with a code other than Y.
		return response;
	}
	
	//////////////////////////////////////////////////////
	// IntegrationSystemConfigClient Members.
	
	private Context context = null;
	private SystemConfigRequestBuilder requestBuilder = null;
	
	private final String logTag = IntegrationSystemConfigClient.class.toString();
	//////////////////////////////////////////////////////
}
