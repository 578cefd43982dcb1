package com.telvinex.OSMPPlayerImpl;

import static com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPAdPodInfo;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import java.util.HashMap;

/**
 *  Ad Customer Engine, base class with default no-op behaviour
 */
public class AdCustomerEngine{
    
    /**
     * Used to receive customized event 
     */
    public interface customerAdEventListener{
        /**
         * Called when a customer ad event is delivered
         * 
         * @param eventID
         * @param param1
         * @param param2
         * @param obj1
         * @param obj2
         * @return event result code
         */
        int onCustomerAdEvent(int eventID, long param1, long param2, Object obj1, Object obj2);
    }
    
    /**
     * Message ids kept for subclasses; nothing in this class reads them.
     */
    public static final int messageUrlReceived = 0;
    public static final int messageDurationInformationReceived = 1;
    public static final int messageADEventReceived = 2;
    
    /**
     * Every method here either stores a value, does nothing, or returns success or null.
     * Subclasses override what they need, which is why the fields are protected.
     */
    protected Context context                   = null;
    protected customerAdEventListener           mAdEventListener    = null;
    protected VOCommonPlayer                    mPlayer             = null;
    protected AdVOEngine                        mVoEng              = null;
    /**
     * The default ORs the software video and software audio decoder values into one mask.
     * setDecType replaces the whole mask, not a single bit.
     */
    protected int                               mDecType            = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue() |
                                                                        VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
    protected HashMap<String, Object>                   mSettings           = null;
    
    /**
     * set context
     * @param con
     * Context to use
     */
    public void setContext(Context con){
        context = con;
    }
    /**
     * @param listener
     *              	the adCustomerEventListener to set
     */
    public void setEventListener(customerAdEventListener listener){
        // The base class stores the listener but never calls it.
        mAdEventListener = listener;
    }
    /**
     * called to init customer engine
     * 
     * @param url
     * @param c 
     * 		the context to use
     * @return 
     *		VO_OSMP_ERR_NONE
     */
    public VO_OSMP_RETURN_CODE    init(String url,Context c){
        // This overwrites any context given to setContext. The url is not used here.
        context = c;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    /**
     * called to open customer engine
     * 
     * @return 
     *		VO_OSMP_ERR_NONE
     */
    public VO_OSMP_RETURN_CODE    open(){
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    /**
     * Called to close the customer engine
     * @return 
     *		VO_OSMP_ERR_NONE
     */
    public VO_OSMP_RETURN_CODE    close(){
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    /**
     * called to uninit customer engine 
     * @return 
     *		VO_OSMP_ERR_NONE
     */
    public VO_OSMP_RETURN_CODE    uninit(){
        // This returns success without clearing anything the setters stored.
        return VO_OSMP_ERR_NONE;
    }
    
    /**
     * set VoEng to adEngine
     * @param voEng
     * 		AdVOEngine to use
     */
    public void setVOEngine(AdVOEngine voEng){
        mVoEng = voEng;
    }
    /**
     * set decoder type
     * @param type
     * 		VO_OSMP_DECODER_TYPE to set
     */
    public void setDecType(int type){
        mDecType = type;
    }
    /**
     * set player
     * @param player 
     * 		VOCommonPlayer to set
     */
    public void setPlayer(VOCommonPlayer player){
        mPlayer = player;
    }
    /**
     * @param settings 
     * 		ad setting HashMap to set
     */
    public void setSettings(HashMap<String, Object> settings){
        // The caller's map reference is stored, so the caller's later edits are seen here.
        mSettings = settings;
    }
    /**
     * called when the player closes
     */
    public void onPlayerClose(){
        
    }
    /**
     * called on error callback
     */
    public void handleErrorCB(){
        
    }
    /**
     * called in playComplete CB
     */
    public void handlePlayCompleteCB(){
        
    }
   
    
    /**
     * set current play time
     * @param time
     * 		the time to set
     * @return
     * 		VO_OSMP_ERR_NONE
     */
    
    public VO_OSMP_RETURN_CODE setPlayingTime(int time){
        // The time is ignored by the base class.
        return VO_OSMP_ERR_NONE;
    }
    /**
     * to get adpod information
     * @return
     *       VOOSMPAdPodInfo, null by default
     */
    public  VOOSMPAdPodInfo  getAdPodInfo(){
        // Callers must handle null unless a subclass supplies pod info.
        return null;
    }
    /**
     * set ID3 information
     * @param tagOfID3
     * @param startTime
     * @param p_pid3
     * @param size
     * @return
     * 		VO_OSMP_ERR_NONE
     */
    public VO_OSMP_RETURN_CODE setID3Infor(int tagOfID3, int startTime,Object p_pid3, int size)
    {
        // The ID3 arguments are ignored by the base class.
        return VO_OSMP_ERR_NONE;
    }
}
