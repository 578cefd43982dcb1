// Stand-in for the OSMP+ player engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.telvinex.OSMPPlayer;

/** Receives the engine's events. */
public interface VOCommonPlayerListener {

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_ERROR(1),
        VO_OSMP_CB_PLAY_COMPLETE(2),
        VO_OSMP_CB_VIDEO_START_BUFFER(3),
        VO_OSMP_CB_VIDEO_STOP_BUFFER(4),
        VO_OSMP_CB_VIDEO_RENDER_START(5),
        VO_OSMP_CB_VIDEO_SIZE_CHANGED(6),
        VO_OSMP_CB_SEEK_COMPLETE(7),
        VO_OSMP_CB_CODEC_NOT_SUPPORT(8),
        VO_OSMP_CB_LICENSE_FAIL(9),
        VO_OSMP_SRC_CB_OPEN_FINISHED(10),
        VO_OSMP_SRC_CB_CONNECTION_FAIL(11),
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL(12),
        VO_OSMP_SRC_CB_DRM_FAIL(13),
        VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR(14),
        VO_OSMP_SRC_CB_CONNECTION_REJECTED(15),
        VO_OSMP_SRC_CB_DRM_NOT_SECURE(16),
        VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL(17);

        private final int value;

        VO_OSMP_CB_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
    }

    VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj);

    VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj);
}
