/*
 * Exercises HelloMIDlet inside MicroEmulator's headless phone by calling its commandAction with
 * the commands and screens it exposes, then polling the display, because setCurrent shows a screen
 * only after a delay. launch boots the emulator on first use and otherwise replaces the running
 * MIDlet while keeping its record stores; launchClean wipes the stores first. Helpers open
 * chapters, drive the Bookmarks menu, and read the newest record of a store. Tests cover the
 * reading form, chapter list, bookmark order and persistence, damaged records, font settings and
 * exit.
 */
package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Works the reader in MicroEmulator's headless phone, through the MIDlet's own commands.
 */
public class HelloMIDletTest {

    /** Starts a new HelloMIDlet as the phone does; the record stores keep what they hold. */
    static HelloMIDlet launch() throws Exception {
        // The first call has no emulator yet, so Headless.main boots one that starts HelloMIDlet
        // through the system class loader.
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--appclassloader", "system", "hello.HelloMIDlet"});
        } else {
            // Ends the running MIDlet, then installs a new thread context so the HelloMIDlet built
            // next registers with it; the finally clears it so later constructions on this thread
            // don't pick it up.
            MIDletBridge.getMIDletAccess().destroyApp(true);
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            try {
                MIDletBridge.getMIDletAccess(new HelloMIDlet()).startApp();
            } finally {
                MIDletBridge.setThreadMIDletContext(null);
            }
        }
        HelloMIDlet m = (HelloMIDlet) MIDletBridge.getCurrentMIDlet();
        // The tests treat the reading form as the screen every start ends on.
        waitFor(m, m.getForm());
        return m;
    }

    /** Starts a new HelloMIDlet on a phone with no record stores. */
    static HelloMIDlet launchClean() throws Exception {
        // Before the first launch there is no emulator and so nothing to delete.
        if (MIDletBridge.getMicroEmulator() != null) {
            MIDletBridge.getRecordStoreManager().deleteStores();
        }
        return launch();
    }

    /** Waits until the display shows d: setCurrent takes effect a moment later. */
    static void waitFor(HelloMIDlet m, Displayable d) throws InterruptedException {
        // Polls every 10 ms for up to about 5 seconds, then fails through assertSame if d never
        // appears.
        for (int i = 0; i < 500 && m.getDisplay().getCurrent() != d; i++) {
            Thread.sleep(10);
        }
        assertSame(d, m.getDisplay().getCurrent());
    }

    static Alert waitForAlert(HelloMIDlet m) throws InterruptedException {
        // Allows about 15 seconds, longer than waitFor, since some alerts wait on a network reply.
        for (int i = 0; i < 1500 && !(m.getDisplay().getCurrent() instanceof Alert); i++) {
            Thread.sleep(10);
        }
        assertTrue("no alert shown", m.getDisplay().getCurrent() instanceof Alert);
        return (Alert) m.getDisplay().getCurrent();
    }

    static String stored(String store) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        // Returns the record whose id is one below the next id, the one added last, as text; an
        // empty store gives null, and openRecordStore creates a missing store.
        return rs.getNumRecords() == 0 ? null : new String(rs.getRecord(rs.getNextRecordID() - 1));
    }

    static void assertFont(int face, int style, int size, Font font) {
        assertEquals("face", face, font.getFace());
        assertEquals("style", style, font.getStyle());
        assertEquals("size", size, font.getSize());
    }

    static String text(HelloMIDlet m) {
        return m.getStringItem1().getText();
    }

    static void openChapter(HelloMIDlet m, int chapter) throws Exception {
        m.commandAction(m.getItemCommand(), m.getForm());
        // Chapters are numbered from 1 and rows from 0, so chapter 7 selects row 6.
        m.getSelectChapter().setSelectedIndex(chapter - 1, true);
        m.commandAction(List.SELECT_COMMAND, m.getSelectChapter());
        waitFor(m, m.getForm());
    }

    static void bookmarks(HelloMIDlet m, int row) throws Exception {
        // In the Bookmarks menu row 0 adds the current chapter, row 1 opens the list shown by
        // getList and row 2 the delete list shown by getList1.
        m.commandAction(m.getItemCommand3(), m.getForm());
        m.getBookmarks().setSelectedIndex(row, true);
        m.commandAction(List.SELECT_COMMAND, m.getBookmarks());
    }

    /** Opens each chapter in turn and adds it from the Bookmarks menu. */
    static void addBookmarks(HelloMIDlet m, int... chapters) throws Exception {
        for (int chapter : chapters) {
            openChapter(m, chapter);
            bookmarks(m, 0);
            // Each add shows an alert and then returns to the Bookmarks menu, which must be
            // current before the next chapter can be opened.
            assertEquals("Bookmark added", waitForAlert(m).getString());
            waitFor(m, m.getBookmarks());
        }
    }

    static String rows(List list) {
        String s = "";
        for (int i = 0; i < list.size(); i++) {
            // Joins row labels with "|", so three rows give "Chapter 5|Chapter 8|Chapter 3".
            s += (i > 0 ? "|" : "") + list.getString(i);
        }
        return s;
    }

    @Test
    public void startShowsChapterOneOnTheReadingForm() throws Exception {
        HelloMIDlet m = launchClean();
        assertEquals("This is the text of chapter 1.", text(m));
        assertEquals("E-Book", m.getForm().getTitle());
        assertFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM, m.getFont());
    }

    @Test
    public void openChapterFromTheMenuAndBack() throws Exception {
        HelloMIDlet m = launchClean();
        m.commandAction(m.getItemCommand(), m.getForm());
        waitFor(m, m.getSelectChapter());
        // The chapter list holds nine entries, and selecting row 6 opens chapter 7.
        assertEquals(9, m.getSelectChapter().size());
        m.getSelectChapter().setSelectedIndex(6, true);
        m.commandAction(List.SELECT_COMMAND, m.getSelectChapter());
        waitFor(m, m.getForm());
        assertEquals("This is the text of chapter 7.", text(m));

        m.commandAction(m.getItemCommand(), m.getForm());
        waitFor(m, m.getSelectChapter());
        // Leaving the chapter list with Back keeps the chapter that was shown.
        m.commandAction(m.getBackCommand1(), m.getSelectChapter());
        waitFor(m, m.getForm());
        assertEquals("This is the text of chapter 7.", text(m));
    }

    @Test
    public void addedBookmarksGoToTheFrontOnceEachAndSurviveARestart() throws Exception {
        HelloMIDlet m = launchClean();
        addBookmarks(m, 3);
        assertEquals("3", stored(HelloMIDlet.REC_STORE));
        addBookmarks(m, 5, 8);
        // Newest bookmarks come first: adding 3, then 5 and 8, stores "8,5,3".
        assertEquals("8,5,3", stored(HelloMIDlet.REC_STORE));
        addBookmarks(m, 5);
        // Adding 5 again moves it to the front rather than storing a second copy.
        assertEquals("5,8,3", stored(HelloMIDlet.REC_STORE));

        // launch keeps the stores, so the new MIDlet opens the first stored bookmark, chapter 5.
        HelloMIDlet again = launch();
        assertEquals("This is the text of chapter 5.", text(again));
        bookmarks(again, 1);
        waitFor(again, again.getList());
        assertEquals("Chapter 5|Chapter 8|Chapter 3", rows(again.getList()));
    }

    @Test
    public void openABookmarkByRowOrByTheOpenCommand() throws Exception {
        HelloMIDlet m = launchClean();
        // With bookmarks 2 then 6 the list reads chapter 6, chapter 2, so row 1 is chapter 2 and
        // row 0 is chapter 6.
        addBookmarks(m, 2, 6);
        openChapter(m, 9);

        bookmarks(m, 1);
        waitFor(m, m.getList());
        m.getList().setSelectedIndex(1, true);
        m.commandAction(List.SELECT_COMMAND, m.getList());
        waitFor(m, m.getForm());
        assertEquals("This is the text of chapter 2.", text(m));

        bookmarks(m, 1);
        waitFor(m, m.getList());
        m.getList().setSelectedIndex(0, true);
        m.commandAction(m.getOkCommand2(), m.getList());
        waitFor(m, m.getForm());
        assertEquals("This is the text of chapter 6.", text(m));
    }

    @Test
    public void deleteABookmark() throws Exception {
        HelloMIDlet m = launchClean();
        // After adding 4, 1 and 7 the delete list reads 7, 1, 4; deleting row 1 removes chapter 1.
        addBookmarks(m, 4, 1, 7);

        bookmarks(m, 2);
        waitFor(m, m.getList1());
        assertEquals("Chapter 7|Chapter 1|Chapter 4", rows(m.getList1()));
        m.getList1().setSelectedIndex(1, true);
        m.commandAction(m.getOkCommand3(), m.getList1());
        assertEquals("Deleted!!", waitForAlert(m).getString());
        waitFor(m, m.getList1());
        assertEquals("Chapter 7|Chapter 4", rows(m.getList1()));

        m.getList1().setSelectedIndex(0, true);
        // Deleting works both through getOkCommand3 and through the list's select command.
        m.commandAction(List.SELECT_COMMAND, m.getList1());
        assertEquals("Deleted!!", waitForAlert(m).getString());
        waitFor(m, m.getList1());
        assertEquals("Chapter 4", rows(m.getList1()));

        m = launch();
        assertEquals("This is the text of chapter 4.", text(m));
        bookmarks(m, 2);
        waitFor(m, m.getList1());
        assertEquals("Chapter 4", rows(m.getList1()));
        m.commandAction(m.getOkCommand3(), m.getList1());
        assertEquals("Deleted!!", waitForAlert(m).getString());
        // After the last bookmark is deleted, a new launch finds none.
        assertEquals(0, launch().bookmarkCount);
    }

    @Test
    public void openAndDeleteDoNothingOnAnEmptyList() throws Exception {
        HelloMIDlet m = launchClean();
        bookmarks(m, 1);
        waitFor(m, m.getList());
        assertEquals(0, m.getList().size());
        // Open and Back on an empty list must not fail, and Back returns to the Bookmarks menu.
        m.commandAction(m.getOkCommand2(), m.getList());
        m.commandAction(m.getBackCommand5(), m.getList());
        waitFor(m, m.getBookmarks());

        m.getBookmarks().setSelectedIndex(2, true);
        m.commandAction(List.SELECT_COMMAND, m.getBookmarks());
        waitFor(m, m.getList1());
        m.commandAction(m.getOkCommand3(), m.getList1());
        // No alert may appear after deleting from an empty list, so after a short wait the delete
        // list must still be current.
        Thread.sleep(200);
        assertSame(m.getList1(), m.getDisplay().getCurrent());
        assertEquals("This is the text of chapter 1.", text(m));
        assertEquals(0, m.bookmarkCount);
    }

    @Test
    public void damagedRecordsKeepWhatParsedAndTheDefaults() throws Exception {
        launchClean();
        // The bookmark record holds a non-number after 4 and the font record only two values; the
        // lengths 5 and 4 are those strings' byte counts.
        RecordStore.openRecordStore(HelloMIDlet.REC_STORE, true).addRecord("4,x,6".getBytes(), 0, 5);
        RecordStore.openRecordStore(HelloMIDlet.REC_STORE2, true).addRecord("64,2".getBytes(), 0, 4);
        HelloMIDlet m = launch();
        assertEquals("This is the text of chapter 4.", text(m));
        // Only the 4 before the bad entry survives as a bookmark, and the font stays at its
        // default.
        assertEquals(1, m.bookmarkCount);
        assertFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM, m.getFont());
    }

    static void choose(ChoiceGroup group, int row) {
        group.setSelectedIndex(row, true);
        // setSelectedIndex alone does not notify the form's listener; notifyStateChanged does,
        // which is what updates the preview font.
        group.notifyStateChanged();
    }

    @Test
    public void fontSettingsPreviewSaveAndApplyAtStart() throws Exception {
        HelloMIDlet m = launchClean();
        m.commandAction(m.getItemCommand4(), m.getForm());
        waitFor(m, m.getFontSettings());
        // Size row 2, face row 1 and style row 0 give a small, proportional, bold font in the
        // preview.
        choose(m.getFontSizeGroup(), 2);
        choose(m.getFontFaceGroup(), 1);
        choose(m.getFontStyleGroup(), 0);
        assertFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL, m.getFont());
        choose(m.getFontStyleGroup(), 1);
        assertFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL, m.getFont());
        choose(m.getFontSizeGroup(), 1);
        assertFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_MEDIUM, m.getFont());
        choose(m.getFontFaceGroup(), 0);
        assertFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_MEDIUM, m.getFont());
        choose(m.getFontStyleGroup(), 0);
        // Preview changes apply to getFont at once but nothing is written to the font store before
        // OK.
        assertNull(stored(HelloMIDlet.REC_STORE2));

        m.commandAction(m.getOkCommand1(), m.getFontSettings());
        waitFor(m, m.getForm());
        // OK stores the chosen face, style and size as "32,1,0" and keeps the monospace, bold,
        // medium font, which a new launch then applies.
        assertEquals("32,1,0", stored(HelloMIDlet.REC_STORE2));
        assertFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM, m.getFont());

        HelloMIDlet again = launch();
        assertFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM, again.getFont());
    }

    @Test
    public void fontSettingsBackSavesNothing() throws Exception {
        HelloMIDlet m = launchClean();
        m.commandAction(m.getItemCommand4(), m.getForm());
        waitFor(m, m.getFontSettings());
        // Style row 2 is chosen only to make a change that Back must then discard.
        choose(m.getFontStyleGroup(), 2);
        m.commandAction(m.getBackCommand4(), m.getFontSettings());
        waitFor(m, m.getForm());
        assertNull(stored(HelloMIDlet.REC_STORE2));
        assertFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM, launch().getFont());
    }

    @Test
    public void exitClosesBothStoresAndEndsTheMIDlet() throws Exception {
        HelloMIDlet m = launchClean();
        m.commandAction(m.getExitCommand(), m.getForm());
        // After exit the MIDlet is no longer current and has no context left.
        assertFalse(MIDletBridge.getCurrentMIDlet() == m);
        assertNull(MIDletBridge.getMIDletContext(m));
        // A store that is still open cannot be deleted.
        RecordStore.deleteRecordStore(HelloMIDlet.REC_STORE);
        RecordStore.deleteRecordStore(HelloMIDlet.REC_STORE2);
    }
}
