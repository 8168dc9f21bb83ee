/*
 * Shows one chapter as a list of verses loaded through a cursor loader from BibleProvider, with
 * in-chapter search, marks, favourites, notes, sharing and speech. onCreate reads the book,
 * chapter and target verse from the launching intent, opens the database and starts loader 0.
 * Later changes from a search, an unmark or a picked colour restart that same loader, and
 * onLoadFinished swaps the new cursor into the adapter. Each row keeps its verse id and mark value
 * in views of its own, and the context menu reads these back to act on the pressed verse.
 * Colouring takes two steps: the verse id is stored in the preferences before the colour sheet
 * opens, and qdeathKohath reads it back when a colour is tapped.
 */
package study.bible.forwomen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Locale;
import java.util.Set;

public class HeardWhich
  extends BaseActivity
  implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>
{
  // Each ad network that fails raises this; past six the web banner is used instead.
  private int adAttempts = 1;
  
  private LinearLayout adLayout;
  
  private ImageView commentsIcon;
  
  private ImageView notesIcon;
  
  private ImageView numbersToggle;
  
  private ImageView soundIcon;
  
  private TextView titleView;
  
  private LinearLayout topMenu;
  
  private BibleDatabase bibleDb;
  
  private Integer bookId;
  
  private Integer bookIndex;
  
  private String bookName;
  
  private int bookTotal;
  
  private Integer chapterNum;
  
  private Integer chapterQuant;
  
  private Context context;
  
  private int colorAccent;
  
  private int colorBlack;
  
  private int colorMark;
  
  private int colorWhite;
  
  private int colorYellow;
  
  private Integer dailyFlag;
  
  private int fontSize;
  
  private final FontSizeDialog fontDialog = new FontSizeDialog(this);
  
  private final ChapterPickerDialog chapterPicker = new ChapterPickerDialog(this);
  
  private final NoteHelper noteHelper = new NoteHelper(this);
  
  private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
  
  private final AppHelper appHelper = AppHelper.INSTANCE;
  
  /**
   * Bound in order to cursorViewIds, so _id fills ver_id, mark fills ver_mark, and so on; both
   * arrays must keep the same length and order.
   */
  private final String[] cursorColumns = { "_id", "numero", "texto", "mark", "bis" };
  
  private final int[] cursorViewIds = { R.id.ver_id, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis };
  
  private BottomSheetDialogHolder.Type bottomSheetUnused;

  private ListView verseList;

  private VerseCursorAdapter adapter;

  private SharedPreferences prefs;

  private BottomSheetDialog bottomSheet;

  /**
   * Speech engine from the latest listen call; it is replaced on each call and shut down in
   * onDestroy.
   */
  private TextToSpeech tts;

