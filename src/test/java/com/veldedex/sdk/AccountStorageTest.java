/*
 * Checks the guest account, cloud save upload, conflict sync and Google login flows by calling
 * MainActivity's static entry points as Unity would. Each call is followed by idle so the work it
 * posts on the main looper finishes, and the outcome is read back with lastMessage. Storage calls
 * need a logged-in user with an archive id, so every test that stores runs the login helper first,
 * and the missing-id failures are only checked before it.
 */
package com.veldedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class AccountStorageTest extends PluginTestBase {

    /**
     * Throws if the method's last Unity message is not a JSON object text.
     */
    private static JSONObject message(String method) throws Exception {
        return new JSONObject(lastMessage(method));
    }

    /**
     * Requires the sync result "0" before returning the user info, so a failed login stops the
     * test here and not at a later field check.
     */
    private static JSONObject login() throws Exception {
        MainActivity.Login();
        idle();
        assertEquals("0", lastMessage("OnSyncSuccess"));
        return message("OnUserInfo");
    }

    @Test
    public void loginMakesAGuestThenLogsItInById() throws Exception {
        JSONObject guest = login();
        assertEquals("true", guest.getString("isNew"));
        // The archive id is checked under both key spellings, archive_id and archiveId, which the
        // user info carries side by side.
        assertEquals("0", guest.getString("archive_id"));
        assertEquals("0", guest.getString("archiveId"));
        assertEquals("", guest.getString("old_userid"));
        assertEquals("", guest.getString("old_stype"));
        // A second login in the same test must give back the guest made by the first, not a new
        // one.
        assertEquals(guest.getString("userid"), login().getString("userid"));
    }

    @Test
    public void saveUploadConflictAndCloudChoice() throws Exception {
        // Before login there is no user or archive id, so both the upload and the cloud choice
        // fail with the same "-1" text.
        MainActivity.UploadSaveInfo();
        idle();
        assertEquals("-1:missing userid/archive_id", lastMessage("OnUploadSaveFailed"));
        MainActivity.ChoiceStorage(true);
        idle();
        assertEquals("-1:missing userid/archive_id", lastMessage("OnStorageChoiceFailed"));

        login();
        // Logged in but nothing uploaded yet, so choosing the cloud copy fails because there is no
        // remote storage to take.
        MainActivity.ChoiceStorage(true);
        idle();
        assertEquals("-1:missing remote storage", lastMessage("OnStorageChoiceFailed"));
        MainActivity.SetSaveInfo("s0", "hello");
        assertEquals("hello", MainActivity.GetSaveInfoString("s0"));
        MainActivity.UploadSaveInfo();
        idle();
        assertEquals("", lastMessage("OnUploadSaveSuccess"));

        // Changing s0 after the upload makes the cached and remote saves differ, so the sync
        // reports both copies and ends with result "2" instead of "0".
        MainActivity.SetSaveInfo("s0", "changed");
        MainActivity.SynCompareStorage();
        idle();
        assertEquals("changed", message("OnSyncSuccessCachedStorage").getString("s0"));
        assertEquals("hello", message("OnSyncSuccessRemoteStorage").getString("s0"));
        assertEquals("2", lastMessage("OnSyncSuccess"));
        // Choosing the cloud copy (true) replaces the local "changed" with the uploaded "hello".
        MainActivity.ChoiceStorage(true);
        idle();
        assertEquals("true", lastMessage("OnStorageChosen"));
        assertEquals("hello", MainActivity.GetSaveInfoString("s0"));
    }

    @Test
    public void googleLoginKeepsTheGuestWhoseCloudSaveCanBeQueried() throws Exception {
        String guest = login().getString("userid");
        MainActivity.SetSaveInfo("s0", "guest save");
        MainActivity.UploadSaveInfo();
        idle();

        // Google login keeps the guest's id in old_userid with old_stype "0", and that id and type
        // are what QueryLegacyStorage needs to read the guest's uploaded save.
        MainActivity.LoginWithGooglePlay();
        idle();
        JSONObject google = message("OnUserInfo");
        assertEquals(guest, google.getString("old_userid"));
        assertEquals("0", google.getString("old_stype"));
        assertEquals("", lastMessage("OnLoginSuccess"));

        MainActivity.QueryLegacyStorage(guest, 0);
        idle();
        assertEquals("guest save", message("OnLegacyStorageQuerySuccess").getString("s0"));
        // An empty legacy id is refused with its own message.
        MainActivity.QueryLegacyStorage("", 0);
        idle();
        assertEquals("legacy userid is empty", lastMessage("OnLegacyStorageQueryFailed"));
    }

    @Test
    public void storageCallsAreRefusedWhileAnotherRunsOrTheCloudIsClosed() throws Exception {
        login();
        // Three calls are made before idle runs any of them: the second upload is refused as
        // already in progress and the sync as busy, while the first upload still succeeds once the
        // looper drains.
        MainActivity.UploadSaveInfo();
        MainActivity.UploadSaveInfo();
        MainActivity.SynCompareStorage();
        idle();
        assertEquals("-1:storage operation in progress", lastMessage("OnSyncFailed"));
        assertEquals("-1:storage upload already in progress", lastMessage("OnUploadSaveFailed"));
        assertEquals("", lastMessage("OnUploadSaveSuccess"));

        // With the cloud closed the upload fails with "403". The cloud is opened again before the
        // check, which works because the failure was already sent during idle.
        MainActivity.ActiveOpenCloud(false);
        assertFalse(MainActivity.IsOpenedCloudActive());
        MainActivity.UploadSaveInfo();
        idle();
        MainActivity.ActiveOpenCloud(true);
        assertTrue(MainActivity.IsOpenedCloudActive());
        assertEquals("403:cloud archive is closed", lastMessage("OnUploadSaveFailed"));
    }
}
