package com.privofen.smartnetsync.core;

import android.content.Context;
import android.util.Base64;

import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;

/**
 * 스키마 데이터 해석 패턴을 클래스로 만들기 위한 SchemeParser 클래스 
 */
public abstract class SchemeParser {

	/**
	 * 스키마 메타데이터를 해석해 SchemeMetadata 객체로 만든다.  
	 * @param context - Context
	 * @param schemeData  - 스키마 데이터
	 * @return SchemeMetadata
	 */
	public abstract SchemeMetadata parseMeta(Context context, String schemeData) throws SchemeException;
	
	
	
	/**
	 * 암호키로 암호화된 데이터를 복호화한다. 
	 * @param context - Context
	 * @param schemeData  - 암호화된 스키마 데이터
	 * @return 복호화 처리된 데이터 
	 * @throws SyncException
	 */
	protected String decryptSchemeData(Context context, String schemeData) throws SyncException {
    	// Holds the decoded text, not Base64, once this method returns.
    	String base64SchemeData = "";
    	
    	if (schemeData.equals(""))
    	{
    		throw new SyncException(context.getString(R.string.business_logic_parsing_meta_fail));
    	}

    	// "://" 이전 텍스트 jump
    	final String SCHEME_HEAD = "://";    	
		// A missing "://" throws IllegalArgumentException rather than SyncException, so callers
		// see both types.
		final int startPosition = schemeData.indexOf(SCHEME_HEAD);
		
		if (startPosition == -1)
		{
			throw new IllegalArgumentException(":// not found");
		}
		
		// Encoding된 형태의 텍스트 구간 생성		
		final int endPosition = schemeData.indexOf("&site_id");
		final String requestData = (endPosition == -1)
				? schemeData.substring(startPosition + "://info=".length()) 
				: schemeData.substring(startPosition + "://info=".length(), endPosition);
                      				
    	if (requestData.equals(""))
    	{
    		throw new SyncException(context.getString(R.string.business_logic_parsing_meta_fail));
    	}

    	ContentDatabase dao = new ContentDatabase(context, "SmartNetsyncDB");
    	// The cipher settings come from the enterprise matching the current enterprise code, which
    	// must already be set.
    	EnterpriseItem enterprise = dao.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
    	
    	// Base64로 Encoding 된 데이터 디코딩 처리
    	if(!enterprise.aes256Key.isEmpty()) {
    		// 암호키로 암호화 된 경우    		
	    	try	{
	    		// Any decrypt failure is turned into a SyncException.
	    		AesCipher aesCipher = new AesCipher(enterprise.aes256Key, enterprise.aes256Iv);	    		
		    	base64SchemeData = aesCipher.decrypt(requestData);
	    	} catch(Exception ex) {
	    		throw new SyncException("Fail to decrypt scheme data please check the scheme data String");
	    	}
    	}
    	else {		
    		// Base64로 인코딩 된 경우
	    	try {
	    		// Data가 { } 형태가 아닌 경우에만 디코딩
				if (!(requestData.contains("{") && requestData.contains("}"))) {
					// Text containing both "{" and "}" is taken as plain JSON and passed through.
					// Anything else is Base64-decoded with the platform default charset.
					byte[] base64Bytes = Base64.decode(requestData, Base64.DEFAULT);
					base64SchemeData = new String(base64Bytes);
				} else {
					base64SchemeData = requestData;
				}
			} catch(Exception ex) {
				throw new SyncException("Fail to extract scheme data please please check the scheme data String");
			}
    	}
        
        return base64SchemeData;
    }    
	
}
