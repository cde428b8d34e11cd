package hello;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class HelloMIDlet extends MIDlet
		implements CommandListener,HttpResponseListener {

	private RecordStore rs =        null;
   static final String REC_STORE = "com.prologinc.rms1es";
   private RecordStore rs2 =        null;
   static final String REC_STORE2 = "com.prologinc.rms2es";

	
    private boolean midletPaused = false;
    int currentChapter = 1;
    int[] allBookmarks = new int[9];
    int bookmarkCount = 0;
    private Command exitCommand;
    private Command itemCommand;
    private Command backCommand;
    private Command itemCommand1;
    private Command backCommand1;
    private Command itemCommand2;
    private Command itemCommand3;
    private Command itemCommand4;
    private Command itemCommand5;
    private Command okCommand;
    private Command backCommand3;
    private Command backCommand2;
    private Command okCommand1;
    private Command backCommand4;
    private Command backCommand5;
    private Command okCommand3;
    private Command okCommand2;
    private Command backCommand6;
    private Form form;
    private StringItem stringItem1;
    private TextBox textBox;
    private List SelectChapter;
    private Form FontSettings;
    private ChoiceGroup fontFaceGroup;
    private ChoiceGroup fontSizeGroup;
    private ChoiceGroup fontStyleGroup;
    private StringItem previewItem;
    private Form AskAuthor;
    private TextField subjectField;
    private TextField toField;
    private TextField messageField;
    private TextField fromField;
    private List Bookmarks;
    private List list;
    private List list1;
    private Font font;
    private Image image1;
	private Image image2;

    /**
     * The HelloMIDlet constructor.
     */
    public HelloMIDlet() {
        openRecStore();
        // A stored "3,5,7" fills slots 0 to 2 and sets bookmarkCount to 3. Any parse or index
        // failure is swallowed by the empty catch, which keeps the slots filled so far. No more
        // than nine entries fit in allBookmarks.
        String data=readRecords();
        try {
            if(data!=null){
                String[] rmsData = Utilities.split(data, ",");
                for(int i=0;i<rmsData.length;i++){
                    System.out.println("rms: "+i+": "+rmsData[i]);
                    // The count rises only after a successful parse, so it always equals the
                    // number of slots filled.
                    allBookmarks[i] = Integer.parseInt(rmsData[i]);
                    bookmarkCount++;
                }
            }
                
        } catch (Exception ex) {
        }
        
        loadChapterNames();
        loadfontsettings();
    }

    /**
     * Field initializers, including those placed after the constructor, run before its body. So
     * these defaults, chapters and isl already exist when the constructor calls loadChapterNames
     * and loadfontsettings.
     */
    int fontFace = Font.FACE_SYSTEM; // Default Font Face
    int fontStyle = Font.STYLE_BOLD;
    int fontSize = Font.SIZE_MEDIUM; // Default Font Size

    void loadfontsettings() {
        openRecStore2();
        String fontdata = readRecords2();
        try {
            if (fontdata != null) {
                String[] rmsData = Utilities.split(fontdata, ",");
                // With fewer than three fields, all defaults stay. If a field fails to parse, it
                // and the fields after it keep their defaults, while fields parsed before it keep
                // their new values.
                if(rmsData!=null && rmsData.length>=3){
                    fontFace = Integer.parseInt(rmsData[0]);
                    fontStyle = Integer.parseInt(rmsData[1]);
                    fontSize = Integer.parseInt(rmsData[2]);
                }
            }
        } catch (Exception ex) {
        }
        //Apply The Font
        font = Font.getFont(fontFace, fontStyle, fontSize);
        // This call also creates stringItem1 on the constructor path. openChapter and
        // saveFontSettings use that field directly and depend on it existing.
        getStringItem1().setFont(font);
    }
    String[] chapters = new String[9];
    void loadChapterNames(){
        chapters[0] = LocalizationSupport.getMessage("CHAPTER_1");
        chapters[1] = LocalizationSupport.getMessage("CHAPTER_2");
        chapters[2] = LocalizationSupport.getMessage("CHAPTER_3");
        chapters[3] = LocalizationSupport.getMessage("CHAPTER_4");
        chapters[4] = LocalizationSupport.getMessage("CHAPTER_5");
        chapters[5] = LocalizationSupport.getMessage("CHAPTER_6");
        chapters[6] = LocalizationSupport.getMessage("CHAPTER_7");
        chapters[7] = LocalizationSupport.getMessage("CHAPTER_8");
        chapters[8] = LocalizationSupport.getMessage("CHAPTER_9");
    }

    /**
     * Initilizes the application.
     * It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
     */
    private void initialize() {
    }

    
	/**
	 * Performs an action assigned to the Mobile Device - MIDlet Started point.
	 */
	public void startMIDlet() {
		switchDisplayable(null, getForm());
        
        // Slot 0 holds the most recently added bookmark. With none saved, chapter 1 opens.
        if(bookmarkCount>0){
            openChapter(allBookmarks[0]);
        }else{
            openChapter(1);
        }
	}

	/**
	 * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
	 */
	public void resumeMIDlet() {
	}

	/**
	 * Switches a current displayable in a display. The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
	 */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {

		Display display = getDisplay();

		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	/**
	 * Called by a system to indicated that a command has been invoked on a particular displayable.
	 * @param command the Command that ws invoked
	 * @param displayable the Displayable where the command was invoked
	 */
	public void commandAction(Command command, Displayable displayable) {
        if(displayable==AskAuthor){
             if(command==backCommand3){
                    switchDisplayable(null, getForm());
             }else if(command==okCommand){
                 try {
                        // Each user-entered value is URL-encoded before it goes into the query
                        // string.
                        String requestUrl="http://ebook.example/blackberry/ebook/askauthor.php?from="+Utilities.urlencode(getFromField().getString())+"&to="+ Utilities.urlencode(getToField().getString()) + "&subject=" +Utilities.urlencode(getSubjectField().getString()) + "&message=" +Utilities.urlencode(getMessageField().getString());
                        new HttpCon(requestUrl, this, 1);

                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
             }
        }else if(displayable==Bookmarks){
            if(command==List.SELECT_COMMAND){
                BookmarksAction();
            }else if(command==backCommand2){
                switchDisplayable(null, getForm());
            }
        }else if(displayable==FontSettings){
            if(command==backCommand4){
                switchDisplayable(null, getForm());
            }else if(command==okCommand1){
                saveFontSettings();
            }
        }else if(displayable==SelectChapter){
            if(command==List.SELECT_COMMAND){
                SelectChapterAction();
            }else if(command==backCommand1){
                switchDisplayable(null, getForm());
            }
        }else if(displayable==form){
            if(command==exitCommand){
                exitMIDlet();
            }else if(command==itemCommand){
                switchDisplayable(null, getSelectChapter());
            }else if(command==itemCommand3){
                switchDisplayable(null, getBookmarks());
            }else if(command==itemCommand4){
                switchDisplayable(null,getFontSettings());
            }else if(command==itemCommand5){
                switchDisplayable(null, getAskAuthor());
            }
        }else if(displayable==list){
            if(command==List.SELECT_COMMAND){
                listAction();
            }else if(command==backCommand5){
                switchDisplayable(null, getBookmarks());
            }else if(command==okCommand2){
                // getSelectedIndex returns -1 on an empty list, so nothing opens in that case.
                if(getList().getSelectedIndex()>=0){
                    openChapter(allBookmarks[getList().getSelectedIndex()]);
                }
            }
        }else
        if(displayable==list1){
            if(command==List.SELECT_COMMAND){
                list1Action();
            }else if(command==backCommand6){
                switchDisplayable(null, getBookmarks());
            }else   if(command==okCommand3){
                 // Same empty-list guard, here for deletion.
                 if(getList1().getSelectedIndex()>=0){
                    deletebookmark(getList1().getSelectedIndex());
                 }
            }
        }else
		if (displayable == textBox) {
			if (command == backCommand) {
				switchDisplayable(null, getForm());
			} else if (command == itemCommand1) {
				switchDisplayable(null, getSelectChapter());
			}
		}
	}

	/**
	 * Returns an initiliazed instance of exitCommand component.
	 * @return the initialized component instance
	 */
	public Command getExitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command(LocalizationSupport.getMessage("CLOSE"), Command.EXIT, 0);
		}
		return exitCommand;
	}

	/**
	 * Returns an initiliazed instance of form component.
	 * @return the initialized component instance
	 */
	public Form getForm() {
		if (form == null) {
			form = new Form(LocalizationSupport.getMessage("BOOK_TITLE"), new Item[] { getStringItem1() });
			form.addCommand(getExitCommand());
			form.addCommand(getItemCommand());
			form.addCommand(getItemCommand3());
			form.addCommand(getItemCommand4());
			form.addCommand(getItemCommand5());
			form.setCommandListener(this);
		}
		return form;
	}

	/**
	 * Returns an initiliazed instance of itemCommand component.
	 * @return the initialized component instance
	 */
	public Command getItemCommand() {
		if (itemCommand == null) {
			itemCommand = new Command(LocalizationSupport.getMessage("OPEN_MENU_ITEM"), Command.ITEM, 0);
		}
		return itemCommand;
	}

	/**
	 * Returns an initiliazed instance of textBox component.
	 * @return the initialized component instance
	 */
	public TextBox getTextBox() {
		if (textBox == null) {
			// The maxSize of 50000 must be at least the length of the initial text, or the
			// constructor throws IllegalArgumentException.
			textBox = new TextBox("Islam This Unknown Religion", "\nCe livre est interactif, il s’agit, là, d’un concept nouveau visant à lui « donner vie »  par l’intégration, dans chaque page, d’un bouton « Poser une question ».<br /><br />\nLe lecteur pourra utiliser ce bouton pour poser les questions qu’il veut, directement à l’auteur , sur tous les aspects abordés dans le livre ou sur des aspects connexes.<br /><br />\nLe bouton est relié à une base de données consultée en permanence par l’auteur qui se chargera de répondre aux questions posées par le lecteur.\nL’évolution d’une lecture statique vers une lecture dynamique, interactive et, donc, «  intelligente »," +
                    " devient, ainsi, à la portée de tous.\nTout lecteur pourra, par ce biais, demander des explications à l’auteur et dialoguer ou discuter avec lui.\n", 50000, TextField.ANY);
			textBox.addCommand(getBackCommand());
			textBox.addCommand(getItemCommand1());
			textBox.setCommandListener(this);
		}
		return textBox;
	}

	/**
	 * Returns an initiliazed instance of backCommand component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand() {
		if (backCommand == null) {
			backCommand = new Command("Back", Command.BACK, 0);
		}
		return backCommand;
	}

	/**
	 * Returns an initiliazed instance of itemCommand1 component.
	 * @return the initialized component instance
	 */
	public Command getItemCommand1() {
		if (itemCommand1 == null) {
			itemCommand1 = new Command("Open", Command.ITEM, 0);
		}
		return itemCommand1;
	}

	/**
	 * Returns an initiliazed instance of backCommand1 component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand1() {
		if (backCommand1 == null) {
			backCommand1 = new Command("Back", Command.BACK, 0);
		}
		return backCommand1;
	}

	/**
	 * Returns an initiliazed instance of itemCommand2 component.
	 * @return the initialized component instance
	 */
	public Command getItemCommand2() {
		if (itemCommand2 == null) {
			itemCommand2 = new Command("Bookmarks", Command.ITEM, 0);
		}
		return itemCommand2;
	}

	/**
	 * Returns a display instance.
	 * @return the display instance.
	 */
	public Display getDisplay () {
		return Display.getDisplay(this);
	}
	
	/**
	 * Exits MIDlet.
	 */
	public void exitMIDlet() {
		// Both record stores are closed before notifyDestroyed.
		switchDisplayable (null, null);
        closeRecStore();
        closeRecStore2();
        destroyApp(true);
        notifyDestroyed();
	}

	/**
	 * Returns an initiliazed instance of SelectChapter component.
	 * @return the initialized component instance
	 */
	public List getSelectChapter() {
		if (SelectChapter == null) {
			SelectChapter = new List("Open Chapter", Choice.IMPLICIT);
			SelectChapter.append(LocalizationSupport.getMessage("CHAPTER_1"), null);
			SelectChapter.append(LocalizationSupport.getMessage("CHAPTER_2"), null);
			SelectChapter.append(LocalizationSupport.getMessage("CHAPTER_3"), null);
			SelectChapter.append(LocalizationSupport.getMessage("CHAPTER_4"), null);
			SelectChapter.append(LocalizationSupport.getMessage("CHAPTER_5"), null);
			SelectChapter.append(LocalizationSupport.getMessage("CHAPTER_6"), null);
			SelectChapter.append(LocalizationSupport.getMessage("CHAPTER_7"), null);
			SelectChapter.append(LocalizationSupport.getMessage("CHAPTER_8"), null);
			SelectChapter.append(LocalizationSupport.getMessage("CHAPTER_9"), null);
			SelectChapter.addCommand(getBackCommand1());
			SelectChapter.setCommandListener(this);
			SelectChapter.setSelectedFlags(new boolean[] { false, false, false, false, false, false, false, false, false });
		}
		return SelectChapter;
	}

	/**
	 * Performs an action assigned to the selected list element in the SelectChapter component.
	 */
	public void SelectChapterAction() {
		// The chapter is chosen by matching the selected text against the localized names, not by
		// index. If two names were equal, the lower chapter number would win.
		String __selectedString = getSelectChapter().getString(getSelectChapter().getSelectedIndex());
		if (__selectedString != null) {
			if (__selectedString.equals(LocalizationSupport.getMessage("CHAPTER_1"))) {
				openChapter(1);
			} else if (__selectedString.equals(LocalizationSupport.getMessage("CHAPTER_2"))) {
				openChapter(2);
			} else if (__selectedString.equals(LocalizationSupport.getMessage("CHAPTER_3"))) {
				openChapter(3);
			} else if (__selectedString.equals(LocalizationSupport.getMessage("CHAPTER_4"))) {
				openChapter(4);
			} else if (__selectedString.equals(LocalizationSupport.getMessage("CHAPTER_5"))) {
				openChapter(5);
			} else if (__selectedString.equals(LocalizationSupport.getMessage("CHAPTER_6"))) {
				openChapter(6);
			}else if (__selectedString.equals(LocalizationSupport.getMessage("CHAPTER_7"))) {
				openChapter(7);
			} else if (__selectedString.equals(LocalizationSupport.getMessage("CHAPTER_8"))) {
				openChapter(8);
			} else if (__selectedString.equals(LocalizationSupport.getMessage("CHAPTER_9"))) {
				openChapter(9);
			}
		}
	}

	/**
	 * Returns an initiliazed instance of stringItem1 component.
	 * @return the initialized component instance
	 */
	public StringItem getStringItem1() {
		if (stringItem1 == null) {
			// The empty label leaves only the chapter text on screen. The font set here is
			// replaced by loadfontsettings.
			stringItem1 = new StringItem("", null, Item.PLAIN);
			stringItem1.setLayout(Item.LAYOUT_DEFAULT);
			stringItem1.setFont(getFont());
		}
		return stringItem1;
	}

	/**
	 * Returns an initiliazed instance of font component.
	 * @return the initialized component instance
	 */
	public Font getFont() {
		if (font == null) {
			// On the constructor path, loadfontsettings assigns font before the string item is
			// built, so this fallback is not reached there.
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		}
		return font;
	}

	/**
	 * Returns an initiliazed instance of image1 component.
	 * @return the initialized component instance
	 */
	public Image getImage1() {
		if (image1 == null) {
			try {
				image1 = Image.createImage("/hello/header.png");
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
		return image1;
	}

	/**
	 * Returns an initiliazed instance of itemCommand3 component.
	 * @return the initialized component instance
	 */
	public Command getItemCommand3() {
		if (itemCommand3 == null) {
			itemCommand3 = new Command(LocalizationSupport.getMessage("MENU_ITEM_BOOKMARKS"), Command.ITEM, 0);
		}
		return itemCommand3;
	}

	/**
	 * Returns an initiliazed instance of itemCommand4 component.
	 * @return the initialized component instance
	 */
	public Command getItemCommand4() {
		if (itemCommand4 == null) {
			itemCommand4 = new Command(LocalizationSupport.getMessage("MENU_ITEM_SETTINGS"), Command.ITEM, 0);
		}
		return itemCommand4;
	}

	/**
	 * Returns an initiliazed instance of itemCommand5 component.
	 * @return the initialized component instance
	 */
	public Command getItemCommand5() {
		if (itemCommand5 == null) {
			itemCommand5 = new Command(LocalizationSupport.getMessage("MENU_ITEM_ASKAUTHOR"), Command.ITEM, 0);
		}
		return itemCommand5;
	}

	/**
	 * Returns an initiliazed instance of FontSettings component.
	 * @return the initialized component instance
	 */
	public Form getFontSettings() {
		if (FontSettings == null) {
			FontSettings = new Form(LocalizationSupport.getMessage("SETTINGS_TITLE"), new Item[] { getFontFaceGroup(), getFontSizeGroup(), getFontStyleGroup(), getPreviewItem() });
			FontSettings.addCommand(getBackCommand4());
			FontSettings.addCommand(getOkCommand1());
			FontSettings.setCommandListener(this);
			FontSettings.setItemStateListener(isl);
		}
		return FontSettings;
	}

	/**
	 * Returns an initiliazed instance of fontFaceGroup component.
	 * @return the initialized component instance
	 */
	public ChoiceGroup getFontFaceGroup() {
		if (fontFaceGroup == null) {
			fontFaceGroup = new ChoiceGroup("Font Face", Choice.POPUP);
			fontFaceGroup.append("Monospace", null);
			fontFaceGroup.append("Proportional", null);
			fontFaceGroup.append("System", null);
			fontFaceGroup.setSelectedFlags(new boolean[] { false, false, false });
			// MIDP reads a null font as the default font, but the emulator throws on null, so the
			// default font is passed explicitly here and in the two groups below.
			fontFaceGroup.setFont(0, Font.getDefaultFont());
			fontFaceGroup.setFont(1, Font.getDefaultFont());
			fontFaceGroup.setFont(2, Font.getDefaultFont());
		}
		return fontFaceGroup;
	}

	/**
	 * Returns an initiliazed instance of fontSizeGroup component.
	 * @return the initialized component instance
	 */
	public ChoiceGroup getFontSizeGroup() {
		if (fontSizeGroup == null) {
			fontSizeGroup = new ChoiceGroup("Font Size", Choice.POPUP);
			fontSizeGroup.append("Large", null);
			fontSizeGroup.append("Medium", null);
			fontSizeGroup.append("Small", null);
			fontSizeGroup.setSelectedFlags(new boolean[] { false, false, false });
			fontSizeGroup.setFont(0, Font.getDefaultFont());
			fontSizeGroup.setFont(1, Font.getDefaultFont());
			fontSizeGroup.setFont(2, Font.getDefaultFont());
		}
		return fontSizeGroup;
	}

	/**
	 * Returns an initiliazed instance of fontStyleGroup component.
	 * @return the initialized component instance
	 */
	public ChoiceGroup getFontStyleGroup() {
		if (fontStyleGroup == null) {
			fontStyleGroup = new ChoiceGroup("Font Style", Choice.POPUP);
			fontStyleGroup.append("Bold", null);
			fontStyleGroup.append("Italic", null);
			fontStyleGroup.append("Plain", null);
			fontStyleGroup.setSelectedFlags(new boolean[] { false, false, false });
			fontStyleGroup.setFont(0, Font.getDefaultFont());
			fontStyleGroup.setFont(1, Font.getDefaultFont());
			fontStyleGroup.setFont(2, Font.getDefaultFont());
		}
		return fontStyleGroup;
	}

	/**
	 * Returns an initiliazed instance of previewItem component.
	 * @return the initialized component instance
	 */
	public StringItem getPreviewItem() {
		if (previewItem == null) {
			previewItem = new StringItem("Preview: ", "A quick brown fox jumped over the lazy dog");
		}
		return previewItem;
	}

	/**
	 * Returns an initiliazed instance of okCommand component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand() {
		if (okCommand == null) {
			okCommand = new Command("Send Mail", Command.OK, 0);
		}
		return okCommand;
	}

	/**
	 * Returns an initiliazed instance of AskAuthor component.
	 * @return the initialized component instance
	 */
	public Form getAskAuthor() {
		if (AskAuthor == null) {
			AskAuthor = new Form(LocalizationSupport.getMessage("MENU_ITEM_ASKAUTHOR"), new Item[] { getToField(), getFromField(), getSubjectField(), getMessageField() });
			AskAuthor.addCommand(getOkCommand());
			AskAuthor.addCommand(getBackCommand3());
			AskAuthor.setCommandListener(this);
		}
		return AskAuthor;
	}

	/**
	 * Returns an initiliazed instance of toField component.
	 * @return the initialized component instance
	 */
	public TextField getToField() {
		if (toField == null) {
			// The initial text must fit within the 32-character maxSize, or the constructor
			// throws.
			toField = new TextField("To:", "author@mail.example", 32, TextField.ANY);
		}
		return toField;
	}

	/**
	 * Returns an initiliazed instance of subjectField component.
	 * @return the initialized component instance
	 */
	public TextField getSubjectField() {
		if (subjectField == null) {
			subjectField = new TextField("Subject:", "Pregunta", 32, TextField.ANY);
		}
		return subjectField;
	}

	/**
	 * Returns an initiliazed instance of messageField component.
	 * @return the initialized component instance
	 */
	public TextField getMessageField() {
		if (messageField == null) {
			messageField = new TextField("Message Body:", null, 1000, TextField.ANY);
		}
		return messageField;
	}

	/**
	 * Returns an initiliazed instance of Bookmarks component.
	 * @return the initialized component instance
	 */
	public List getBookmarks() {
		if (Bookmarks == null) {
			Bookmarks = new List(LocalizationSupport.getMessage("TITLE_BOOKMARKS"), Choice.IMPLICIT);
			Bookmarks.append(LocalizationSupport.getMessage("BOOKMARK_ADD"), null);
			Bookmarks.append(LocalizationSupport.getMessage("BOOKMARK_OPEN"), null);
			Bookmarks.append(LocalizationSupport.getMessage("BOOKMARK_DELETE"), null);
			Bookmarks.addCommand(getBackCommand2());
			Bookmarks.setCommandListener(this);
			Bookmarks.setSelectedFlags(new boolean[] { false, false, false });
		}
		return Bookmarks;
	}

    /**
     * Returns the first matching index, or -1. It scans all nine slots, not only the first
     * bookmarkCount. Slots at or past bookmarkCount always hold 0, and no chapter number from 1 to
     * 9 equals 0.
     */
    int findIndex(int[] data, int value){
        for(int i=0;i<data.length;i++){
            if(data[i]==value){
                return i;
            }
        }
        return -1;
    }

	/**
	 * Performs an action assigned to the selected list element in the Bookmarks component.
	 */
	public void BookmarksAction() {
		String __selectedString = getBookmarks().getString(getBookmarks().getSelectedIndex());
		if (__selectedString != null) {
			if (__selectedString.equals(LocalizationSupport.getMessage("BOOKMARK_ADD"))) {
                    // The store is closed, deleted and recreated before the write, so afterwards
                    // it holds only the single record written below. deleteRecordStore refuses a
                    // store that is still open, so the close must come first.
                    closeRecStore();
                    deleteRecStore();
                    openRecStore();
                    // A chapter that is already bookmarked is moved to the front instead of being
                    // added twice. The list therefore holds at most one entry per chapter, with
                    // the newest addition always in slot 0, which startMIDlet opens on launch.
                    int currentIndex = findIndex(allBookmarks, currentChapter);
                    if(currentIndex>=0){
                        // Only the entries ahead of the match shift one slot right, which
                        // overwrites the old copy. For [3,5,7] adding 5, the index is 1, the array
                        // becomes [3,3,7], then slot 0 takes 5, giving [5,3,7] with bookmarkCount
                        // still 3.
                        for(int i=currentIndex;i>0;i--){
                            allBookmarks[i] = allBookmarks[i-1];
                        }
                        allBookmarks[0] = currentChapter;
                    }else{
                        // For a new chapter, every stored entry moves one slot right to free slot
                        // 0, and the count grows. For [5,3,7] adding 2, the result is [2,5,3,7]
                        // with bookmarkCount 4. This writes slot bookmarkCount, which must be
                        // below the array length of nine.
                        for(int i=bookmarkCount;i>0;i--){
                            allBookmarks[i] = allBookmarks[i-1];
                        }
                        allBookmarks[0] = currentChapter;
                        bookmarkCount++;
                    }
                    // The list is serialized as comma-joined chapter numbers, so [2,5,3,7] becomes
                    // "2,5,3,7". The constructor parses the same format back.
                    String s="";
                    for(int i=0;i<bookmarkCount;i++){
                        s += ""+allBookmarks[i]+",";
                    }
                    // Trims the trailing comma that the loop leaves.
                    if(s.length()>0){
                        s = s.substring(0, s.length()-1);
                        System.out.println("Storing s is "+s);
                    }
                    writeRecord(s);
                    showAlert("Bookmark", LocalizationSupport.getMessage("BOOKMARK_ADDED"));
			}
			else if (__selectedString.equals(LocalizationSupport.getMessage("BOOKMARK_OPEN"))) {
                   getList().deleteAll();
                   for(int i=0;i<bookmarkCount;i++){
                       // Chapter numbers are 1-based and chapters is 0-based, so chapter 4 shows
                       // chapters[3]. Row i of this list corresponds to allBookmarks[i], which
                       // listAction and okCommand2 rely on.
                       getList().append(chapters[allBookmarks[i]-1], null);
                   }
				switchDisplayable(null, getList());
			} else if (__selectedString.equals(LocalizationSupport.getMessage("BOOKMARK_DELETE"))) {
                    getList1().deleteAll();
                   for(int i=0;i<bookmarkCount;i++){
                       getList1().append(chapters[allBookmarks[i]-1], null);
                   }
				switchDisplayable(null, getList1());
			}
		}
	}

	/**
	 * Returns an initiliazed instance of backCommand2 component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand2() {
		if (backCommand2 == null) {
			backCommand2 = new Command("Back", Command.BACK, 0);
		}
		return backCommand2;
	}

	/**
	 * Returns an initiliazed instance of backCommand3 component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand3() {
		if (backCommand3 == null) {
			backCommand3 = new Command("Back", Command.BACK, 0);
		}
		return backCommand3;
	}

	/**
	 * Returns an initiliazed instance of backCommand4 component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand4() {
		if (backCommand4 == null) {
			backCommand4 = new Command("Back", Command.BACK, 0);
		}
		return backCommand4;
	}

	/**
	 * Returns an initiliazed instance of okCommand1 component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand1() {
		if (okCommand1 == null) {
			okCommand1 = new Command(LocalizationSupport.getMessage("SAVE"), Command.OK, 0);
		}
		return okCommand1;
	}

	/**
	 * Returns an initiliazed instance of backCommand5 component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand5() {
		if (backCommand5 == null) {
			backCommand5 = new Command("Back", Command.BACK, 0);
		}
		return backCommand5;
	}

	/**
	 * Returns an initiliazed instance of list component.
	 * @return the initialized component instance
	 */
	public List getList() {
		if (list == null) {
			list = new List("list", Choice.IMPLICIT);
			list.addCommand(getBackCommand5());
			list.addCommand(getOkCommand2());
			list.setCommandListener(this);
		}
		return list;
	}

	/**
	 * Performs an action assigned to the selected list element in the list component.
	 */
	public void listAction() {
        openChapter(allBookmarks[getList().getSelectedIndex()]);
	}

	/**
	 * Returns an initiliazed instance of backCommand6 component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand6() {
		if (backCommand6 == null) {
			backCommand6 = new Command("Back", Command.BACK, 0);
		}
		return backCommand6;
	}

	/**
	 * Returns an initiliazed instance of list1 component.
	 * @return the initialized component instance
	 */
	public List getList1() {
		if (list1 == null) {
			list1 = new List("list1", Choice.IMPLICIT);
			list1.addCommand(getBackCommand6());
			list1.addCommand(getOkCommand3());
			list1.setCommandListener(this);
		}
		return list1;
	}

	/**
	 * Performs an action assigned to the selected list element in the list1 component.
	 */
	public void list1Action() {
        deletebookmark(getList1().getSelectedIndex());
	}

    /**
     * Removes the entry at a list1 row index and shifts the rest left. For [5,3,7], deleting index
     * 0 gives [3,7,0] and bookmarkCount 2. The displayed list is rebuilt from the new array, so
     * row i still matches allBookmarks[i]. The store is rewritten as a bookmark add does, so the
     * deletion outlasts a restart.
     */
    void deletebookmark(int index){
        
        for(int i=index;i<bookmarkCount;i++){
            // the last slot has no successor and is cleared instead
            allBookmarks[i] = i+1<allBookmarks.length ? allBookmarks[i+1] : 0;
        }
        bookmarkCount--;
        String s="";
         getList1().deleteAll();
               for(int i=0;i<bookmarkCount;i++){
                   getList1().append(chapters[allBookmarks[i]-1], null);
                   s += (i>0 ? "," : "")+allBookmarks[i];
               }
        closeRecStore();
        deleteRecStore();
        openRecStore();
        writeRecord(s);
       showAlert("Bookmar", "Deleted!!");
    }

	/**
	 * Returns an initiliazed instance of okCommand2 component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand2() {
		if (okCommand2 == null) {
			okCommand2 = new Command(LocalizationSupport.getMessage("MENU_ITEM_OPEN"), Command.OK, 0);
		}
		return okCommand2;
	}

	/**
	 * Returns an initiliazed instance of okCommand3 component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand3() {
		if (okCommand3 == null) {
			okCommand3 = new Command(LocalizationSupport.getMessage("BOOKMARK_DELETE"), Command.OK, 0);
		}
		return okCommand3;
	}

	/**
	 * Returns an initiliazed instance of fromField component.
	 * @return the initialized component instance
	 */
	public TextField getFromField() {
		if (fromField == null) {
			fromField = new TextField("From: ", null, 32, TextField.ANY);
		}
		return fromField;
	}
    
	/**
	 * Returns an initiliazed instance of image2 component.
	 * @return the initialized component instance
	 */
	public Image getImage2() {
		if (image2 == null) {
			try {
				image2 = Image.createImage("/hello/splash scrn.png");
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
		return image2;
	}
    
    
    /**
     * midletPaused tells a resume apart from the first start. initialize and startMIDlet, which
     * opens the saved bookmark, therefore run only once.
     */
    public void startApp() {
		if (midletPaused) {
			resumeMIDlet();
		} else {
			initialize();
			startMIDlet();
		}
		midletPaused = false;
	}

	public void pauseApp() {
		midletPaused = true;
	}
        
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * The alert has no next displayable, so after the one-second timeout the display returns to
	 * whatever was current before it.
	 */
	public void showAlert(String alertTitle, String alertMessage) {
		Alert alert = new Alert(alertTitle, alertMessage, null, AlertType.INFO);
		alert.setTimeout(1000);
		getDisplay().setCurrent(alert);
	}

	public String readText(String fileName) throws IOException {
		InputStream file = this.getClass().getResourceAsStream("/hello/" + fileName);
                DataInputStream in = new DataInputStream(file);
		byte[] data;
		try {
		    // The buffer is sized from available() and filled byte by byte. The text is decoded
		    // with the platform default encoding.
		    int count = in.available();
                    System.out.println("Count is: "+count);
		    data = new byte[count];
		    for (int i = 0; i < count; i++) {
		    	data[i] = in.readByte();
		    }
		} finally {
		    in.close();
		}
		return new String(data);
	}
    public void openRecStore(){
        try {
            //The first parameter is the name of the record store.
            //The second parameter indicates that the record store
            //should be created if it does not exist.
          rs = RecordStore.openRecordStore( REC_STORE, true );
        } catch (Exception e) {
          System.out.println("Exception in open store " + e.getMessage());
        }
   }

   public void closeRecStore(){
      try {
         rs.closeRecordStore();
      } catch(Exception e) {
         db(e.toString());
      }
   }
   
   
   public void openRecStore2(){
        try {
            //The first parameter is the name of the record store.
            //The second parameter indicates that the record store
            //should be created if it does not exist.
            rs2 = RecordStore.openRecordStore( REC_STORE2, true );
        } catch (Exception e) {
          System.out.println("Exception in open store " + e.getMessage());
        }
   }

   public void closeRecStore2(){
      try {
         rs2.closeRecordStore();
      } catch(Exception e) {
         db(e.toString());
      }
   }
   
   private void db( String str) {
    System.err.println("Msg: " + str);
   }
   
   public void deleteRecStore(){
      // Only try the delete when any record store exists
      if(RecordStore.listRecordStores() != null){
         try {
            RecordStore.deleteRecordStore( REC_STORE );
         } catch (Exception e) {
           db(e.toString());
         }
      }
   }
   
    public void deleteRecStore2(){
      // Only try the delete when any record store exists
      if(RecordStore.listRecordStores() != null){
         try {
            RecordStore.deleteRecordStore( REC_STORE2 );
         } catch (Exception e) {
           db(e.toString());
         }
      }
   }
	

   public void writeRecord(String  str){
      // getBytes here and new String in readRecords both use the platform default encoding, so
      // writes and reads agree on the same device.
      byte[] rec = str.getBytes();
      
      try {
         rs.addRecord(rec, 0, rec.length);
      } catch (Exception e) {
         db(e.toString());
      }
   }
   public void writeRecord2(String  str){
      byte[] rec = str.getBytes();
      try {
         rs2.addRecord(rec, 0, rec.length);
      } catch (Exception e) {
         db(e.toString());
      }
   }
   /**
    * Returns the text of the last record read. It returns null when the store is empty or was
    * never opened; in that case the exception is logged. Record IDs are taken to run from 1 to
    * getNumRecords, and a store recreated before each write holds one record with ID 1.
    */
   public String readRecords(){
        String data =null;
        try {
            byte[] recData = new byte[10];
            for (int i = 1; i <= rs.getNumRecords(); i++) {
                // The buffer grows to fit the largest record seen so far. len, not the buffer
                // length, bounds each string.
                if (rs.getRecordSize(i) > recData.length)
                    recData = new byte[rs.getRecordSize(i)];
                int len = rs.getRecord(i, recData, 0);
                data = new String(recData,0,len);
                System.out.println("Record #" + i + ": " + new String(recData, 0, len));
                System.out.println("------------------------------");
             }
          } catch (Exception e) {
               db(e.toString());
          }
        return data;
   }
   /**
    * Same reading rules as readRecords, applied to the font settings store.
    */
   public String readRecords2(){
        String data =null;
        try {
            byte[] recData = new byte[10];
            for (int i = 1; i <= rs2.getNumRecords(); i++) {
                if (rs2.getRecordSize(i) > recData.length)
                    recData = new byte[rs2.getRecordSize(i)];
                int len = rs2.getRecord(i, recData, 0);
                data = new String(recData,0,len);
                System.out.println("Record #" + i + ": " + new String(recData, 0, len));
                System.out.println("------------------------------");
             }
          } catch (Exception e) {
               db(e.toString());
          }
        return data;
   }

    public void writeTestData(){
      boolean[] booleans  = {true, false};
      int[]     integers  = {17,    4};
      String[]  strings   = {"Golf", "Tennis"};
      writeStream( booleans, integers, strings );
    }

    /**
     * Writes one record per index as a boolean, an int, then a UTF string, which is the layout
     * readStream expects. bData and iData must be at least as long as sData.
     */
    public void writeStream( boolean[] bData, int[] iData, String[] sData ){
      try {
         //Create the necessary stream classes.
         ByteArrayOutputStream strmBytes
              = new ByteArrayOutputStream();
         DataOutputStream strmDataType
              = new DataOutputStream(strmBytes);
         //Write the data.
         for(int i = 0; i < sData.length; i++){
            strmDataType.writeBoolean(bData[i]); //Write boolean
		
            strmDataType.writeInt(iData[i]);     //Write integer

            strmDataType.writeUTF(sData[i]);     //Write string
            strmDataType.flush();
                
            byte[] record = strmBytes.toByteArray();
            rs.addRecord(record, 0, record.length);
            // Clears the buffer so each record holds only its own triple, not everything written
            // so far.
            strmBytes.reset();
		
         }
         strmBytes.close();
         strmDataType.close();
      } catch (Exception e) {
         db(e.toString());
      }
    }
   
   public void readStream(){
      try {
         // A record longer than this 50-byte buffer makes getRecord throw, and the catch then ends
         // the loop. The streams wrap recData itself, so each getRecord refills exactly what they
         // read.
         byte[] recData = new byte[50];
         
         ByteArrayInputStream strmBytes
              = new ByteArrayInputStream(recData);
         DataInputStream strmDataType
              =new DataInputStream(strmBytes);

         for (int i = 1; i <= rs.getNumRecords(); i++) {
           rs.getRecord(i, recData, 0);
           
           System.out.println("Record #" + i);
           System.out.println("Boolean: " +
                              strmDataType.readBoolean());
           System.out.println("Integer: " +
                              strmDataType.readInt());
           System.out.println("String: "  +
                              strmDataType.readUTF());
           System.out.println("--------------------");
           
           // Rewinds to offset 0 so the next record is parsed from the start of the refilled
           // buffer.
           strmBytes.reset();
         }
         strmBytes.close();
         strmDataType.close();
       } catch (Exception e){
           db(e.toString());
       }
    }

    
        
        
        
    void openChapter(int chapterNumber){
        System.out.println("Hello world");
        // The content key is built from the chapter number, so 3 gives "CHAP3_CONTENT".
        // currentChapter is the value a later bookmark add records.
        stringItem1.setText(LocalizationSupport.getMessage("CHAP"+chapterNumber+"_CONTENT"));
        getDisplay().setCurrent(getForm());
        currentChapter = chapterNumber;
    }
    /**
     * These arrays are indexed by the selected position of the choice groups. Each must keep the
     * order of its group's entries: faces Monospace, Proportional, System; sizes Large, Medium,
     * Small; styles Bold, Italic, Plain.
     */
    int[] fontface = {Font.FACE_MONOSPACE,Font.FACE_PROPORTIONAL,Font.FACE_SYSTEM};
    int[] fontsize = {Font.SIZE_LARGE,Font.SIZE_MEDIUM,Font.SIZE_SMALL};
    int[] fontstyle = {Font.STYLE_BOLD,Font.STYLE_ITALIC,Font.STYLE_PLAIN};
    /**
     * Changes only the preview font while the user moves through the choices. The reading font and
     * the stored settings change only when saveFontSettings runs.
     */
    ItemStateListener isl = new ItemStateListener() {
        public void itemStateChanged(Item item) {
            if (item == getFontFaceGroup() || item == getFontSizeGroup() || item == getFontStyleGroup()) {
                font = Font.getFont(fontface[getFontFaceGroup().getSelectedIndex()],
                        fontstyle[getFontStyleGroup().getSelectedIndex()],
                        fontsize[getFontSizeGroup().getSelectedIndex()]);
                // previewItem is used directly because getFontSettings builds it before
                // registering this listener.
                previewItem.setFont(font);
            }
        }
    };

    private void saveFontSettings() {
        // The font comes from the arrays above, indexed by the current choices. The same indices
        // supply the three fields written to the store below.
        font = Font.getFont(fontface[getFontFaceGroup().getSelectedIndex()], fontstyle[getFontStyleGroup().getSelectedIndex()], fontsize[getFontSizeGroup().getSelectedIndex()]);
        fontFace = fontface[getFontFaceGroup().getSelectedIndex()];
        fontStyle = fontstyle[getFontStyleGroup().getSelectedIndex()];
        fontSize = fontsize[getFontSizeGroup().getSelectedIndex()];
        // Uses the same close, delete, reopen sequence as the bookmark store, so rs2 holds exactly
        // one record.
        closeRecStore2();
        deleteRecStore2();
        openRecStore2();
        // The record holds Font constant values, not choice indices, and loadfontsettings passes
        // them straight to Font.getFont. Monospace, Bold, Medium is stored as "32,1,0".
        writeRecord2(fontFace+","+fontStyle+","+fontSize);
        stringItem1.setFont(font);
        getDisplay().setCurrent(getForm());
    }
    /**
     * requestType is not checked. Any 200 reply body is shown as-is in an alert, and any other
     * reply shows only its status code.
     */
    public void response(int responseCode, int requestType, String responseString) {
       if (responseCode == HttpConnection.HTTP_OK) {
            showAlert("HTTP Response", responseString);
        }
        else {
            showAlert("Network connection error", "Response code: " + responseCode);
        }
    }
}
