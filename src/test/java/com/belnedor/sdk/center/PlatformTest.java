/*
 * Runs GMcenter against SdkServer the way a game would: role submission and web links after a
 * silent login, logout on both sides, the splash dialog, permission results, process exit, and
 * reading the channel from an APK file built on the fly. Each test starts from the base class's
 * fresh activity and cleared GMcenter, and events collects what the login listener reports.
 */
package com.belnedor.sdk.center;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.belnedor.sdk.SdkTestBase;
import com.belnedor.sdk.data.SpModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdkserver.SdkServer;

public class PlatformTest extends SdkTestBase {
    private final List<String> events = new ArrayList<>();

    /**
     * Reads SdkServer's private static sessions map by reflection while holding the
     * SdkServer.class monitor, so the read does not overlap code that locks the class.
     */
    private static boolean sessionAlive(String sid) throws Exception {
        Field f = SdkServer.class.getDeclaredField("sessions");
        f.setAccessible(true);
        synchronized (SdkServer.class) {
            return ((Map<?, ?>) f.get(null)).containsKey(sid);
        }
    }

    @Test
    public void rolesLinksAndLogoutReachTheServer() throws Exception {
        GMcenter center = startSdk();
        center.logout(); // no login listener set yet
        center.setLoginListener(new LoginEvents(events));
        // 未登录时提交的角色服务器不收
        center.submitRoleInfo("s0", "Early", "r0", "Nobody", "1", "0", "0", "sign");
        // A saved name, password and session id make checkLogin sign in without the login page;
        // the listener then reports "login 1". Exactly one role is recorded afterwards, so the
        // submission made before login was not kept.
        SdkServer.addAccount("pf_role", "pw1");
        SpModel.setUserName(app, "pf_role");
        SpModel.setPassword(app, "pw1");
        SpModel.setSessionId(app, "old");
        center.checkLogin();
        waitUntil(() -> events.contains("login 1"));
        center.submitRoleInfo("s1", "Server 1", "r9", "Hero", "12", "1700000000", "88", "sign");
        waitUntil(() -> !SdkServer.roles().isEmpty());
        Map<String, String> role = SdkServer.roles().get(0);
        assertEquals("pf_role Hero 12 s1 Server 1 88 " + APPID, role.get("username") + " " + role.get("rolename") + " "
                + role.get("rolelevel") + " " + role.get("serverid") + " " + role.get("servername") + " " + role.get("power") + " " + role.get("appid"));
        assertEquals(1, SdkServer.roles().size());

        center.getbarUrl();
        // getbarUrl fetches the links asynchronously; once the paylog link is set, the bbs and
        // moreapp links are expected too, each ending in this game's APPID.
        waitUntil(() -> center.getPaylogUrl() != null);
        assertTrue(center.getBbsUrl().endsWith("ac=bbs&appid=" + APPID));
        assertTrue(center.getMoreappUrl().endsWith("ac=moreapp&appid=" + APPID));
        assertTrue(center.getPaylogUrl().endsWith("ac=paylog&appid=" + APPID));

        String sid = SpModel.getSessionId(app);
        assertTrue(sessionAlive(sid));
        // Logout takes effect on the device at once: the listener event and the cleared session id
        // are checked straight away. The server drops the old session later, hence the wait.
        center.logout();
        assertEquals("logout 1", events.get(events.size() - 1));
        assertEquals("", SpModel.getSessionId(app));
        waitUntil(() -> {
            try {
                return !sessionAlive(sid);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void splashShowsAndClosesASecondLater() {
        GMcenter center = startSdk();
        center.showSplash();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // Android 8+ refuses TYPE_TOAST windows to apps
        assertNotEquals(2005, splash.getWindow().getAttributes().type);
        // closeSplash does not hide the dialog at once, so it is still showing right after the
        // call and the test waits for it to close.
        center.closeSplash();
        assertTrue(splash.isShowing());
        waitUntil(() -> !splash.isShowing());
    }

    @Test
    public void grantedPermissionsFetchTheConfig() {
        GMcenter center = startSdk();
        SdkServer.config(APPID).put("kefu", "4001234");
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // With every permission granted, the result handler fetches the config again; this shows
        // when the server's new kefu value reaches the client's config.
        center.onRequestPermissionsResult(10002, perms, granted);
        waitUntil(() -> "4001234".equals(GMcenter.getConfigInfo().getKEFU()));
    }

    @Test
    public void deniedPermissionsAndSystemExitEndTheGame() {
        GMcenter center = startSdk();
        List<Integer> exits = new ArrayList<>();
        // The security manager turns every System.exit into a SecurityException after recording
        // its status, and it allows all other checks, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
            assertThrows(SecurityException.class, () -> center.onRequestPermissionsResult(10002, perms, denied));
            GMcenter.SystemExit();
        } finally {
            System.setSecurityManager(null);
        }
        // Two zero statuses: one from the denied permission and one from SystemExit. isinit is 0
        // afterwards.
        assertEquals(List.of(0, 0), exits);
        assertEquals(0, GMcenter.isinit);
    }

    /** A zip with the entry (if any), and an APK signing block holding the id-value pair (if any). */
    private static String apk(String entry, int blockId, String value) throws Exception {
        // Builds a tiny zip, then inserts an APK signing block just before its central directory
        // in the standard layout: block size, one length-id-value pair, block size again, then the
        // magic. The block size excludes its leading size field, so it is 8 + 4 + v.length + 8 +
        // 16 = 12 + v.length + 24. For the 9-byte value "signature" that is 45, and 53 bytes are
        // inserted.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.write(1);
            if (entry != null) z.putNextEntry(new ZipEntry(entry));
        }
        byte[] zip = b.toByteArray();
        // For a zip without a comment, the end record's last six bytes are the central-directory
        // offset (four bytes) and the comment length (two bytes).
        int cd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(zip.length - 6);
        byte[] v = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        int size = value == null ? -8 : 12 + v.length + 24;
        ByteBuffer out = ByteBuffer.allocate(zip.length + size + 8).order(ByteOrder.LITTLE_ENDIAN).put(zip, 0, cd);
        if (value != null) {
            out.putLong(size).putLong(4 + v.length).putInt(blockId).put(v).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        }
        // The central directory and end record are copied after the block, and the stored offset
        // is moved by size + 8. With no value, size is -8, so nothing is inserted and the offset
        // is unchanged.
        out.put(zip, cd, zip.length - cd).putInt(out.capacity() - 6, cd + size + 8);
        File f = File.createTempFile("game", ".apk");
        f.deleteOnExit();
        Files.write(f.toPath(), out.array());
        return f.getPath();
    }

    @Test
    public void channelComesFromTheSigningBlockElseFromTheYyjiachannelEntry() throws Exception {
        app.getApplicationInfo().sourceDir = apk("META-INF/yyjiachannel_35", 0x71777777, "{\"channel\":\"27\"}");
        // getInstance reads the channel when it is created, and the JSON channel in the pair sets
        // COOPID to 27. With a pair under another id, or with no block at all, the entry name's
        // suffix "35" is used.
        GMcenter.getInstance(activity);
        assertEquals(27, GMcenter.getConfigInfo().getCOOPID());
        app.getApplicationInfo().sourceDir = apk("META-INF/yyjiachannel_35", 0x7109871a, "signature");
        assertEquals("35", GMcenter.getChannel(app));
        app.getApplicationInfo().sourceDir = apk("META-INF/yyjiachannel_35", 0, null);
        assertEquals("35", GMcenter.getChannel(app));
        // 没有渠道的包：空渠道，COOPID 取 1
        app.getApplicationInfo().sourceDir = apk(null, 0, null);
        assertEquals("", GMcenter.getChannel(app));
        // Clearing the singleton makes the next getInstance read the channel again.
        setStatic(GMcenter.class, "mCenter", null);
        GMcenter.getInstance(activity);
        assertEquals(1, GMcenter.getConfigInfo().getCOOPID());
    }
}
