package com.privofen.ncg2.playerlib;

/**
 * 미디어 소스의 포맷 구분 값.
 */
enum ContentType {
    /**
     * NCG 포맷인 경우
     */
    NCG,

    /**
     * NCG 포맷이 아닌 경우
     */
    NONE_NCG_DRM,


    /**
     * HLS 스트리밍인 경우
     */
    HLS
}