  /** The verse to scroll to once the chapter is loaded; 0 once done. */
  private int targetVerse;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.water_worship);
    context = this;
    appHelper.applyWindowStyle(this, getWindow());

    // Needs the activity to be started with extras. A missing ChapQuant, Flag or Ver reads as 0,
    // so with no Ver no verse is scrolled to.
    Bundle extras = getIntent().getExtras();
    bookId = extras.getInt("Book", 1);
    bookIndex = bookId;
    chapterNum = extras.getInt("Chap", 1);
    chapterQuant = extras.getInt("ChapQuant");
    bookName = extras.getString("BookName");
    dailyFlag = extras.getInt("Flag");
    targetVerse = extras.getInt("Ver");

    prefs = appHelper.getPreferences(this);
    // A size of 0 means none was chosen, and rows keep the layout's sizes.
    fontSize = prefs.getInt("fontSize", 0);
    colorWhite = getResources().getColor(R.color.colorWhite);
    colorMark = getResources().getColor(R.color.colorMark);
    // Opened here and closed in onDestroy; the context menu and the colour sheet use it for
    // favourites and marks.
    bibleDb = new BibleDatabase(this);
    bibleDb.open();

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
      View view = LayoutInflater.from(this).inflate(R.layout.follow_false, null);
      titleView = view.findViewById(R.id.toolbar_title);
      titleView.setText(bookName + " " + chapterNum);
      // The title opens the chapter grid of this book.
      titleView.setOnClickListener(v -> chapterPicker.showChapterList(bookIndex, chapterQuant, bookName));
      actionBar.setCustomView(view);
      actionBar.setDisplayShowCustomEnabled(true);
    }
    analytics.logScreen(this, "Chapter");

    verseList = findViewById(R.id.versiculosList);
    adapter = new VerseCursorAdapter(this, R.layout.verse_item, null, cursorColumns, cursorViewIds, 0) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView verseText = row.findViewById(R.id.ver_texto);
        TextView verseNumber = row.findViewById(R.id.ver_numero);
        String mark = ((TextView) row.findViewById(R.id.ver_mark)).getText().toString();
        // As in the lists: 0 is unmarked, 1 the default mark colour, else the colour itself.
        int markColor = Integer.parseInt(mark);
        // For example, a stored 1 gives colorMark, while a stored colour such as 0xFFFF0000 is
        // used as the background unchanged.
        row.setBackgroundColor(markColor == 0 ? colorWhite : markColor == 1 ? colorMark : markColor);
        verseText.setText(Html.fromHtml(appHelper.formatText(verseText.getText().toString(), appHelper.getLanguage(context))));
        // "B:" links in the text open the referenced verse.
        verseText.setMovementMethod(BibleLinkMovementMethod.getInstance());
        // With fontSize 16 the number is drawn at 18 and the text at 16.
        if (fontSize > 0) {
          verseNumber.setTextSize(fontSize + 2);
          verseText.setTextSize(fontSize);
        }
        row.findViewById(R.id.ver_menu).setOnClickListener(v -> openContextMenu(v));
        return row;
      }
    };
    verseList.setAdapter(adapter);
    registerForContextMenu(verseList);
    // Loader id 0 with no args loads the whole chapter; every restart in this class reuses id 0,
    // so a newer query replaces the older one.
    LoaderManager.getInstance(this).initLoader(0, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // args is null on the first load and after mark changes, which also yields the whole chapter.
    String query = args == null ? "" : args.getString("query", "");
    // An empty query shows the whole chapter again.
    if (query.isEmpty()) {
      return new CursorLoader(this, BibleProvider.VERSES_URI, null, "libro = ? AND capitulo = ?",
          new String[] { String.valueOf(bookId), String.valueOf(chapterNum) }, null);
    }
    // The query is wrapped in %, so text containing it anywhere matches: "love" becomes "%love%".
    return new CursorLoader(this, BibleProvider.VERSES_URI, null, "libro = ? AND capitulo = ? AND texto LIKE ?",
        new String[] { String.valueOf(bookId), String.valueOf(chapterNum), "%" + query + "%" }, null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // The loader owns the cursors, so the old one is not closed here.
    adapter.swapCursor(data);
    // This runs only on the first load, because targetVerse is cleared afterwards and later
    // searches leave the scroll alone. With Ver 5, the row whose numero is 5 is selected by its
    // cursor position.
    if (targetVerse > 0) {
      for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
        if (data.getInt(data.getColumnIndexOrThrow("numero")) == targetVerse) {
          verseList.setSelection(data.getPosition());
        }
      }
      targetVerse = 0;
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Drops the cursor the loader is about to close, so the list stops reading it.
    adapter.swapCursor(null);
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    return onQueryTextChange(query);
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    Bundle args = new Bundle();
    args.putString("query", newText);
    // restartLoader drops the running query, so each keystroke reloads the chapter filtered by the
    // current text; empty text brings every verse back.
    LoaderManager.getInstance(this).restartLoader(0, args, this);
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.reader, menu);
    SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
    searchView.setOnQueryTextListener(this);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_font) {
      fontDialog.show();
      return true;
    }
    // The up arrow closes this screen and returns to whatever launched it.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    getMenuInflater().inflate(R.menu.judgments_pillar, menu);
    RelativeLayout row = (RelativeLayout) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
    String verseId = ((TextView) row.findViewById(R.id.ver_id)).getText().toString();
    menu.findItem(R.id.whats).setVisible(appHelper.isWhatsAppInstalled(context));
    // Favourite state comes from the database, and mark state from the row's mark view, where "0"
    // means unmarked.
    if (bibleDb.isFavorite(verseId)) {
      menu.findItem(R.id.fav).setTitle(getResources().getText(R.string.fav_del));
    }
    boolean marked = !((TextView) row.findViewById(R.id.ver_mark)).getText().toString().equals("0");
    menu.findItem(R.id.mark).setTitle(getResources().getText(marked ? R.string.mark_del : R.string.mark));
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    RelativeLayout row = (RelativeLayout) info.targetView;
    String verseId = ((TextView) row.findViewById(R.id.ver_id)).getText().toString();
    String verseNumber = ((TextView) row.findViewById(R.id.ver_numero)).getText().toString();
    String verseText = ((TextView) row.findViewById(R.id.ver_texto)).getText().toString();
    String verseMark = ((TextView) row.findViewById(R.id.ver_mark)).getText().toString();
    // For verse 16 of chapter 3 it reads "✝ <book> 3:16", then the quoted text, the app title and
    // a store link built from this package name. Share, the single-app send and copy all use it.
    String verseContent = "\u271d " + bookName + " " + chapterNum + ":" + verseNumber + "\n\n\"" + verseText + "\"\n\n"
        + getResources().getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

    switch (item.getItemId()) {
      case R.id.note:
        noteHelper.openNote(Integer.parseInt(verseId));
        return true;
      case R.id.fav:
        // A true result from toggleFavorite shows fav_ok, and a false one shows fav_ok_del.
        appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(bibleDb.toggleFavorite(verseId) ? R.string.fav_ok : R.string.fav_ok_del)), "SHORT");
        return true;
      case R.id.mark:
        // An unmarked verse opens the colour sheet; a marked one is unmarked.
        if (verseMark.equals("0")) {
          // Saved so that qdeathKohath, called later from the sheet, knows which verse to colour.
          prefs.edit().putString("ver_id_color", verseId).apply();
          bottomSheet = new BottomSheetDialog(this);
          bottomSheet.setContentView(getLayoutInflater().inflate(R.layout.partakers_brought, null));
          bottomSheet.show();
        } else {
          bibleDb.setMark(verseId, 0);
          appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
          // Reloads with null args, so the list shows the whole chapter with the mark cleared.
          LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
        return true;
      case R.id.share:
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
        sendIntent.putExtra(Intent.EXTRA_TEXT, verseContent);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
        return true;
      case R.id.whats:
        Intent whatsIntent = new Intent(Intent.ACTION_SEND);
        // Sends straight to one app's package with no chooser; onCreateContextMenu shows this item
        // only when that app is installed.
        whatsIntent.setPackage("com.whatsapp");
        whatsIntent.putExtra(Intent.EXTRA_TEXT, verseContent);
        whatsIntent.setType("text/plain");
        startActivity(whatsIntent);
        return true;
      case R.id.copy:
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(verseContent);
        appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
        return true;
      case R.id.listen:
        // Speaks only the verse text shown in the row, not its reference.
        listen(verseText);
        return true;
      default:
        return super.onContextItemSelected(item);
    }
  }

  /**
   * Speaks the verse in the language and voice chosen in the settings.
   */
  private void listen(final String text) {
    // Only one engine is kept: the previous one is shut down before a new one starts.
    if (tts != null) {
      tts.shutdown();
    }
    tts = new TextToSpeech(this, status -> {
      if (status != TextToSpeech.SUCCESS) {
        return;
      }
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
      // The setting is a language code with an optional region after "_": "en_US" gives
      // Locale("en", "US") and "es" gives Locale("es"). The default comes from the tts_lang
      // string.
      String[] language = settings.getString("pref_audio_lang", getString(R.string.tts_lang)).split("_");
      tts.setLanguage(language.length > 1 ? new Locale(language[0], language[1]) : new Locale(language[0]));
      // The voice value starts with the voice name, followed by its other details after ";".
      String voiceName = settings.getString("pref_audio_voices", "").split(";")[0];
      // If the list is null or no voice has that name, the voice is not set.
      Set<Voice> voices = tts.getVoices();
      if (voices != null) {
        for (Voice voice : voices) {
          if (voice.getName().equals(voiceName)) {
            tts.setVoice(voice);
          }
        }
      }
      // QUEUE_FLUSH drops anything still queued, so the new verse starts at once; "verse" is the
      // utterance id.
      tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "verse");
    });
  }

  /**
   * Stores the colour picked in the colour sheet on the verse chosen in the verse menu.
   */
  public void qdeathKohath(View view) {
    // buttons and colors are parallel: the i-th button stores the i-th colour, so both arrays must
    // keep the same length and order.
    int[] buttons = { R.id.blue, R.id.brown, R.id.green, R.id.violet, R.id.marineblue, R.id.skyblue, R.id.gray, R.id.pink, R.id.orange, R.id.yellow };
    int[] colors = { R.color.thanameelMidst, R.color.dforwardHirams, R.color.nobadiahServant, R.color.ajonathanAgainst, R.color.wreproachUrged,
        R.color.isimonAppearance, R.color.bdistressAbroad, R.color.rinhabitedGifts, R.color.tchaldeesMurmurings, R.color.aferventlyWeight };
    for (int i = 0; i < buttons.length; i++) {
      // Only the tapped button matches. It uses the verse id saved before the sheet opened, or "1"
      // if none was saved, and shows the message only when setMark returns true.
      if (view.getId() == buttons[i] && bibleDb.setMark(prefs.getString("ver_id_color", "1"), getResources().getColor(colors[i]))) {
        appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
      }
    }
    // Reloads the whole chapter to show the colour, then closes the sheet; bottomSheet is set in
    // onContextItemSelected, so this must run only from that sheet.
    LoaderManager.getInstance(this).restartLoader(0, null, this);
    bottomSheet.dismiss();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the speech engine and the database opened in onCreate.
    if (tts != null) {
      tts.shutdown();
    }
    bibleDb.close();
  }
}
