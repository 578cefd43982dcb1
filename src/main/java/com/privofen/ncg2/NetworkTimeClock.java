/*
 * Gets the current UTC time as a "yyyy-MM-ddTHH:mm:ssZ" string, preferring an RFC 868 time server
 * and falling back to the device clock. getCurrentTimeInGmt first checks for any connected or
 * connecting network, then calls getNetworkTimeGmt, which takes Unix seconds from fetchNetworkTime
 * and formats them through a GMT Calendar. When no network is up or every server fails,
 * getLocalTimeGmt formats the system clock instead.
 */
package com.privofen.ncg2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/*
 * Name: NetworkTimeClock.java
 * Description:
 *      네트워크의 시간 서버(RFC 868)를 통해서 시간 정보를 가져오는 클래스
 */
class NetworkTimeClock {
    private Context context;

    public NetworkTimeClock(Context context) {
        this.context = context;
    }

    /**
     * Returns the type of the first connected or connecting network.
     *
     * @return the network type, or -1 (not connected).
     */
    private int getActiveNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
        // Returns on the first entry that is connected or connecting, so the result follows the
        // order of getAllNetworkInfo; an empty array yields -1.
        for (final NetworkInfo network : networkInfos) {
            final int networkType = network.getType();
            if (network.isConnectedOrConnecting()) {
                return networkType;
            }
        }
        return -1;
    }

    /**
     * @return unix timestamp representing network time.
     * @throws IOException if no time server answered.
     */
    private long fetchNetworkTime() throws IOException {
        // Port 37 is the RFC 868 time service; connect and each read wait up to one second per
        // server.
        final int RFC868_PORT = 37;
        final int TIMEOUT_MS = 1000;
        String rfc868Servers[] = {
				/* RFC 868 time servers, tried in order. */
                "time.bora.net",
                "time.ewha.net",
                "time.korserve.net",
                "time.nuri.net",
        };

        // Eight bytes leaves room beyond the four-byte RFC 868 reply; only the count a single read
        // returns is decoded.
        byte[] rfc868Response = new byte[8];
        boolean success = false;
        int index = 0;

        do {
            try {
                // The first server that answers returns directly from inside the try; any failure
                // moves index on to the next host.
                InetSocketAddress address = new InetSocketAddress(rfc868Servers[index], RFC868_PORT);

                Socket socket = new Socket();
                socket.setSoTimeout(TIMEOUT_MS);
                socket.connect(address, TIMEOUT_MS);

                BufferedInputStream inputStream = new BufferedInputStream(socket.getInputStream());


                int responseLength = inputStream.read(rfc868Response);
                inputStream.close();
                socket.close();

                long secondsSince1900 = 0L;
                // Big-endian assembly over the bytes actually read, e.g. four bytes use shifts 24,
                // 16, 8, 0; if read returns -1 the loop is skipped and the count stays 0.
                for (int i = 0; i < responseLength; i++) {
                    int shift = (responseLength - 1 - i) * 8;
                    secondsSince1900 += ((long) rfc868Response[i] & 0xFF) << shift;
                }

                // Seconds between the RFC 868 epoch and the Unix epoch, turning the server count
                // into Unix time.
                final long jan1970 = 2208988800l;
                return secondsSince1900 - jan1970;

            } catch (UnknownHostException e) {
                e.printStackTrace();
                success = false;
                index++;

            } catch (IOException e) {
                e.printStackTrace();
                success = false;
                index++;
            }
        } while (index < rfc868Servers.length && success == false);

        // Reached after every host has failed, so callers get an IOException, which
        // getCurrentTimeInGmt turns into the local-clock fallback.
        if (success == false) {
            throw new IOException("Cannot get network time.");
        }
        return 0L;
    }

    /**
     * @return true if any network is connected or connecting.
     */
    boolean isNetworkAvailable() {
        return getActiveNetworkType() != -1;
    }

    /**
     * @return string formatted "yyyy-MM-ddTHH:mm:ssZ" represents current network time in GMT.
     * @throws IOException if any network error occurs.
     */
    public String getNetworkTimeGmt() throws IOException {
        // Seconds are scaled to milliseconds; the GMT zone set before the fields are read makes
        // them come out in UTC.
        long unixTime = fetchNetworkTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixTime * 1000L);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Calendar.MONTH is zero-based, hence the +1, so a stored 0 prints as 01.
        return String.format("%04d-%02d-%02dT%02d:%02d:%02dZ",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    /**
     * @return string formatted "yyyy-MM-ddTHH:mm:ssZ" represents current time in GMT from local system.
     */
    public String getLocalTimeGmt() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return sdf.format(new Date());
    }

    /**
     * @return string formatted "yyyy-MM-ddTHH:mm:ssZ" represents current time in GMT either from network or local system.
     */
    public String getCurrentTimeInGmt() {
        String modifiedDate = "";

        // A reported network does not mean a server answers, so the IOException path also falls
        // back to the device clock.
        if (isNetworkAvailable()) {
            try {
                modifiedDate = getNetworkTimeGmt();
                Log.d("NCG_Agent", "[getCurrentTimeInGMT] Current time has been checked by online : " + modifiedDate);

            } catch (IOException e) {
                modifiedDate = getLocalTimeGmt();
                Log.d("NCG_Agent", "[getCurrentTimeInGMT] Failed to get current time from time server.");
                Log.d("NCG_Agent", "[getCurrentTimeInGMT] Current time has been checked by offline: " + modifiedDate);
            }
        } else {
            modifiedDate = getLocalTimeGmt();
            Log.d("NCG_Agent", "[getCurrentTimeInGMT] Current time has been checked by offline: " + modifiedDate);
        }

        if (modifiedDate.length() == 0) {
            throw new RuntimeException("Failed to check the current time.");
        }

        return modifiedDate;
    }
}
