/*
 * Covers two SDK paths against the SdkServerStub. The first sends role info through getRoleInfo,
 * either directly or from GetInfoActivity. The second is the update check that showLogin runs,
 * with its offer dialog, the download, and either an install or a fallback to opening the URL.
 * login() seeds a member and a stored account so that showLogin signs in without UI, and the role
 * tests read the server's roles list to see what was posted. The update tests first set a newer
 * version on the server, then accept the dialog and read the next started Intent.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.db.dao.AccountStore;
import com.game.sdk.domain.RoleInfo;
import com.game.sdk.domain.RolecallBack;
import com.game.sdk.domain.onRoleListener;
import com.game.sdk.ui.dialog.ShowDownApkDialog;
import com.game.sdk.ui.dialog.ShowDowningDialog;
import com.game.sdk.ui.mainUI.GetInfoActivity;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.task.DownloadManager;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.Messages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.SdkServerStub;

/** Role info and the update. */
public class RoleAndUpdateTest extends SdkTestBase {
    /**
     * Each callback appends to one of these lists, so the tests wait on the list sizes and then
     * read the RolecallBack that was received.
     */
    private final List<RolecallBack> successes = new ArrayList<RolecallBack>();
    private final List<RolecallBack> errors = new ArrayList<RolecallBack>();
    private final onRoleListener roleListener = new onRoleListener() {
        @Override
        public void onSuccess(RolecallBack data) {
            successes.add(data);
        }

        @Override
        public void onError(RolecallBack data) {
            errors.add(data);
        }
    };

    /**
     * Seeds member role01 with a game user under game 2001 and saves the same credentials in
     * AccountStore, so showLogin logs straight in to that game user. It returns the manager for
     * the role calls.
     */
    private YXFSDKManager login() throws Exception {
        SdkServerStub.GameUser role = server.addGameUser(server.addMember("role01", "secret1", "", ""), "2001", "r_role");
        AccountStore.getInstance(app).saveAccount("", "", "", "", "", "role01", "secret1", role.gameUsername, role.gameUserid);
        YXFSDKManager manager = startSdk();
        manager.showLogin(game, false, listener);
        assertLoggedIn("role01", role);
        return manager;
    }

    /**
     * Fills every field. An empty roleId is enough for the SdkServerStub's addRoleInfo to refuse
     * with its incomplete-info message.
     */
    private static RoleInfo role(String roleId) {
        RoleInfo info = new RoleInfo();
        info.setRoleID(roleId);
        info.setRoleName("勇士");
        info.setRoleLevel("30");
        info.setRoleVIP("2");
        info.setServerID("s1");
        info.setServerName("一区");
        return info;
    }

    @Test
    public void roleInfoIsSentAndTheAnswerReachesTheListener() throws Exception {
        YXFSDKManager manager = login();
        // The 7 travels as trackingId, as the server's recorded body shows below.
        manager.getRoleInfo(game, role("9001"), 7, roleListener);
        waitFor("role answer", () -> successes.size() == 1);
        assertEquals(0, successes.get(0).code);
        // The posted body also carries the logged-in member's id as userid; the SdkServerStub
        // refuses a role whose userid matches no member.
        assertEquals(server.member("role01").id, server.roles.get(0).getString("userid"));
        assertEquals(7, server.roles.get(0).getInt("trackingId"));
        assertEquals("9001", server.roles.get(0).getString("roleid"));
        assertEquals("2001", server.roles.get(0).getString("gameid"));

        manager.getRoleInfo(game, role(""), 7, roleListener);
        waitFor("role refused", () -> errors.size() == 1);
        assertEquals("角色信息不完整", errors.get(0).msg);

        // debug builds keep quiet on refusals only
        DebugConfig.isDebug = true;
        manager.getRoleInfo(game, role("9003"), 7, roleListener);
        waitFor("role answer in debug", () -> successes.size() == 2);

        // With the server stopped, the call only toasts a network error. Neither listener list
        // grows, so the counts stay at 2 and 1.
        server.stop();
        manager.getRoleInfo(game, role("9002"), 7, roleListener);
        waitForToast(Messages.NETWORK_ERROR);
        assertEquals(2, successes.size());
        assertEquals(1, errors.size());
    }

