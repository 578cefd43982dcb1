/*
 * Classifies a media source string as HLS, NCG or non-NCG content. Loopback http URLs are judged
 * only by a ".m3u8" substring. Other http URLs have up to their first 512 bytes fetched, either
 * directly over HttpURLConnection or through the agent's request callback when one is set, and
 * that text is checked for markers. Strings not starting with "http" are treated as local paths
 * and checked by the agent.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 미디어 소스의 포맷을 구분하여 반환한다.
 */
@SuppressLint("DefaultLocale")
class ContentTypeDetector {
    /**
     * Applied to both the connect and read timeouts of the direct connection, in milliseconds.
     */
    private int timeoutMs = 3000;

    private Ncg2Agent agent;

    private String url;

    public ContentTypeDetector(Ncg2Agent agent, String url) {
        this.agent = agent;
        this.url = url;
    }

    public ContentType detectContentType() throws Ncg2Exception, IOException {
        ContentType ct;

        // Lower-cased before matching, so "HTTP" and "https" URLs also take this branch.
        if (url.toLowerCase().startsWith("http")) {
            // 로컬 서버로 플레이 하는 경우 - HLS 가 아니면 NONE_NCG_DRM 타입으로 간주한다.
            if (url.toLowerCase().indexOf("http://127.0.0.1") != -1) {

                // HLS 인 경우
                if ( url.toLowerCase().indexOf(".m3u8") != -1 ) {
                    return ContentType.HLS;
                }

                ct = ContentType.NONE_NCG_DRM;

            // 일반 HTTP 인 경우
            } else {
                String html;
                byte[] buf;
                int idx = 0;

                // Without a registered callback the URL is fetched directly; otherwise the
                // callback performs the request.
                if (agent.getHttpRequestCallback() == null) {
                    HttpURLConnection conn = null;

                    URL httpURL = new URL(url);
                    conn = (HttpURLConnection) httpURL.openConnection();
                    try {
                    conn.setRequestMethod("GET");
                    // The range is inclusive, so up to 513 bytes may be sent, but the buffer below
                    // keeps only 512.
                    conn.setRequestProperty("Range", "bytes=0-512");

                    conn.setConnectTimeout(timeoutMs);
                    conn.setReadTimeout(timeoutMs);

                    conn.connect();


                    buf = new byte[512];
                    InputStream is = conn.getInputStream();
                    // Reads until end of stream or a full buffer, and idx ends as the byte count;
                    // for example, reads of 300 and 212 bytes stop at 512.
                    while (true) {
                        int len = 0;
                        try {
                            len = is.read(buf, idx, buf.length - idx);
                        } catch (Throwable e) {
                            is.close();
                            throw e;
                        }

                        if (len == -1)
                            break;

                        idx += len;
                        if (idx >= buf.length)
                            break;
                    }
                    is.close();
                    } finally {
                        conn.disconnect();
                    }
                } else {
                    try {
                        buf = agent.getHttpRequestCallback().sendRequest(url, "", 0, 512);
                        // The whole returned array is used, even if the callback returns more or
                        // fewer than 512 bytes.
                        idx = buf.length;
                    } catch (Ncg2Agent.NcgHttpRequestException e) {
                        e.printStackTrace();
                        int statusCode = e.getHttpStatusCode();
                        String statusMsg = e.getHttpStatusMsg();
                        String errMsg = e.getLastErrorMsg();

                        String errString = String.format("sendRequest() Exception Occured: URL : [%s]\nHttp StatusCode : [%d]" +
                                "Http Status Msg : [%s]Last Error Msg : [%s]", url, statusCode, statusMsg, errMsg);
                        // Status code, status message and last error from the callback failure are
                        // carried in the exception message.
                        throw new Ncg2Exception(errString);
                    }
                }

                // Only the first idx bytes are decoded, so an unfilled buffer tail is ignored.
                html = new String(buf, 0, idx);

                // M3U 인 경우
                if (html.indexOf("#EXTM3U") != -1) {
                    // The "#EXTM3U" check comes first and matches anywhere in the prefix, while
                    // the NCG header must sit at the very start.
                    ct = ContentType.HLS;

                // NCG 인 경우
                } else if (html.startsWith("NCGFILE_HEADER")) {
                    ct = ContentType.NCG;

                // NONE_NCG_DRM 파일인 경우
                } else {
                    ct = ContentType.NONE_NCG_DRM;
                }
            }

        } else {
            // 로컬 파일인 경우
            if (agent.isNcgContent(url))
                ct = ContentType.NCG;
            else
                ct = ContentType.NONE_NCG_DRM;
        }

        return ct;
    }
}
