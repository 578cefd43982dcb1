// Stand-in for the OSMP+ player engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.telvinex.OSMPPlayer;

public class VOOSMPOpenParam {
    private int decoderType;

    /** @param decoderType VOOSMPType.VO_OSMP_DECODER_TYPE values OR-ed together */
    public void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
    }
}
