/*
 * Robolectric tests of the shell's helpers. They choose which game library to load and keep a
 * downloaded copy in the app's data directory. They post HTTP requests to a loopback server, and
 * the inherited posted list records each request as its path, a space and its body. They also
 * build JSON from maps, parse recharge JSON and keep a persistent unique id. The library tests
 * read their outcome from the "load lib: " messages the shell logs under MQUtils.TAG, which only
 * appear once debugConfig has written the debug switches. forgetUid imitates a fresh process by
 * clearing XqwCache's static state.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ShellHelpersTest extends ShellTestBase {
    /**
     * A downloaded game library: a loadable one with no JNI symbols (the JDK's empty syslookup), so
     * that loading it leaves MQHelper's natives bound to the native stand-in.
     */
    private static final File LIB = new File(System.getProperty("java.home"), "lib/" + System.mapLibraryName("syslookup"));

    @Test
    public void getLibFileLoadsTheDownloadedVersionLibraryElseTheDefault() throws Exception {
        // Without the debug file the shell logs no "load lib: " line, and lastLoad would return
        // null.
        debugConfig();
        String version = MQUtils.getConfig(activity, "Version");
        File download = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/Download/" + version + ".so");
        File kept = new File(activity.getApplicationInfo().dataDir, version + ".so");

        // No download yet: the default library loads and nothing is copied into the data
        // directory.
        MQUtils.getLibFile(activity, "cocos2dlua");
        assertEquals("load lib: default", lastLoad());
        assertFalse(kept.exists());

        download.getParentFile().mkdirs();
        // The download is named after the configured Version, which is what makes getLibFile pick
        // it up.
        Files.copy(LIB.toPath(), download.toPath());
        MQUtils.getLibFile(activity, "cocos2dlua");
        assertEquals("load lib: " + kept, lastLoad());
        // The copy in dataDir has the same length as the source, so the whole file was copied.
        assertEquals(LIB.length(), kept.length());

        download.delete();
        // Once the download is gone, the shell goes back to the default and also deletes the kept
        // copy.
        MQUtils.getLibFile(activity, "cocos2dlua");
        assertEquals("load lib: default", lastLoad());
        assertFalse(kept.exists());
    }

    @Test
    public void getLibFile2KeepsTheDownloadedGameLibraryOfThisAppVersion() throws Exception {
        debugConfig();
        String writable = Cocos2dxHelper.getCocos2dxWritablePath();
        File download = new File(writable + "/Download/game.so");
        File kept = new File(activity.getApplicationInfo().dataDir, "game.so");
        download.getParentFile().mkdirs();
        Files.copy(LIB.toPath(), download.toPath());

        // With no UserData.txt beside it, the download is deleted rather than loaded.
        MQUtils.getLibFile2(activity, activity.getPackageName());
        assertFalse("a download of another app version is dropped", download.exists());
        assertEquals("load lib: default", lastLoad());

        Files.copy(LIB.toPath(), download.toPath());
        // resourceID 7 in UserData.txt is written to resId.txt next to the kept library, as the
        // next assertions check.
        Files.write(new File(writable, "UserData.txt").toPath(), "{\"resourceID\":\"7\"}".getBytes(StandardCharsets.US_ASCII));
        MQUtils.getLibFile2(activity, activity.getPackageName());
        assertEquals("load lib: " + kept, lastLoad());
        assertEquals("7", new String(Files.readAllBytes(new File(kept.getParent(), "resId.txt").toPath()), StandardCharsets.US_ASCII));

        download.delete();
        // Unlike getLibFile, deleting the download does not drop the kept copy: it still loads.
        MQUtils.getLibFile2(activity, activity.getPackageName());
        assertEquals("load lib: " + kept, lastLoad());
    }

    @Test
    public void postDataAndSdkOrderAnswerWithTheBodyOrEmpty() throws Exception {
        // The loopback server answers "answer <path> <X-Game header>" and 404s unknown paths.
        String url = loopback();
        Map<String, String> header = Collections.singletonMap("X-Game", "g1");
        AtomicReference<String> answer = new AtomicReference<>();
        // The answer "answer /post g1" shows the header reached the server, and posted shows the
        // body went out unchanged.
        MQHttp.getPostData(activity, url + "/post", "{\"a\":1}", header, answer::set);
        until(() -> answer.get() != null);
        assertEquals("answer /post g1", answer.get());
        assertEquals("/post {\"a\":1}", posted.get(0));

        answer.set(null);
        // This overload sends no headers; a 404 is answered with "" rather than null.
        MQHttp.getPostData(activity, url + "/missing", "", answer::set);
        until(() -> answer.get() != null);
        assertEquals("", answer.get());

        answer.set(null);
        // getSdkOrder shows an MQProgressDialog while the request runs.
        IBase.getInstance().getMQUtils().getSdkOrder(activity, url + "/order", "oid=1", header, answer::set);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof MQProgressDialog && loading.isShowing());
        until(() -> answer.get() != null);
        assertEquals("answer /order g1", answer.get());
        // The dismissal happens on the main looper, so the dialog is still showing until idle()
        // runs it.
        idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void xqwHttpReportsStartProgressSuccessOrFailureAndFinish() throws Exception {
        String url = loopback();
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        XqwHttp.WKHttpCallback callback = new XqwHttp.WKHttpCallback() {
            public void onStart() {
                calls.add("start");
            }

            public void onSuccess(byte[] res) {
                calls.add("success " + new String(res, StandardCharsets.UTF_8));
            }

            public void OnFailure(String msg) {
                calls.add("failure " + msg);
            }

            public void onFinish() {
                calls.add("finish");
            }

            public void onProgress(long current, long total) {
                calls.add("progress " + current + "/" + total);
            }
        };
        // post turns the map into a JSON body. The answer "answer /xqw g2" is 14 bytes, hence
        // progress 14/14 before success.
        new XqwHttp().post(url + "/xqw", Collections.singletonMap("Item", "gem60"), Collections.singletonMap("X-Game", "g2"), callback);
        until(() -> calls.contains("finish"));
        assertEquals("[start, progress 14/14, success answer /xqw g2, finish]", calls.toString());
        assertEquals("/xqw {\"Item\":\"gem60\"}", posted.get(0));

        calls.clear();
        // get URL-encodes the map into the query, so the space in "gem 60" becomes '+'. The empty
        // body leaves a trailing space in posted, and the 404 reaches OnFailure as "404".
        new XqwHttp().get(url + "/missing", Collections.singletonMap("Item", "gem 60"), callback);
        until(() -> calls.contains("finish"));
        assertEquals("[start, failure 404, finish]", calls.toString());
        assertEquals("/missing?Item=gem+60 ", posted.get(1));

        calls.clear();
        // With no protocol, the URL is rejected before any start callback. Failure carries the
        // exception's text, and finish still follows.
        new XqwHttp().get("no url", new HashMap<>(), callback);
        until(() -> calls.contains("finish"));
        assertEquals("[failure java.net.MalformedURLException: no protocol: no url, finish]", calls.toString());
    }

    @Test
    public void utilsTakeMapsAsTheyAreAndLiveWithoutMetaDataOrARealMac() {
        MQUtils utils = IBase.getInstance().getMQUtils();
        // A plain Map is serialised key by key into a JSON object of strings.
        assertEquals("{\"a\":\"1\"}", utils.classToJson(new HashMap<>(Map.of("a", "1"))).toString());
        // The device id must not be this constant string.
        assertFalse(utils.getDeviceUUid().equals("020000000000"));
        // With the application's meta-data removed, getConfig returns "" instead of failing.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", MQUtils.getConfig(activity, "GameID"));
    }

    @Test
    public void rechargeJsonKeepsWhatParsedBeforeABadValue() {
        // CurNum "many" is not a number, so parsing stops there. ProductName and OrderID keep
        // their values, while curNum, price and monthCard stay at 0, 0.0 and false.
        RechargeInfo info = RechargeInfo.jsonStringToRecharege("{\"ProductName\":\"60钻石\",\"OrderID\":\"g1\","
                + "\"CurNum\":\"many\",\"Price\":6,\"MothCard\":1}");
        assertEquals("60钻石 g1 0 0.0 false", info.productName + " " + info.orderId + " " + info.curNum + " "
                + info.price + " " + info.monthCard);
        // Price may be fractional, and MothCard 1 reads as monthCard true.
        RechargeInfo card = RechargeInfo.jsonStringToRecharege("{\"Price\":6.5,\"MothCard\":1,\"PlayerVipLevel\":3}");
        assertEquals("6.5 true 3", card.price + " " + card.monthCard + " " + card.vipLevel);
        // Invalid JSON still yields an object, just with every field unset.
        assertNull(RechargeInfo.jsonStringToRecharege("not json").productName);
    }

    @Test
    public void getUidKeepsOneIdAcrossProcesses() throws Exception {
        forgetUid();
        String uid = MQUtils.getUid(activity);
        // 36 characters, the length of a UUID string in its usual hyphenated form.
        assertEquals(36, uid.length());
        assertEquals(uid, MQUtils.getUid(activity));
        forgetUid();
        // The same id after the in-memory cache is cleared, so it was persisted and read back.
        assertEquals(uid, MQUtils.getUid(activity));
    }

    /** A new process: the id cache holds nothing in memory. */
    private static void forgetUid() throws Exception {
        // Both statics must be cleared; with either left set, getUid could answer from memory and
        // the test would prove nothing.
        Field instance = XqwCache.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field shared = XqwCache.class.getDeclaredField("mShared");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** The game's debug switches on the sd card: the shell logs what it does. */
    private static void debugConfig() throws Exception {
        // Debug and LogInfo both set to "1"; the file sits in external storage root as .mqcfg.
        Files.write(new File(Environment.getExternalStorageDirectory(), ".mqcfg").toPath(),
                "{\"Debug\":\"1\",\"LogInfo\":\"1\"}".getBytes(StandardCharsets.US_ASCII));
    }

    /** The library the last load chose, as the shell logs it. */
    private static String lastLoad() {
        // Scans every log under the tag and keeps the last matching message, so the result
        // reflects the most recent load; it is null when none logged.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MQUtils.TAG)) {
            if (item.msg.startsWith("load lib: ")) {
                last = item.msg;
            }
        }
        return last;
    }
}
