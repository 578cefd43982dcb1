package com.privofen.smartnetsync.core;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the stand-in backend server (stubs/server/StubServer.java) as a child process. */
public class StubServerProcess {
    public final int port;
    /** http://127.0.0.1:port */
    public final String base;
    private final Process process;

    /** A port of this machine that nothing listens on now. */
    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts the server on a free port, as {@link #start(int, File, File, String...)}. */
    public static StubServerProcess start(File media, File log, String... settings) throws Exception {
        return start(freePort(), media, log, settings);
    }

    /**
     * Starts the server on port with the media dir (made if missing) and settings "stub.name=value" (as -D);
     * its output goes to log, or to this process's when log is null. Returns once the port accepts.
     */
    public static StubServerProcess start(int port, File media, File log, String... settings) throws Exception {
        media.mkdirs();
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        for (String s : settings) cmd.add("-D" + s);
        cmd.add("stubs/server/StubServer.java");
        cmd.add(String.valueOf(port));
        cmd.add(media.getAbsolutePath());
        ProcessBuilder pb = new ProcessBuilder(cmd);
        if (log == null) pb.inheritIO();
        else pb.redirectErrorStream(true).redirectOutput(log);
        return new StubServerProcess(port, pb.start(), log);
    }

    private StubServerProcess(int port, Process process, File log) throws Exception {
        this.port = port;
        this.base = "http://127.0.0.1:" + port;
        this.process = process;
        for (int i = 0; i < 300 && process.isAlive(); i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new AssertionError("stand-in server did not start"
                + (log == null ? "" : ": " + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)));
    }

    /** Points the app's server address settings (SessionInfo slots) at the stand-in server at base. */
    public static void pointSettingsAt(String base) {
        SessionInfo s = SessionInfo.getInstance();
        s.setLoginUrl(base + "/login_url");
        s.setBuyerCheckUrl(base + "/buyer_check_url");
        s.setValidityCheckUrl(base + "/validity_check_url");
        s.setFileCertificateUrl(base + "/file_certificate_url");
        s.setLmsUrl(base + "/lms_url");
        s.setSerialAuthUrl(base + "/serial_auth_url");
        s.setDeviceReleaseUrl(base + "/device_release_url");
        s.setDownloadCompleteUrl(base + "/download_complete_url");
        s.setPushUrl(base + "/push");
        s.setAcquisitionUrl(base + "/acquisition");
    }

    public void stop() {
        process.destroy();
    }
}
