/*
 * Checks under Robolectric the more-apps lists that MoreAppsData saves to the game's preferences,
 * built from two JSON files in a temporary bucket folder named by firebase.storage.dir. fillBucket
 * writes a developer list, which names this app and five others in one order, and an all-apps file
 * with each app's fields in another order. Each test starts an activity, runs the looper until an
 * expected preference key appears, and reads saved JSON arrays back through saved. The allApps map
 * is shared across a test, so a test can change one app and rewrite the all-apps file. Analytics
 * events are counted from log lines under the tag FirebaseAnalytics.
 */
package com.qualalia.KidsEducationalMazes;

import static com.qualalia.KidsEducationalMazes.RunApp.idleUntil;
import static com.qualalia.KidsEducationalMazes.RunApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsDataTest {
    /**
     * This app's bundle: first in the developer list and the key under which that list sits.
     */
    private static final String OWN = "com.qualalia.KidsEducationalMazes";
    /**
     * The failure test deletes or truncates this file to make the list unobtainable.
     */
    private static final String DEVELOPER_FILE = "itn_nutbolt_android_more_apps.json";

    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();
    /**
     * Insertion order is kept, so the all-apps file lists OWN, coloring, puzzles, alphabet,
     * collage, chess, unlike the developer order of OWN, puzzles, coloring, alphabet, collage,
     * chess.
     */
    private final Map<String, JSONObject> allApps = new LinkedHashMap<>();

    /** The developer list, in this order, and an all-apps file that lists the same apps in another. */
    @Before
    public void fillBucket() throws Exception {
        // Set before each test so every later lookup resolves against this test's own folder.
        System.setProperty("firebase.storage.dir", bucket.getRoot().getPath());
        JSONArray bundles = new JSONArray();
        for (String bundle : new String[] {OWN, "app.puzzles", "app.coloring", "app.alphabet", "app.collage", "app.chess"}) {
            bundles.put(new JSONObject().put("bundle_name", bundle));
        }
        // Shape read back: {"MoreAppsNutbolt": [{OWN: [{"bundle_name": ...}, ...]}]}.
        write(DEVELOPER_FILE, new JSONObject().put("MoreAppsNutbolt", new JSONArray().put(new JSONObject().put(OWN, bundles))).toString());
        // OWN's Age 6 and ColorCode are the values the kids list is filtered by and the colour
        // saved for it.
        app(OWN, "YES", "6").put("ColorCode", "#1B5E20");
        app("app.coloring", "YES", "4");
        app("app.puzzles", "YES", "6");
        // A blank Link counts as no link, so app.alphabet is expected in neither list.
        app("app.alphabet", "YES", "3").put("Link", " ");
        // IsCoppa NO keeps app.collage out of the kids list only.
        app("app.collage", "NO", "4");
        // Age 10 is above OWN's 6, so app.chess is dropped from the kids list but kept in the
        // other.
        app("app.chess", "YES", "10");
        write("itn_android_all_apps.json", new JSONObject().put("AllApps", new JSONArray(allApps.values())).toString());
        // Only app.coloring has an icon object; app.puzzles has none, so its icon link is expected
        // from the fixed host.
        write("icons/app.coloring.png", "png");
    }

    @Test
    public void startSavesTheKidsListAndOwnColour() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        idleUntilIconLinksSaved();

        // not Coppa, older than this app's Age 6, no Link, or installed: left out
        assertEquals(List.of("app.puzzles", "app.coloring"), saved("moreapps_bundle"));
        assertEquals("#1B5E20", prefs().getString("moreapps_colorCode", null));

        // an own ColorCode that is no colour leaves the lists as they were
        allApps.get(OWN).put("ColorCode", "");
        write("itn_android_all_apps.json", new JSONObject().put("AllApps", new JSONArray(allApps.values())).toString());
        Robolectric.buildActivity(AppActivity.class).setup();
        idleUntilIconLinksSaved();
        assertEquals(List.of("app.puzzles", "app.coloring"), saved("moreapps_bundle"));
    }

    @Test
    public void otherBuildsKeepEveryLinkedAppNotInstalledInTheDeveloperListsOrder() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "app.coloring";
        // A plain Cocos2dxActivity is used so that AppActivity's onCreate does not start a
        // kids-mode run first.
        Activity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // Installing app.coloring is what drops it here, since its Coppa flag and Age would
        // otherwise pass.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        MoreAppsData data = new MoreAppsData();
        // Set before showMoreAppDialog, so this run uses the non-kids rules: no Coppa or Age
        // filter.
        data.iskids = false;
        data.showMoreAppDialog(activity);
        idleUntilIconLinksSaved();

        // Everything but OWN, installed app.coloring and blank-linked app.alphabet, in developer
        // order.
        List<String> kept = List.of("app.puzzles", "app.collage", "app.chess");
        // Each pair is a saved preference key and the all-apps field its array should mirror, one
        // entry per kept app.
        String[][] keys = {{"moreapps_bundle", "AppBundleID"}, {"moreapp_name", "AppName"}, {"moreapp_icon", "Icon"},
                {"moreapp_link", "Link"}, {"moreapp_isCoppa", "IsCoppa"}, {"moreapp_account", "Account"},
                {"moreapps_age", "Age"}, {"moreapps_utmlink", "UTM_Link"}};
        for (String[] key : keys) {
            List<String> expected = new ArrayList<>();
            for (String bundle : kept) {
                expected.add(allApps.get(bundle).getString(key[1]));
            }
            // The preference key is the failure message, so a mismatch names the list that
            // differs.
            assertEquals(key[0], expected, saved(key[0]));
        }
    }

    @Test
    public void iconLinksComeFromStorageElseTheFixedHost() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        idleUntilIconLinksSaved();

        List<String> links = saved("moreapp_iconlink");
        assertEquals(2, links.size());
        // app.puzzles has no object in the bucket, so its link is built on the fixed host.
        assertEquals("https://www.moreapps.example/icons/app.puzzles.png", links.get(0));
        // The loopback server takes any free port, so only the host and path are checked.
        assertTrue(links.get(1), links.get(1).matches("http://127\\.0\\.0\\.1:\\d+/icons/app\\.coloring\\.png"));
    }

    @Test
    public void aListThatCannotBeHadLogsTheRedirectAndLeavesNoOldList() throws Exception {
        // A stale list is planted first, so the test can show that a failed fetch removes it.
        prefs().edit().putString("moreapp_name", "[\"Old\"]").apply();
        new File(bucket.getRoot(), DEVELOPER_FILE).delete();
        Robolectric.buildActivity(AppActivity.class).setup();
        // A missing developer file fails its download-URL lookup; exactly one redirect event is
        // expected for it.
        idleUntil(() -> redirects() > 0);
        assertEquals(1, redirects());
        assertFalse(prefs().contains("moreapp_name"));

        // Clears the first run's events so the count for the truncated file starts at zero.
        ShadowLog.clear();
        // Truncated JSON, so the file is found but cannot be parsed.
        write(DEVELOPER_FILE, "{\"MoreAppsNutbolt\": [");
        Robolectric.buildActivity(AppActivity.class).setup();
        idleUntil(() -> redirects() > 0);
        assertEquals(1, redirects());
    }

    private JSONObject app(String bundle, String coppa, String age) throws Exception {
        JSONObject app = new JSONObject().put("AppBundleID", bundle).put("AppName", bundle + " name")
                .put("Icon", "icons/" + bundle + ".png").put("Link", "https://play.example/" + bundle)
                .put("IsCoppa", coppa).put("Account", "Nutbolt").put("Age", age).put("UTM_Link", "&utm=" + bundle);
        allApps.put(bundle, app);
        return app;
    }

    private void write(String path, String text) throws IOException {
        File file = new File(bucket.getRoot(), path);
        // Makes folders such as icons/ that a nested path needs.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static void idleUntilIconLinksSaved() throws InterruptedException {
        idleUntil(() -> prefs().contains("moreapp_iconlink"));
    }

    private static List<String> saved(String key) throws Exception {
        // A key never saved reads as "[]", an empty list.
        JSONArray array = new JSONArray(prefs().getString(key, "[]"));
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static long redirects() {
        // Events are logged as their name then their params, so a prefix match counts each
        // redirect once.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.startsWith("more_appsAnalytics_redirect")).count();
    }
}