    @Test
    public void getInfoScreenSendsTheTypedRoleAndShowsTheResult() throws Exception {
        login();
        // setup drives the screen through its lifecycle until it is resumed and visible, so its
        // views and click handlers exist before typing.
        GetInfoActivity screen = Robolectric.buildActivity(GetInfoActivity.class, new Intent(game, GetInfoActivity.class)).setup().get();
        ((EditText) view(screen, "role_name")).setText("法师");
        ((EditText) view(screen, "level")).setText("12");
        ((EditText) view(screen, "service_id")).setText("s9");
        ((EditText) view(screen, "service_name")).setText("九区");
        ((EditText) view(screen, "vip")).setText("1");
        ((EditText) view(screen, "roleid")).setText("r-33");
        // The "three" button sends the typed role with trackingId 3 and writes the parameters,
        // then the result, into the info text.
        view(screen, "three").performClick();
        TextView info = view(screen, "info");
        waitFor("result shown", () -> info.getText().toString().contains("返回结果"));
        assertTrue(info.getText().toString().startsWith("传递参数 = \nRoleInfo{角色名字='法师"));
        assertTrue(info.getText().toString().contains("提交用户角色信息"));
        assertTrue(info.getText().toString().contains("code = 0"));
        assertEquals(3, server.roles.get(0).getInt("trackingId"));
        assertEquals("r-33", server.roles.get(0).getString("roleid"));
    }

    /**
     * Version 42 is one above the 41 that noNewerVersionOpensTheLoginAsBefore treats as not newer,
     * so showLogin brings up ShowDownApkDialog. As the tests below show, method "0" downloads
     * in-app and "1" opens the URL.
     */
    private Dialog updateDialog(String path, String method) {
        server.setLatestVersion(42, path, method);
        startSdk().showLogin(game, false, listener);
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof ShowDownApkDialog);
        return ShadowDialog.getLatestDialog();
    }

    private void accept(Dialog dialog) {
        dialog.findViewById(app.getResources().getIdentifier("btn_yes", "id", app.getPackageName())).performClick();
    }

    /**
     * The install Intent reaches the downloaded file through the com.game.sdk.sdkinsapk content
     * authority. Its 200 KiB length equals the size of the SdkServerStub's apk array, and
     * DownloadManager.downloading must be cleared once the download is done.
     */
    private void assertInstallStarted() {
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.game.sdk.sdkinsapk", install.getData().getAuthority());
        assertEquals(200 * 1024, new File(install.getData().getPath()).length());
        assertFalse(DownloadManager.downloading);
    }

    @Test
    public void updateDownloadsWithProgressThenInstalls() {
        Dialog dialog = updateDialog("/files/game.apk", "0");
        accept(dialog);
        // Accepting closes the offer dialog before the progress dialog appears, and the progress
        // dialog is closed too once the install starts.
        assertFalse(dialog.isShowing());
        waitFor("progress dialog", () -> ShadowDialog.getLatestDialog() instanceof ShowDowningDialog);
        assertInstallStarted();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRedirectedDownloadIsRetriedAtItsLocation() {
        // The SdkServerStub answers /files/redirect with a 302 to /files/game.apk. The 200 KiB
        // check in assertInstallStarted shows the download followed it.
        accept(updateDialog("/files/redirect", "0"));
        assertInstallStarted();
    }

    @Test
    public void aFailedDownloadOpensTheUrl() {
        // A 404 from the SdkServerStub ends the download. The URL is opened instead, and the
        // status code goes into the toast.
        accept(updateDialog("/files/missing.apk", "0"));
        Intent open = nextStarted();
        assertEquals(server.url() + "/files/missing.apk", open.getDataString());
        assertEquals("下载失败：404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherMethodOrNoStoragePermissionOpensTheUrl() {
        // Method "1" skips the in-app download and opens the URL directly.
        accept(updateDialog("/files/game.apk", "1"));
        assertEquals(server.url() + "/files/game.apk", nextStarted().getDataString());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Signs out before the second round, which starts the SDK and shows the login again.
        YXFSDKManager.getInstance(game).LoginOut(false);
        // Without storage permission, method "0" also falls back to opening the URL.
        accept(updateDialog("/files/game.apk", "0"));
        assertEquals(server.url() + "/files/game.apk", nextStarted().getDataString());
    }

    @Test
    public void downloadReportsRisingProgressUpToAHundred() throws Exception {
        // The anonymous listener needs effectively final locals, hence the one-element array.
        // saved[0] takes the path on success or the message on failure, so the equality check
        // below also catches a failure.
        final List<Integer> progress = new ArrayList<Integer>();
        final String[] saved = new String[1];
        String path = app.getFilesDir() + "/update/game.apk";
        DownloadManager.startDownload(new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onSuccess(String filePath) {
                saved[0] = filePath;
            }

            @Override
            public void onFailure(String message) {
                saved[0] = message;
            }
        }, server.url() + "/files/game.apk", app, path);
        waitFor("download", () -> saved[0] != null);
        assertEquals(path, saved[0]);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Each report must be strictly above the previous one, so a repeated percentage fails the
        // test.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
    }

    @Test
    public void noNewerVersionOpensTheLoginAsBefore() {
        // 41 is not newer than the running version, so no update dialog appears and the phone
        // login opens as usual.
        server.setLatestVersion(41, "/files/game.apk", "0");
        startSdk().showLogin(game, false, listener);
        open(LoginPhoneActivity.class);
    }
}
