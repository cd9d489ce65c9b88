/*
 * Robolectric tests for the report, ringtone, jukebox, app list, traffic and vault screens.
 * makeTree writes four files under external storage: three media files (song.MP3, tune.ogg,
 * clip.mp4) and one text file, so each screen's filter can be checked by the names it lists.
 * Screens are reached from the main grid, so each test also checks which intent its cell starts.
 */
package com.talnevan.net.android.storagereportpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest
{
	File root, song, tune;

	@Before
	public void makeTree() throws Exception
	{
		root = Environment.getExternalStorageDirectory();
		// song.MP3 is still listed as media below, so the filter ignores the case of the
		// extension.
		song = new File(root, "a/b/song.MP3");
		tune = new File(root, "a/tune.ogg");
		FilesTest.write(song, 300);
		FilesTest.write(tune, 200);
		FilesTest.write(new File(root, "c/d/clip.mp4"), 500);
		FilesTest.write(new File(root, "c/notes.txt"), 100);
	}

	@Test
	public void reportsMenuOpensBothReportsAndMediaReportListsOnlyMedia() throws Exception
	{
		Reports reports = Screens.start(Reports.class, Screens.tapCell(Screens.grid(), R.string.storagereport_storagereports));
		Screens.click(reports.getListView(), 0);
		assertEquals(DirectoryReport.class.getName(), shadowOf(reports).getNextStartedActivity().getComponent().getClassName());
		Screens.click(reports.getListView(), 1);
		Intent media = shadowOf(reports).getNextStartedActivity();
		assertEquals("MEDIA", media.getStringExtra("FileType"));
		FileReportByFilter report = Screens.start(FileReportByFilter.class, media);
		Screens.await(() -> report.aa.getCount() == 3);
		String all = report.aa.getItem(0) + report.aa.getItem(1) + report.aa.getItem(2);
		// Rows read as the name, two spaces, then the size, with 300 bytes shown as "300.0B";
		// notes.txt stays out.
		assertTrue(all.contains("song.MP3  300.0B") && all.contains("tune.ogg") && all.contains("clip.mp4"));
		assertFalse(all.contains("notes.txt"));
	}

	@Test
	public void ringtoneCellSetsTheDefaultRingtone() throws Exception
	{
		// The ringtone cell opens FileReportByFilter on the three media files.
		FileReportByFilter report = Screens.start(FileReportByFilter.class, Screens.tapCell(Screens.grid(), R.string.storagereport_changeringtone));
		Screens.await(() -> report.aa.getCount() == 3);
		// found holds the listed files in list order, so its index is the row to tap.
		Screens.click(report.getListView(), report.found.indexOf(tune));
		// The tap stores the file's URI as the default ringtone, sets RESULT_OK and finishes.
		assertEquals(Uri.fromFile(tune), RingtoneManager.getActualDefaultRingtoneUri(report, RingtoneManager.TYPE_RINGTONE));
		assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
		assertTrue(report.isFinishing());
		assertEquals("tune.ogg is now the ringtone", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jukeboxPlaysStopsAndReleases() throws Exception
	{
		// Registers a 60000 ms duration with no preparation delay for the song's path, so the
		// shadow player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<JukeBoxUI> controller = Robolectric.buildActivity(JukeBoxUI.class, Screens.tapCell(Screens.grid(), R.string.storagereport_jukebox)).setup();
		JukeBoxUI jukebox = controller.get();
		// Two rows, song and tune, show that clip.mp4 is not offered.
		Screens.await(() -> jukebox.aa.getCount() == 2);
		Screens.click(jukebox.getListView(), jukebox.found.indexOf(song));
		ShadowMediaPlayer player = shadowOf(jukebox.player);
		assertTrue(jukebox.player.isPlaying());
		// The first child of top stops playback.
		jukebox.top.getChildAt(0).performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
		// Running the lifecycle through destroy must release the player, leaving it in END.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void packageManagerListsAppsByLabelAndOpensDetails()
	{
		for (String name : new String[] {"Zeta", "Alpha"}) {
			PackageInfo info = new PackageInfo();
			// Each package gets its label through nonLocalizedLabel, so the display-name sort has
			// text to compare.
			info.packageName = "org.example." + name.toLowerCase();
			info.applicationInfo = new android.content.pm.ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.nonLocalizedLabel = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		packManager apps = Screens.start(packManager.class, Screens.tapCell(Screens.grid(), R.string.storagereport_packagemanager));
		// Alpha is read from the first row and Zeta from the last.
		assertEquals("Alpha\norg.example.alpha", apps.getListAdapter().getItem(0));
		assertEquals("Zeta\norg.example.zeta", apps.getListAdapter().getItem(apps.getListAdapter().getCount() - 1));
		Screens.click(apps.getListView(), 0);
		Intent details = shadowOf(apps).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:org.example.alpha", details.getDataString());
	}

	@Test
	public void netstatsShowsTrafficAndUnsupported()
	{
		// -1 is TrafficStats.UNSUPPORTED, so both mobile lines read "unsupported".
		ShadowTrafficStats.setMobileRxBytes(-1);
		ShadowTrafficStats.setMobileTxBytes(-1);
		// 3 * 1024 * 1024 bytes shows as 3.0MB, and 1536 shows as 1.5KB.
		ShadowTrafficStats.setTotalRxBytes(3 * 1024 * 1024);
		ShadowTrafficStats.setTotalTxBytes(1536);
		netstats stats = Screens.start(netstats.class, Screens.tapCell(Screens.grid(), R.string.storagereport_netstats));
		TextView text = (TextView) ((android.view.ViewGroup) stats.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Mobile received: unsupported\nMobile sent: unsupported\nTotal received: 3.0MB\nTotal sent: 1.5KB", text.getText().toString());
	}

	@Test
	public void vaultKeepsEntriesEncryptedUnderTheMasterPassword()
	{
		Intent start = Screens.tapCell(Screens.grid(), R.string.storagereport_passvault);
		mainScreen vault = Screens.start(mainScreen.class, start);
		vault.master.setText("open sesame");
		// The two fields differ by one letter, so nothing is stored and key stays null.
		vault.confirm.setText("open sesam");
		vault.onClick(null);
		assertEquals("The passwords do not match!", ShadowToast.getTextOfLatestToast());
		assertNull(vault.key);
		vault.confirm.setText("open sesame");
		// Matching fields create the vault, and the button then adds entries.
		vault.onClick(null);
		addEntry(vault, "mail", "alice", "s3cret");
		addEntry(vault, "bank", "bob", "hunter2");
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("VAULT", Context.MODE_PRIVATE).getAll().toString();
		// The stored preferences hold only Base64 text, so neither the master password nor any
		// entry text appears in them.
		assertFalse(stored.contains("open sesame") || stored.contains("alice") || stored.contains("s3cret") || stored.contains("bank"));

		// A second screen finds CHECK stored, so it has no confirm field.
		mainScreen again = Screens.start(mainScreen.class, start);
		assertNull(again.confirm);
		again.master.setText("open sesam");
		again.onClick(null);
		assertEquals("Wrong master password!", ShadowToast.getTextOfLatestToast());
		// A wrong password loads nothing.
		assertEquals(0, again.aa.getCount());
		again.master.setText("open sesame");
		again.onClick(null);
		assertEquals(2, again.aa.getCount());
		// The row is found by its title because the stored set has no fixed order.
		Screens.click(again.getListView(), again.aa.getPosition("bank"));
		assertEquals("User: bob\nPassword: hunter2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private void addEntry(mainScreen vault, String title, String user, String password)
	{
		// With key set, onClick opens the new-entry dialog instead of unlocking.
		vault.onClick(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's fields are title, user and password, in that order.
		LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
		((EditText) fields.getChildAt(0)).setText(title);
		((EditText) fields.getChildAt(1)).setText(user);
		((EditText) fields.getChildAt(2)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling drains the main looper before the next step.
		Screens.idle();
	}
}
