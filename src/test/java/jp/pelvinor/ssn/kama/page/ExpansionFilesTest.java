/*
 * Robolectric tests of the expansion-file screen and of reading media from the zips. Expansion
 * files are written at their registry sizes either into the obb folder or into a temporary source
 * folder. The downloader copies from that folder when the expansion.source property names it.
 * AsyncTask background work is queued instead of run, so each test decides when validation
 * finishes, and the main looper is stepped by hand to watch progress.
 */
package jp.pelvinor.ssn.kama.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.pelvinor.ssn.kama.ja.util.ResourceLoader;
import jp.pelvinor.ssn.kama.page.ExpansionFiles.ExpansionAssets;
import jp.pelvinor.ssn.kama.page.ExpansionFiles.ExpansionFileRegistry;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFilesTest {
  private static final String MAIN = "main.1.jp.pelvinor.ssn.kama.page.obb";
  private static final String PATCH = "patch.1.jp.pelvinor.ssn.kama.page.obb";

  @Rule
  public TemporaryFolder source = new TemporaryFolder();
  /** ExpansionValidateTask's background work, run when the test says. */
  private final List<Runnable> background = new ArrayList<>();
  private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
  private Context context;
  /** The obb folder the app reads the expansion files from. */
  private File obb;
  private ActivityController<ExpansionFilesDownloaderActivity> controller;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
    obb.mkdirs();
    // Every AsyncTask's background work goes into the list instead of running; finishValidation
    // runs it.
    ShadowPausedAsyncTask.overrideExecutor(background::add);
  }

  @After
  public void tearDown() {
    // download sets this property; clearing it keeps the next test from reading the temporary
    // folder.
    System.clearProperty("expansion.source");
    // The opened zips are static: close them, so later tests play no media.
    for (File f : obb.listFiles()) {
      f.delete();
    }
    ExpansionAssets.load(context);
  }

  /** Both expansion files, the patch off its registry size by patchDelta bytes. */
  private static void writeFiles(File dir, long patchDelta) throws IOException {
    ExpansionFileRegistry.load();
    for (int i = 0; i < 2; i++) {
      try (RandomAccessFile file = new RandomAccessFile(new File(dir, i == 0 ? MAIN : PATCH), "rw")) {
        // setLength makes a file of exactly that size; patchDelta -1 makes the patch 262143 bytes
        // instead of 262144, which fails the exact-size check.
        file.setLength(ExpansionFileRegistry.getEntry(i).fileSize + (i == 0 ? 0 : patchDelta));
      }
    }
  }

  private ExpansionFilesDownloaderActivity start() {
    // setup runs create, start and resume; the idle then runs whatever they posted.
    controller = Robolectric.buildActivity(ExpansionFilesDownloaderActivity.class).setup();
    looper.idle();
    return controller.get();
  }

  private ExpansionFilesDownloaderActivity download(long patchDelta) throws IOException {
    writeFiles(source.getRoot(), patchDelta);
    System.setProperty("expansion.source", source.getRoot().getPath());
    ExpansionFilesDownloaderActivity activity = start();
    // Robolectric's network is mobile: the download waits for leave to use it.
    assertStatus(activity, R.string.text_download_need_cellular);
    assertEquals(View.VISIBLE, activity.cellularApproval.getVisibility());
    // Approving mobile data lets the download go on and hides the approval panel.
    activity.findViewById(R.id.downloader_resume_cellular).performClick();
    assertEquals(View.GONE, activity.cellularApproval.getVisibility());
    return activity;
  }

  private void finishValidation() {
    // Runs the oldest queued background task, then idles so its result reaches the UI; with
    // nothing queued, remove throws.
    background.remove(0).run();
    looper.idle();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void assertStatus(Activity activity, int string) {
    assertEquals(activity.getString(string), text(activity, R.id.downloader_status));
  }

  private static void assertStartedMain(Activity activity, boolean started) {
    android.content.Intent next = shadowOf(activity).getNextStartedActivity();
    // True only when the next started activity is MainActivity; no started activity counts as
    // false.
    assertEquals(started, next != null && next.getComponent().getClassName().equals(MainActivity.class.getName()));
  }

  @Test
  public void filesPresentAreValidatedThenMainOpens() throws IOException {
    // Written straight into the obb folder, so no download happens and validation starts in
    // onCreate.
    writeFiles(obb, 0);
    ExpansionFilesDownloaderActivity activity = start();
    assertStatus(activity, R.string.text_verifying_download);
    finishValidation();
    assertStatus(activity, R.string.text_validation_complete);
    assertStartedMain(activity, true);
    // After validation the pause button finishes the screen.
    activity.pauseButton.performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void cancelledVerificationOpensNoMain() throws IOException {
    writeFiles(obb, 0);
    ExpansionFilesDownloaderActivity activity = start();
    assertEquals(activity.getString(R.string.text_button_cancel_verify), activity.pauseButton.getText().toString());
    // Tapped while the background work is still queued, so the cancel lands before validation
    // ends.
    activity.pauseButton.performClick();
    finishValidation();
    // The status still reads complete; only the start of MainActivity is held back.
    assertStatus(activity, R.string.text_validation_complete);
    assertStartedMain(activity, false);
  }

  @Test
  public void downloadCopiesWithProgressPausesContinuesThenValidates() throws IOException {
    ExpansionFilesDownloaderActivity activity = download(0);
    // Steps the looper one task at a time, at most ten, until the first progress text appears.
    for (int i = 0; i < 10 && text(activity, R.id.downloader_percent).isEmpty(); i++) {
      looper.runOneTask();
    }
    String progress = text(activity, R.id.downloader_percent);
    assertEquals("5%", progress);
    // The button switches to resume at once; the paused status only shows after the looper runs,
    // and the percent stays where it stopped.
    activity.pauseButton.performClick();
    assertEquals(activity.getString(R.string.text_button_resume), activity.pauseButton.getText().toString());
    looper.idle();
    assertStatus(activity, R.string.text_download_paused);
    assertEquals(progress, text(activity, R.id.downloader_percent));
    // Resuming runs the copy to the end, which reports 100% and starts validation.
    activity.pauseButton.performClick();
    looper.idle();
    assertEquals("100%", text(activity, R.id.downloader_percent));
    assertStatus(activity, R.string.text_verifying_download);
    finishValidation();
    assertStatus(activity, R.string.text_validation_complete);
    assertStartedMain(activity, true);
  }

  @Test
  public void leavingTheScreenMidDownloadStopsItAndOpensNoMain() throws IOException {
    ExpansionFilesDownloaderActivity activity = download(0);
    // One task lets the copy begin; destroying the screen then pauses the download through
    // onDestroy.
    looper.runOneTask();
    controller.pause().stop().destroy();
    looper.idle();
    // Drains any queued validation; the destroyed flag still keeps MainActivity from starting.
    while (!background.isEmpty()) {
      finishValidation();
    }
    assertStartedMain(activity, false);
    // A main file shorter than its source shows the copy stopped partway.
    assertTrue(new File(obb, MAIN).length() < new File(source.getRoot(), MAIN).length());
  }

  @Test
  public void fileOfWrongSizeFailsValidation() throws IOException {
    ExpansionFilesDownloaderActivity activity = download(-1);
    looper.idle();
    finishValidation();
    assertStatus(activity, R.string.text_validation_failed);
    // A failed validation turns the pause button into cancel, and tapping it finishes the screen.
    assertEquals(activity.getString(android.R.string.cancel), activity.pauseButton.getText().toString());
    assertStartedMain(activity, false);
    activity.pauseButton.performClick();
    assertTrue(activity.isFinishing());
  }

  /** Entries are stored, as media to be played in place must be, except *.png. */
  public static void writeZip(File file, Object... namesAndData) throws IOException {
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
      // namesAndData alternates name and bytes, so its length must be even. A STORED entry needs
      // its size and CRC set before putNextEntry, or ZipOutputStream throws; .png entries keep the
      // default deflate method.
      for (int i = 0; i < namesAndData.length; i += 2) {
        byte[] data = (byte[]) namesAndData[i + 1];
        ZipEntry entry = new ZipEntry((String) namesAndData[i]);
        if (!entry.getName().endsWith(".png")) {
          CRC32 crc = new CRC32();
          crc.update(data);
          entry.setMethod(ZipEntry.STORED);
          entry.setSize(data.length);
          entry.setCrc(crc.getValue());
        }
        zip.putNextEntry(entry);
        zip.write(data);
      }
    }
  }

  @Test
  public void resourceLoaderServesMediaWithPatchOverMain() throws IOException {
    File patch = new File(obb, PATCH);
    // A real PNG from the app's resources, so decoding succeeds even though the entry is
    // compressed.
    byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/frame_01.png"));
    writeZip(new File(obb, MAIN), "frame.png", png, "scare.ogg", "main".getBytes());
    // Both zips hold scare.ogg with different contents, so the bytes read from the patch file at
    // the descriptor's offset show which entry was served.
    writeZip(patch, "extra", new byte[7], "scare.ogg", "patch".getBytes());
    assertNotNull(ResourceLoader.loadBitmap(context, "frame.png"));
    AssetFileDescriptor afd = ResourceLoader.loadAssetFileDescriptor(context, "scare.ogg");
    byte[] data = new byte[(int) afd.getLength()];
    try (RandomAccessFile raf = new RandomAccessFile(patch, "r")) {
      raf.seek(afd.getStartOffset());
      raf.readFully(data);
    }
    assertEquals("patch", new String(data));
    // A compressed entry can't be played in place.
    assertNull(ResourceLoader.loadAssetFileDescriptor(context, "frame.png"));
  }
}
