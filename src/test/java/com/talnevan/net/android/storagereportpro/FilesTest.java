/*
 * Robolectric tests for the file screens, run against a small tree under external storage that
 * makeTree rebuilds before each test. They drive activities the way the app joins them: tap a row,
 * catch the started intent, run ObjectAction through act, and feed its answer back with
 * receiveResult. Screens.await polls until background listing reaches the list before any check.
 */
package com.talnevan.net.android.storagereportpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FilesTest
{
	File root, docs, music;

	@Before
	public void makeTree() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		docs = new File(root, "docs");
		music = new File(root, "music");
		// The sizes give known totals: docs holds 100 + 2000 + 3000 = 5100 bytes and the whole
		// tree 9100.
		write(new File(docs, "a.txt"), 100);
		write(new File(docs, "b.txt"), 2000);
		write(new File(docs, "sub/Report2024.TXT"), 3000);
		write(new File(music, "song.mp3"), 4000);
	}

	static void write(File file, int size) throws Exception
	{
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// write(int) keeps the low 8 bits, so the content is bytes 0..255 repeating and the length
		// is exactly size.
		for (int i = 0; i < size; i++)
			out.write(i);
		out.close();
	}

	static ArrayList<String> names(MultiSelection screen)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (DirObj dirobj : screen.objList)
			names.add(dirobj.name);
		return names;
	}

	static void tap(final MultiSelection screen, final String name) throws Exception
	{
		// The list fills in the background, so the row is awaited first and then clicked at its
		// current index.
		Screens.await(() -> names(screen).contains(name));
		Screens.click(screen.getListView(), names(screen).indexOf(name));
	}

	/** Runs an action in ObjectAction (with the new name for rename) and returns its answer. */
	static Intent act(Intent start, String action, String newName)
	{
		// After the reset, getLatestAlertDialog returns null unless this action opened a dialog,
		// so actions without one go straight to the result.
		ShadowAlertDialog.reset();
		ObjectAction screen = Screens.start(ObjectAction.class, start);
		Screens.click(screen.getListView(), screen.actions.indexOf(action));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (newName != null)
			((EditText) shadowOf(dialog).getView()).setText(newName);
		if (dialog != null)
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// Every action here must end with RESULT_OK; the returned intent carries its flags as
		// "true" or "false" strings.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent();
	}

	@Test
	public void explorerBrowsesRenamesAndDeletes() throws Exception
	{
		FileExplorer explorer = Robolectric.buildActivity(FileExplorerRoot.class, Screens.tapCell(Screens.grid(), R.string.storagereport_fileexplorer)).setup().get();
		tap(explorer, "docs/");
		tap(explorer, "..");
		Screens.await(() -> names(explorer).contains("music/"));
		// At the storage root there is no ".." entry; inside a folder it is listed first, and
		// folders show with a trailing "/".
		assertFalse(names(explorer).contains(".."));
		tap(explorer, "docs/");
		Screens.await(() -> names(explorer).contains("b.txt"));
		assertEquals("..", explorer.objList.get(0).name);

		tap(explorer, "a.txt");
		Intent action = shadowOf(explorer).getNextStartedActivity();
		assertEquals(new File(docs, "a.txt").getPath(), action.getStringExtra("ObjName"));
		Intent answer = act(action, ObjectAction.RENAME, "c.txt");
		assertEquals("true", answer.getStringExtra("RENAME"));
		assertEquals("false", answer.getStringExtra("EXPLORE"));
		// receiveResult delivers the answer as if ObjectAction had returned it to the explorer.
		shadowOf(explorer).receiveResult(action, Activity.RESULT_OK, answer);
		Screens.await(() -> names(explorer).contains("c.txt") && !names(explorer).contains("a.txt"));
		assertTrue(new File(docs, "c.txt").exists());

		tap(explorer, "b.txt");
		action = shadowOf(explorer).getNextStartedActivity();
		answer = act(action, ObjectAction.DELETE, null);
		assertEquals("true", answer.getStringExtra("DELETE"));
		shadowOf(explorer).receiveResult(action, Activity.RESULT_OK, answer);
		Screens.await(() -> !names(explorer).contains("b.txt"));
		assertFalse(new File(docs, "b.txt").exists());
	}

	@Test
	public void objectActionAnswersExploreAndDeletesFoldersWithContents()
	{
		Intent start = new Intent().putExtra("ObjName", docs.getPath()).putExtra("POSITION", 3);
		Intent answer = act(start, ObjectAction.EXPLORE, null);
		// POSITION comes back unchanged, so the caller can tell which row the answer concerns.
		assertEquals(3, answer.getIntExtra("POSITION", -1));
		assertEquals(docs.getPath(), answer.getStringExtra("DIR2EXPLORE"));
		// docs still holds files and sub, so this delete removes a folder together with its
		// contents.
		assertEquals("true", act(start, ObjectAction.DELETE, null).getStringExtra("DELETE"));
		assertFalse(docs.exists());

		ObjectAction back = Robolectric.buildActivity(ObjectAction.class, start).setup().get();
		// Leaving with back gives RESULT_CANCELED.
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

	@Test
	public void folderReportSortsBySizeAndFollowsActions() throws Exception
	{
		// 262144 total and 131072 free blocks give the asserted 1.0GB and 0.5GB, which implies
		// 4096-byte blocks.
		ShadowStatFs.registerStats(root, 262144, 131072, 131072);
		DirectoryReport report = Robolectric.buildActivity(DirectoryReport.class).setup().get();
		assertEquals("SD CARD Storage: Total =1.0GB Free =0.5GB", report.spaceView.getText().toString());
		Screens.await(() -> report.dirList.size() == 4);
		// Folders come largest first: root 9100 bytes, docs 5100, music 4000, docs/sub 3000.
		String[] order = {root.getPath(), docs.getPath(), music.getPath(), new File(docs, "sub").getPath()};
		String[] names = new String[4];
		for (int i = 0; i < 4; i++)
			names[i] = report.dirList.get(i).name;
		assertArrayEquals(order, names);
		ListView list = report.getListView();
		// 9100 / 1024 = 8.886 shows as 8.89KB; docs is 5100 / 1024 = 4.98KB.
		assertEquals("8.89KB", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.dirsizev2)).getText());
		assertEquals("4.98KB", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.dirsizev2)).getText());

		Screens.click(list, 1);
		Intent action = shadowOf(report).getNextStartedActivity();
		shadowOf(report).receiveResult(action, Activity.RESULT_OK, act(action, ObjectAction.RENAME, "papers"));
		// A rename updates the row in place, so docs is now papers at position 1.
		assertEquals(new File(root, "papers").getPath(), report.dirList.get(1).name);

		Screens.click(list, 2);
		action = shadowOf(report).getNextStartedActivity();
		shadowOf(report).receiveResult(action, Activity.RESULT_OK, act(action, ObjectAction.DELETE, null));
		// Deleting music at position 2 drops its row and leaves three, with papers still at
		// position 1 for the explore step.
		assertEquals(3, report.dirList.size());
		assertFalse(music.exists());

		Screens.click(list, 1);
		action = shadowOf(report).getNextStartedActivity();
		shadowOf(report).receiveResult(action, Activity.RESULT_OK, act(action, ObjectAction.EXPLORE, null));
		Intent explore = shadowOf(report).getNextStartedActivity();
		assertEquals(FileExplorer.class.getName(), explore.getComponent().getClassName());
		assertEquals(new File(root, "papers").getPath(), explore.getStringExtra("ObjName"));
	}

	@Test
	public void copiedEntriesArePastedWithTheirContents() throws Exception
	{
		FileExplorer explorer = Screens.start(FileExplorer.class, new Intent().putExtra("ObjName", docs.getPath()));
		// Copy opens MultiSelection on the folder's three entries: a.txt, b.txt and sub.
		shadowOf(explorer).clickMenuItem(FileExplorer.MENU_COPY);
		Intent copy = shadowOf(explorer).getNextStartedActivity();
		MultiSelection select = Screens.start(MultiSelection.class, copy);
		Screens.await(() -> select.objList.size() == 3);
		select.close.performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
		// Closing with nothing checked cancels and stores nothing under COPYALLOBJSTR.
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("COPYPASTE", Context.MODE_PRIVATE).getString("COPYALLOBJSTR", null));

		MultiSelection again = Screens.start(MultiSelection.class, copy);
		Screens.await(() -> again.objList.size() == 3);
		for (int i = 0; i < 3; i++)
			again.listView.setItemChecked(i, true);
		again.close.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());

		FileExplorer target = Screens.start(FileExplorer.class, new Intent().putExtra("ObjName", music.getPath()));
		shadowOf(target).clickMenuItem(FileExplorer.MENU_PASTE);
		// Paste copies recursively, so sub arrives with its file, byte for byte.
		Screens.await(() -> names(target).contains("sub/") && names(target).contains("a.txt") && names(target).contains("b.txt"));
		assertArrayEquals(Files.readAllBytes(new File(docs, "sub/Report2024.TXT").toPath()), Files.readAllBytes(new File(music, "sub/Report2024.TXT").toPath()));
		assertEquals(2000, new File(music, "b.txt").length());
	}

	@Test
	public void searchFindsNamesInAnyCaseAndRefusesEmptyText() throws Exception
	{
		Search search = Screens.start(Search.class, Screens.tapCell(Screens.grid(), R.string.storagereport_search));
		// onClick ignores its view, so null is passed.
		search.onClick(null);
		assertEquals("Enter a name to search for!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, search.aa.getCount());
		search.text.setText("rEpOrT");
		search.onClick(null);
		// Only the one file in docs/sub has "report" in its name, and in another case.
		Screens.await(() -> search.aa.getCount() == 1);
		Screens.click(search.getListView(), 0);
		// The match is a file, so its parent folder is the one opened.
		assertEquals(new File(docs, "sub").getPath(), shadowOf(search).getNextStartedActivity().getStringExtra("ObjName"));
	}

	@Test
	public void bookmarkedFolderOpensAndLongPressRemovesIt()
	{
		// The bookmark is saved through ObjectAction and read back by BookmarkFolders.
		act(new Intent().putExtra("ObjName", music.getPath()), ObjectAction.BOOKMARK, null);
		BookmarkFolders bookmarks = Screens.start(BookmarkFolders.class, Screens.tapCell(Screens.grid(), R.string.storagereport_bookmanager));
		assertEquals(1, bookmarks.aa.getCount());
		Screens.click(bookmarks.getListView(), 0);
		assertEquals(music.getPath(), shadowOf(bookmarks).getNextStartedActivity().getStringExtra("ObjName"));
		ListView list = bookmarks.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(0, bookmarks.aa.getCount());
		// A new screen also lists nothing, so the long-press removal was stored.
		assertEquals(0, Screens.start(BookmarkFolders.class, new Intent()).aa.getCount());
	}
}
