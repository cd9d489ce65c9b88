package com.talnevan.net.android.storagereportpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TransfersTest
{
	/**
	 * Emulated external storage: MultiSelection lists its files for upload, and FTP downloads land
	 * here.
	 */
	File root;
	FakeFtpServer server = new FakeFtpServer();
	/**
	 * The file system the server serves, read back after upload to check what arrived.
	 */
	UnixFakeFileSystem remote = new UnixFakeFileSystem();

	@Before
	public void setUp() throws Exception
	{
		root = Environment.getExternalStorageDirectory();
		// The two sizes differ, so the upload check can tell b.txt by its 900 bytes on the server.
		FilesTest.write(new File(root, "a.txt"), 700);
		FilesTest.write(new File(root, "b.txt"), 900);
		remote.add(new FileEntry("/home/one.txt", "first file"));
		remote.add(new FileEntry("/home/two.txt", "second"));
		server.setFileSystem(remote);
		// Home is /home, so after login the listing holds exactly one.txt and two.txt, a count of
		// 2.
		server.addUserAccount(new UserAccount("joe", "pw", "/home"));
		// Port 0 lets the server take a free port, which getServerControlPort gives only after
		// start.
		server.setServerControlPort(0);
		server.start();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/**
	 * Host and user must already be set; waits for a toast starting with message, and the null
	 * check covers the time before any toast is shown.
	 */
	private void connect(FTPManager ftp, int port, String password, final String message) throws Exception
	{
		ftp.port.setText(String.valueOf(port));
		ftp.pass.setText(password);
		ftp.connect.performClick();
		Screens.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(message));
	}

	@Test
	public void ftpListsDownloadsUploadsAndKeepsItsLists() throws Exception
	{
		MainGrid main = Screens.grid();
		FTPManager ftp = Screens.start(FTPManager.class, Screens.tapCell(main, R.string.storagereport_ftpmanager));
		ftp.host.setText("127.0.0.1");
		ftp.user.setText("joe");
		// A socket opened on a free port and closed again leaves a port with nothing listening, so
		// connecting there must end in "FTP error".
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		connect(ftp, closed.getLocalPort(), "pw", "FTP error");
		connect(ftp, server.getServerControlPort(), "wrong", "Login failed");
		connect(ftp, server.getServerControlPort(), "pw", "Connected to 127.0.0.1");
		assertEquals(2, ftp.aa.getCount());

		Screens.click(ftp.getListView(), ftp.aa.getPosition("one.txt"));
		Screens.await(() -> "Downloaded one.txt".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("first file", new String(Files.readAllBytes(new File(root, "one.txt").toPath())));

		// Robolectric does not run the activity round trip, so the test starts MultiSelection from
		// the recorded intent and feeds its result back by hand.
		ftp.upload.performClick();
		Intent choose = shadowOf(ftp).getNextStartedActivity();
		MultiSelection select = Screens.start(MultiSelection.class, choose);
		Screens.await(() -> FilesTest.names(select).contains("b.txt") && FilesTest.names(select).contains("a.txt"));
		select.listView.setItemChecked(FilesTest.names(select).indexOf("a.txt"), true);
		select.listView.setItemChecked(FilesTest.names(select).indexOf("b.txt"), true);
		select.close.performClick();
		shadowOf(ftp).receiveResult(choose, shadowOf(select).getResultCode(), null);
		// Uploading a.txt and b.txt grows the remote listing from 2 to 4.
		Screens.await(() -> ftp.aa.getCount() == 4);
		assertEquals(900, remote.getEntry("/home/b.txt").getSize());

		// The lists are kept one name per line: the download list has one.txt and the upload list
		// two lines, and the password is never stored.
		SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("FTPCONFIG", Context.MODE_PRIVATE);
		assertEquals("one.txt", config.getString("FTPDOWNLOADLIST", null));
		assertEquals(2, config.getString("FTPUPLOADLIST", "").split("\n").length);
		assertFalse(config.contains("FTPPASS"));
		// A full MainGrid lifecycle clears both transfer lists, but the next line shows the user
		// name survives.
		Robolectric.buildActivity(MainGrid.class).setup().destroy();
		assertFalse(config.contains("FTPUPLOADLIST") || config.contains("FTPDOWNLOADLIST"));
		assertEquals("joe", Screens.start(FTPManager.class, new Intent()).user.getText().toString());
	}

	@Test
	public void dropboxFilesChosenFromTheExplorerMenuAreDownloaded() throws Exception
	{
		File box = Files.createTempDirectory("dropbox").toFile();
		// The Dropbox stub reads this property on each request, so it must be set before any
		// download.
		System.setProperty("dropbox.folder", box.getPath());
		FilesTest.write(new File(box, "x.txt"), 5000);
		FilesTest.write(new File(box, "y.bin"), 10000);
		FilesTest.write(new File(box, "z.txt"), 100);

		// Both picked files arrive: "2 of 2", with y.bin compared byte for byte and x.txt by its
		// 5000 bytes.
		download(root, null, "x.txt", "y.bin");
		assertEquals("Downloaded 2 of 2. Downloaded file list:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertArrayEquals(Files.readAllBytes(new File(box, "y.bin").toPath()), Files.readAllBytes(new File(root, "y.bin").toPath()));
		assertEquals(5000, new File(root, "x.txt").length());

		File gone = new File(root, "gone");
		gone.mkdir();
		// The helper deletes the target folder after the list is shown, so z.txt cannot be
		// written: "0 of 1" and an error toast.
		download(gone, gone, "z.txt");
		assertEquals("Downloaded 0 of 1. Downloaded file list:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error downloading file:"));

		// A directory named z.txt blocks that file, and x.txt is removed from the Dropbox folder
		// before the download, so the stub answers 404; only y.bin succeeds, giving "1 of 3".
		new File(root, "z.txt").mkdir();
		download(root, new File(box, "x.txt"), "x.txt", "y.bin", "z.txt");
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Downloaded 1 of 3. Downloaded file list:", shadowOf(report).getTitle().toString());
		assertEquals("/y.bin", report.getListView().getItemAtPosition(0));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error downloading file:"));
	}

	/** Opens the Dropbox list from the explorer's menu, removes a file from the folder, checks the named files, and waits for the report. */
	private void download(File folder, File removed, String... names) throws Exception
	{
		FileExplorer explorer = Screens.start(FileExplorer.class, new Intent().putExtra("ObjName", folder.getPath()));
		// Clears old dialogs so the await below sees only the one this menu opens.
		ShadowAlertDialog.reset();
		shadowOf(explorer).clickMenuItem(FileExplorer.MENU_DROPBOX);
		Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = choose.getListView();
		// The list always shows all three files, since any deletion comes only after it is read.
		assertEquals(3, list.getCount());
		if (removed != null)
			removed.delete();
		for (String name : names)
			for (int i = 0; i < list.getCount(); i++)
				if (name.equals(list.getItemAtPosition(i)))
					list.performItemClick(list.getChildAt(i), i, i);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// A progress dialog must be shown while the files download.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		// The report is the first later dialog that is neither the chooser nor a progress dialog.
		Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != choose && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}
}
