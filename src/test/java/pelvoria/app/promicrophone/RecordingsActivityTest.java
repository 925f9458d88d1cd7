/*
 * Drives RecordingsActivity under Robolectric against real files in a temporary folder. The tests
 * cover the list, the player panel, renaming, deleting, the rating prompt and back handling. Each
 * test writes its recordings, builds the activity through start(), and acts on rows with the tap,
 * rename and clickDialog helpers. These helpers idle the main looper after each action, so posted
 * work has run before the asserts. A file counts as playable only when its length has been
 * registered with ShadowMediaPlayer.
 */
package pelvoria.app.promicrophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingsActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced on each start() call, so a test that starts twice acts on the second activity from
     * then on.
     */
    private ActivityController<RecordingsActivity> controller;
    private RecordingsActivity activity;

    @Before
    public void setUp() throws IOException {
        // Runs before every test, so the activity lists only the files that test writes into its
        // own fresh temporary folder.
        MainActivity.recordsDir = folder.getRoot().getAbsolutePath() + File.separator;
    }

    /** A recording of the given size; with a length in ms, the player can open it. */
    private File recording(String name, int bytes, int lengthMs) throws IOException {
        // Files are filled with zeros; only the length given to ShadowMediaPlayer decides whether
        // the player can open them. A lengthMs of 0 therefore makes a file the player rejects,
        // which the unsupported-file test relies on.
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        if (lengthMs > 0)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        return file;
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. Idling afterwards
        // lets anything it posted to the main looper run before the test looks at views.
        controller = Robolectric.buildActivity(RecordingsActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.listview_recordings);
    }

    private View row(int position) {
        // getChildAt indexes laid-out rows from the first visible one. That index equals the
        // adapter position while the list is scrolled to its top.
        return list().getChildAt(position);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        idle();
    }

    private boolean panelShown() {
        return activity.findViewById(R.id.relativelayout_record_player).getVisibility() == View.VISIBLE;
    }

    private int iconOf(int id) {
        // Robolectric records the resource id a drawable was created from, so the shown icon can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void clickDialog(int button) {
        // Acts on the most recent dialog Robolectric saw. A test must have opened one first, or
        // this is null.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    private void rename(int position, String name) {
        // A long click on the name opens the rename dialog; its EditText is then filled in and
        // confirmed.
        row(position).findViewById(R.id.tv_recording_name).performLongClick();
        idle();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_rename)).setText(name);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void listsRecordingsByNameWithSizesAndTheTopOneFirst() throws IOException {
        recording("b.mp3", 5000, 0);
        recording("A.wav", 2048, 0);
        recording("c.3gp", 100, 0);
        recording("notes", 10, 0);
        start(new Intent());
        // A.wav sorts before b.mp3. Sizes are bytes divided by 1024 and rounded down, so 2048
        // gives 2 Kb, 5000 gives 4 Kb and 100 gives 0 Kb.
        assertEquals("A.wav", text(row(0), R.id.tv_recording_name));
        assertEquals("2 Kb", text(row(0), R.id.tv_recording_size));
        assertEquals("b.mp3", text(row(1), R.id.tv_recording_name));
        assertEquals("4 Kb", text(row(1), R.id.tv_recording_size));
        assertEquals("0 Kb", text(row(2), R.id.tv_recording_size));
        // A file without an extension is listed too.
        assertEquals("notes", text(row(3), R.id.tv_recording_name));

        // The top extra moves the named file to the first row and leaves the others in name order.
        start(new Intent().putExtra("top", "c.3gp"));
        assertEquals("c.3gp", text(row(0), R.id.tv_recording_name));
        assertEquals("A.wav", text(row(1), R.id.tv_recording_name));

        // Row 3 is notes, which has no extension, and the new name gets none either.
        rename(3, "memo");
        assertTrue(new File(folder.getRoot(), "memo").exists());
    }

    @Test
    public void showsTheEmptyTextAndRescansOnANewIntent() throws IOException {
        start(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_list).getVisibility());

        recording("new.mp3", 10, 0);
        // newIntent goes to the running activity, which scans the folder again and now finds the
        // file written after it started.
        controller.newIntent(new Intent());
        idle();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_list).getVisibility());
    }

    @Test
    public void playsPausesSeeksAndRewindsAtTheEnd() throws IOException {
        // 125400 ms is 125 whole seconds, shown as 02:05; the leftover 400 ms does not round the
        // label up.
        recording("song.mp3", 10, 125400);
        start(new Intent());
        tap(0, R.id.tv_recording_name);
        assertTrue(panelShown());
        assertEquals("song.mp3", text(activity.getWindow().getDecorView(), R.id.tv_record_player_record_name));
        // The location label shows this fixed path even though recordsDir points at the temporary
        // folder.
        assertEquals("/MicrophonePro/records/song.mp3", text(activity.getWindow().getDecorView(), R.id.tv_record_file_location));
        assertEquals("02:05", text(activity.getWindow().getDecorView(), R.id.tv_record_player_total_length));
        MediaPlayer mediaPlayer = activity.player.mediaPlayer;
        assertTrue(mediaPlayer.isPlaying());

        activity.findViewById(R.id.btn_record_player_play_pause).performClick();
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_player_play, iconOf(R.id.btn_record_player_play_pause));
        activity.findViewById(R.id.btn_record_player_play_pause).performClick();
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_player_pause, iconOf(R.id.btn_record_player_play_pause));

        SeekBar seekBar = activity.findViewById(R.id.seekbar_record_player);
        SeekBar.OnSeekBarChangeListener seekListener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is driven by hand, because setProgress alone reports no touch start or
        // stop. The label follows at once, but the player's position only after idling.
        seekListener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(61000);
        seekListener.onStopTrackingTouch(seekBar);
        assertEquals("01:01", text(activity.getWindow().getDecorView(), R.id.tv_record_player_current_pos));
        idle();
        assertTrue(mediaPlayer.getCurrentPosition() >= 61000);

        // From 61000 ms, 70 s more reaches 131000 ms, past the 125400 ms length. Playback
        // therefore completes, and the activity rewinds to 0 and shows the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70000));
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(0, mediaPlayer.getCurrentPosition());
        assertEquals(R.drawable.icon_player_play, iconOf(R.id.btn_record_player_play_pause));
        controller.destroy();
    }

    @Test
    public void anUnsupportedFileKeepsThePanelHiddenAndLeavesTheNextPlayerWorking() throws IOException {
        // The names are chosen so that the unplayable file sorts first and the playable one
        // second.
        recording("a_bad.mp3", 10, 0);
        recording("b_good.mp3", 10, 3000);
        start(new Intent());
        // The play icon is tapped here; below, a click on the row itself also opens the player.
        tap(0, R.id.imageivew_recorded_item_play_icon);
        assertEquals("This file format is not supported", ShadowToast.getTextOfLatestToast());
        assertFalse(panelShown());
        // A failed open leaves no controller behind, so the next file opens through a new one.
        assertNull(activity.player);

        row(1).performClick();
        idle();
        assertTrue(panelShown());
        assertEquals("b_good.mp3", activity.player.getItem().getFileName());
        activity.findViewById(R.id.btn_record_player_exit).performClick();
        assertFalse(panelShown());
        assertNull(activity.player);

        // With the panel closed, the renamed file keeps its .mp3 extension even though the new
        // name has none.
        rename(0, "c_renamed");
        assertTrue(new File(folder.getRoot(), "c_renamed.mp3").exists());
    }

    @Test
    public void repeatToggleStoresThePreferenceSwapsTheIconAndLoops() throws IOException {
        recording("song.mp3", 10, 3000);
        start(new Intent());
        tap(0, R.id.tv_recording_name);
        View repeat = activity.findViewById(R.id.imageview_repeat_setting);

        repeat.performClick();
        // Each click flips the stored flag. The second check reads with default true, which proves
        // false was written rather than the key removed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("repeat.option.key", false));
        assertEquals(R.drawable.icon_repeat_ok, iconOf(R.id.imageview_repeat_setting));
        // Looping is applied at once to the MediaPlayer already playing.
        assertTrue(activity.player.mediaPlayer.isLooping());

        repeat.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("repeat.option.key", true));
        assertEquals(R.drawable.icon_repeat_not, iconOf(R.id.imageview_repeat_setting));
        assertFalse(activity.player.mediaPlayer.isLooping());
        controller.destroy();
    }

    @Test
    public void switchesToAnotherRecordingWhileThePanelIsOpen() throws IOException {
        recording("one.mp3", 10, 3000);
        recording("two.mp3", 10, 65000);
        start(new Intent());
        tap(0, R.id.tv_recording_name);
        RecordingsActivity.PlayerController first = activity.player;

        tap(1, R.id.tv_recording_name);
        // The same controller object is reused for the second file, and only its item and labels
        // change; 65000 ms shows as 01:05.
        assertEquals(first, activity.player);
        assertEquals("two.mp3", activity.player.getItem().getFileName());
        assertEquals("two.mp3", text(activity.getWindow().getDecorView(), R.id.tv_record_player_record_name));
        assertEquals("01:05", text(activity.getWindow().getDecorView(), R.id.tv_record_player_total_length));
        assertTrue(activity.player.mediaPlayer.isPlaying());
        controller.destroy();
    }

    @Test
    public void exitClosesThePanelAndReleasesThePlayer() throws IOException {
        recording("song.mp3", 10, 3000);
        start(new Intent());
        tap(0, R.id.tv_recording_name);
        MediaPlayer mediaPlayer = activity.player.mediaPlayer;

        activity.findViewById(R.id.btn_record_player_exit).performClick();
        assertFalse(panelShown());
        assertNull(activity.player);
        // END is the state ShadowMediaPlayer reports after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void renameRefusesBadNamesAndTheLoadedFileThenMovesTheEntryToTheTop() throws IOException {
        recording("a.mp3", 10, 3000);
        recording("b.mp3", 10, 0);
        start(new Intent());

        // A name made only of spaces counts as empty.
        rename(1, "   ");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        // a collides with a.mp3, so the extension is added before checking for duplicates.
        rename(1, "a");
        assertEquals("A recording with this name already exists", ShadowToast.getTextOfLatestToast());
        // Opening row 0 loads a.mp3, which is then refused as a rename target while it stays
        // loaded.
        tap(0, R.id.tv_recording_name);
        rename(0, "z");
        assertEquals("This recording is loaded in the player. Close the player first.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder.getRoot(), "a.mp3").exists());

        rename(1, "c");
        assertFalse(new File(folder.getRoot(), "b.mp3").exists());
        assertTrue(new File(folder.getRoot(), "c.mp3").exists());
        // After the rename, c.mp3 is moved to row 0, ahead of a.mp3, which comes first by name.
        assertEquals("c.mp3", text(row(0), R.id.tv_recording_name));
        controller.destroy();
    }

    @Test
    public void deleteRemovesTheFileAfterConfirmingButNotTheLoadedOne() throws IOException {
        File loaded = recording("a.mp3", 10, 3000);
        File other = recording("b.mp3", 10, 0);
        start(new Intent());
        tap(0, R.id.tv_recording_name);

        // Even after the dialog is confirmed, deleting the loaded file is refused with a toast and
        // the file remains.
        tap(0, R.id.btn_delete_recorded);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("This recording is loaded in the player. Close the player first.", ShadowToast.getTextOfLatestToast());
        assertTrue(loaded.exists());

        tap(1, R.id.btn_delete_recorded);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(other.exists());
        assertEquals(1, list().getAdapter().getCount());
        controller.destroy();
    }

    @Test
    public void theSixthPlayAsksForARating() throws IOException {
        recording("song.mp3", 10, 3000);
        start(new Intent());
        // Five opens of the same file show no dialog. The sixth shows the rating prompt, whose
        // positive button stores 1000 and opens the store page for this package.
        for (int play = 1; play <= 5; play++)
            tap(0, R.id.tv_recording_name);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        tap(0, R.id.tv_recording_name);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1000, PreferenceManager.getDefaultSharedPreferences(activity).getInt("key.navigate.user.to.rate", 0));
        assertEquals("market://details?id=pelvoria.app.promicrophone",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        // With the stored value set to 5, one more open brings the prompt back. The negative
        // button resets the value to 0, which is read with default -1 so that a missing key would
        // fail.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("key.navigate.user.to.rate", 5).commit();
        tap(0, R.id.tv_recording_name);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("key.navigate.user.to.rate", -1));
        controller.destroy();
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinThreeSeconds() {
        start(new Intent());
        // The looper clock is not advanced between the two presses, so the second one falls inside
        // the exit window; only that second press finishes the activity.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenReleasesThePlayer() throws IOException {
        recording("song.mp3", 10, 3000);
        start(new Intent());
        tap(0, R.id.tv_recording_name);
        MediaPlayer mediaPlayer = activity.player.mediaPlayer;

        // Taking the activity through pause, stop and destroy releases its MediaPlayer, as the
        // exit button does.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }
}
