/*
 * Lists the rows behind BibleProvider.NOTES_URI in a ListView, with a large title header and a
 * white progress overlay that stays until the first load arrives. onCreate builds the views and
 * adapter, opens the BibleDatabase and starts the loader; onLoadFinished swaps the cursor into the
 * adapter, and getView rewrites each row and colours it by its stored mark. A long press or a
 * row's menu icon opens a context menu that can open the note, toggle a favourite, set or clear a
 * colour mark, share or copy the verse. Each item that changes stored data restarts the same
 * loader so the list reloads. Marking is split in two: showMarkDialog saves the verse id and list
 * position in SharedPreferences, and qdeathKohath reads them back when a colour is picked.
 */
package study.bible.forwomen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class CommandedBecause extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id shared by initLoader and every restartLoader below, so each restart replaces this
     * one loader instead of adding another.
     */
    private static final int NOTES_LOADER = 112;
    public Context context;
    /**
     * Cursor columns matched by index to the view ids in idListViewItem, so both arrays must keep
     * the same order and length; for example "libro" fills R.id.ver_book, which getView then reads
     * as a number and replaces with the book name.
     */
    String[] columns = new String[]{"_id", "texto", "numero", "capitulo", "libro", "mark", "bis", "notas", "date"};
    int[] idListViewItem = new int[]{R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark, R.id.ver_bis, R.id.ver_nota, R.id.note_date};
    private SharedPreferences prefs;
    private VerseCursorAdapter adapter;
    private RelativeLayout loadingContainer;
    private String language;
    private TextView toolbarTitle;
    private BottomSheetDialog dialog;
    private ListView listView;
    private BibleDatabase db;
    /**
     * whiteColor is both the background of an unmarked row and the value onCreateContextMenu
     * compares the row background against to choose the mark item title.
     */
    int whiteColor, grayColor;
    /**
     * Reassigned on every getView call, so these hold the views of the most recently bound row,
     * not of any particular verse.
     */
    private TextView verseIdView, bookView, verseTextView, verseNumView, chapterView, markView, bisView, bookIdView;
    /**
     * Recomputed for each row in getView as the text size in pixels divided by scaledDensity.
     */
    float verseTextSizeSp;
    float bookTextSizeSp;
    private AppCompatActivity activity;
    /**
     * Read from preferences in onCreate; 0, the default, keeps the sizes from the row layout.
     */
    int fontSize;
    private NoteHelper noteHelper = new NoteHelper(this);
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    @Override
    public void onBackPressed() {
        // Sets the slide animation used when this screen is left with the back key.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu info comes from the ListView registered in onCreate, whether the menu was
        // opened by long press or by the row's menu icon.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = menuInfo.position;
        // Values are read from the views getView already rewrote, so the book is the display name
        // and the chapter already ends in ":".
        RelativeLayout rl = (RelativeLayout) menuInfo.targetView;
        TextView verseIdClick = rl.findViewById(R.id.ver_id);
        TextView verseNumClick = rl.findViewById(R.id.ver_num);
        TextView verseTextClick = rl.findViewById(R.id.ver_texto);
        TextView verseChapClick = rl.findViewById(R.id.ver_chap);
        TextView verseBookClick = rl.findViewById(R.id.ver_book);
        TextView verseMarkClick = rl.findViewById(R.id.ver_mark);
        String verseId = String.valueOf(verseIdClick.getText());
        String verseNum = String.valueOf(verseNumClick.getText());
        String verseChap = String.valueOf(verseChapClick.getText());
        String verseText = String.valueOf(verseTextClick.getText());
        String verseBook = String.valueOf(verseBookClick.getText());
        String verseMark = String.valueOf(verseMarkClick.getText());
        // The shared text is the reference line, the quoted verse text, the app title string and
        // the store page of this package; with book "John", chapter "3:" and verse "16" the first
        // line ends in "John 3:16".
        String body = "\u271D " + verseBook + " " + verseChap + verseNum + "\n\n" +
                "\"" + verseText + "\"" + "\n\n" +
                getResources().getString(R.string.title) +
                "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();


        switch (item.getItemId()) {
            case R.id.note:
                // verseId comes from the ver_id view and must parse as an int; any other text
                // throws NumberFormatException here.
                noteHelper.openNote(Integer.parseInt(verseId));

                return true;

            case R.id.fav:
                // The flag returned by toggleFavorite picks which of the two messages is shown.
                if (db.toggleFavorite(verseId)) {
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(activity).restartLoader(NOTES_LOADER, null, this);
                return true;

            case R.id.mark:

                // The cast relies on getView having set the row background with
                // setBackgroundColor, which leaves a ColorDrawable.
                ColorDrawable verseColor = (ColorDrawable) rl.getBackground();
                int backgroundColor = verseColor.getColor();

                // The branch is chosen by the stored mark, not the colour shown. getView keeps
                // the two in step by painting white exactly when the mark is "0".
                if (verseMark.equals("0")) {
                    // Only opens the colour sheet; the mark itself is written later by
                    // qdeathKohath.
                    showMarkDialog(verseId, position);
                } else {
                    // Storing 0 makes getView paint the row white on the next bind, and the
                    // animation fades the current colour to white meanwhile.
                    db.setMark(verseId,0);
                    appHelper.animateBackground(context,rl,backgroundColor,whiteColor, 300,0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");

                }
                // Runs in both branches; after the sheet is opened nothing is stored yet, and
                // qdeathKohath restarts the loader again once a colour is chosen.
                LoaderManager.getInstance(activity).restartLoader(NOTES_LOADER, null, this);
                return true;

            case R.id.share:
                // Sends the same body as the copy and WhatsApp items, through the system chooser
                // so the user picks the target app.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                share.putExtra(Intent.EXTRA_TEXT, body);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));

                return true;

            case  R.id.whats:
                Intent whats = new Intent();
                whats.setAction(Intent.ACTION_SEND);
                // startActivity throws when no WhatsApp package handles the intent. This item is
                // made visible only when appHelper.isWhatsAppInstalled is true.
                whats.setPackage("com.whatsapp");
                whats.putExtra(Intent.EXTRA_TEXT, body);
                whats.setType("text/plain");
                startActivity(whats);

                return true;

            case R.id.copy:
                // Uses android.text.ClipboardManager, whose setText stores body as plain text; if
                // the service is null, nothing is copied and no message is shown.
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(body);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;

                default:
                // Any other id, such as the listen item that onCreateContextMenu hides, goes to
                // the default handling.
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply R.id.versiculosList, used below as the list.
        setContentView(R.layout.priest_believed);
        context = this;
        activity = this;
        appHelper.applyWindowStyle(this,getWindow());


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // toolbarTitle is assigned only in this branch, and the title text set further down
            // depends on it, so the screen needs a support action bar.
            @SuppressLint("InflateParams") View v = LayoutInflater.from(this).inflate(R.layout.follow_false, null);
            toolbarTitle = v.findViewById(R.id.toolbar_title);

            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);

        }

        if (analytics != null) {
            analytics.logScreen(this, "Notes");
        }
        toolbarTitle.setText(getResources().getString(R.string.notes));
        prefs = appHelper.getPreferences(context);
        language = appHelper.getLanguage(context);
        // The stored size is in sp; 0 when unset, which getView treats as keeping the layout
        // sizes.
        fontSize = prefs.getInt("fontSize", 0);
        // If a loader with this id already exists for the activity, initLoader reuses it and its
        // last result instead of starting a new query.
        LoaderManager.getInstance(this).initLoader(NOTES_LOADER, null, this);
        whiteColor = getResources().getColor(R.color.colorWhite);
        grayColor = getResources().getColor(R.color.colorMark);


        // Opened here and closed in onDestroy; getView, both menu callbacks and qdeathKohath query
        // or update it in between.
        db = new BibleDatabase(this);
        db.open();

        // Defining ListView object
        listView = findViewById(R.id.versiculosList);
        RelativeLayout.LayoutParams params;
        ProgressBar progressBar;
        // A white overlay holding the progress bar, added on top of the content below and hidden
        // by onLoadFinished.
        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);

        // While the adapter has no rows the ListView shows this progress bar in place of the list.
        listView.setEmptyView(progressBar);



        // The spinner is 100 by 100 pixels, not dp, centred in the overlay.
        params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingContainer.addView(progressBar, params);


        // Adding to android.R.id.content places the overlay above the inflated layout so the list
        // is covered until data arrives.
        ViewGroup vg = findViewById(android.R.id.content);
        vg.addView(loadingContainer);


        TextView title = new TextView(this);
        title.setText(getResources().getString(R.string.notes));
        // Text size in sp; the 15 dp paddings are converted to pixels with dpToPx.
        title.setTextSize(34);
        title.setTextColor(getResources().getColor(R.color.colorPrimary));
        title.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
        title.setGravity(Gravity.START);
        // A TextView not yet added to a parent returns null here, so in practice the else branch
        // creates the params.
        AbsListView.LayoutParams param = (AbsListView.LayoutParams) title.getLayoutParams();
        if (param != null) {
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // If previously LayoutParams was null create a new one.
            param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

// Now set these params on your textview
        title.setLayoutParams(param);

        // The header is not selectable, and it takes list position 0, so list positions of verses
        // are one higher than cursor positions.
        listView.addHeaderView(title, null, false);



        // Starts with no cursor; rows appear only after onLoadFinished swaps one in.
        adapter = new VerseCursorAdapter(this, R.layout.obededom_proper, null, columns, idListViewItem, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base class fills each view id from its matching cursor column before the
                // fields below read them.
                View row = super.getView(position, convertView, parent);

                verseIdView = row.findViewById(R.id.ver_id);
                verseTextView = row.findViewById(R.id.ver_texto);
                verseNumView = row.findViewById(R.id.ver_num);
                markView = row.findViewById(R.id.ver_mark);
                chapterView = row.findViewById(R.id.ver_chap);
                bookView = row.findViewById(R.id.ver_book);
                bookIdView = row.findViewById(R.id.book_id);

                ImageView verMenu = row.findViewById(R.id.ver_menu);
                bisView = row.findViewById(R.id.ver_bis);

                // At this point ver_book still holds the numeric book id from the "libro" column,
                // which getBookName turns into a name.
                final int bookID= Integer.parseInt(bookView.getText().toString());
                final String bookName = db.getBookName(bookID);
                final String verseChapterClick = chapterView.getText().toString();
                final String verseBookClick = appHelper.formatText(bookName,language);
                // Both strings are passed through formatText with the stored language, and the
                // verse text is then parsed as HTML so markup in it is rendered.
                final String parseVerseText = appHelper.formatText(verseTextView.getText().toString(), language);
                final String verseBisClick = String.valueOf(bisView.getText());
                final String verseMarkClick = String.valueOf(markView.getText());
                
                // Must run before the book name is written into ver_book, since the row click
                // later parses book_id as the book number.
                bookIdView.setText(bookView.getText().toString());
                verseTextView.setText(Html.fromHtml(parseVerseText));
                bookView.setText(verseBookClick);
                // The ":" appended here makes body read as "Book 3:16" from chapter "3" and verse
                // "16". appHelper.extractNumber in the row click strips it off again before parsing.
                chapterView.setText(verseChapterClick+":");

                // Mark values: 0 paints white, 1 paints the colorMark resource, and any other
                // value is used as the colour itself, as stored by qdeathKohath, for example the
                // value of R.color.thanameelMidst.
                int intVerseMark = Integer.parseInt(verseMarkClick);
                int mark;
                if(intVerseMark == 1) {
                    mark = grayColor;
                } else {
                    mark = intVerseMark;
                }

                // Without this check a mark of 0 would be applied as a fully transparent colour
                // instead of white.
                row.setBackgroundColor(verseMarkClick.equals("0") ? whiteColor : mark);

                // Both branches set a typeface because recycled rows keep the style of the verse
                // they showed before.
                if (verseBisClick.equals("1")) {
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                }

                verseTextSizeSp = (verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
                bookTextSizeSp = (bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity);

                // With a stored size of 18 the book, chapter and verse number get 20 sp and the
                // verse text 18 sp.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }
                // The listener is set again on every bind, so it always reads the views of the
                // verse the row currently shows.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TextView verseNumClick = v.findViewById(R.id.ver_num);
                        TextView verseBookClick = v.findViewById(R.id.ver_book);
                        TextView verseChapterClick = v.findViewById(R.id.ver_chap);
                        TextView verseBookIdClick = v.findViewById(R.id.book_id);

                        String verseBook = verseBookClick.getText().toString();
                        String verseChapter = verseChapterClick.getText().toString();

                        int chapterIdInt = Integer.parseInt(appHelper.extractNumber(verseChapter));
                        // Parses the book number copied into book_id, since ver_book now holds a
                        // name.
                        int bookIdInt = Integer.parseInt(verseBookIdClick.getText().toString());
                        int verseNumInt = Integer.parseInt(verseNumClick.getText().toString());
                        // This is the chapter count of the verse's book, passed on to
                        // appHelper.openChapter.
                        int chapterCount = db.getChapterCount(bookIdInt);

                        appHelper.openChapter(context, verseBook, chapterIdInt, bookIdInt, verseNumInt, chapterCount, 0);
                    }
                });

                verMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request passes up to the ListView, which supplies the row's
                        // AdapterContextMenuInfo that both context menu callbacks cast.
                        openContextMenu(v);
                    }
                });

                return row;
            }

        };

        // Makes a long press on any row open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                view.setSelected(true);
                // Selecting an item only marks it selected and reloads the list; no data is
                // changed.
                LoaderManager.getInstance(activity).restartLoader(NOTES_LOADER, null, CommandedBecause.this);
            }
        });


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.judgments_pillar, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem audio = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout rl = (RelativeLayout) info.targetView;
        TextView verseIdClick = rl.findViewById(R.id.ver_id);
        String verseId = String.valueOf(verseIdClick.getText());

        // The listen item from the menu resource is never shown on this screen.
        audio.setVisible(false);

        // The WhatsApp item is shown only when the app is found, which keeps the direct intent in
        // onContextItemSelected from being sent otherwise.
        if(appHelper.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // When the verse is not a favourite the item keeps the title from the menu resource.
        if (db.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // Unlike onContextItemSelected, which branches on the stored mark, the title here is
        // chosen from the painted background colour.
        ColorDrawable verseColor = (ColorDrawable) rl.getBackground();
        int backgroundColor = verseColor.getColor();
        if (backgroundColor == whiteColor) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; the list must not be bound again after this.
        db.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button finishes the screen, and the call still goes on to the default
            // handling.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the screen resumes, the ExtraData preference is set to an empty string.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Asks for every column with no selection or sort order, so row order is whatever the
        // provider returns.
        return new CursorLoader(this, BibleProvider.NOTES_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The overlay is hidden on the first result and nothing in this class shows it again.
        loadingContainer.setVisibility(View.INVISIBLE);
        // swapCursor hands the new cursor to the adapter without closing the old one, which the
        // loader still manages.
        adapter.swapCursor(data);

        // An empty result keeps the list empty and shows the long notes_empty message.
        if (data.getCount() == 0) {
            appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");

        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        adapter.swapCursor(null);
    }

    // Click handler of the colour picker sheet: applies the chosen colour to the stored verse,
    // or fades it back to white when the mark could not be set.
    public void qdeathKohath(View view) {
        // Reads the values saved by showMarkDialog; if they are missing the defaults are verse id
        // "1" and position 0.
        String verseId = prefs.getString("ver_id_color", "1");
        int versePosition = prefs.getInt("ver_position_color", 0);
        // Finds the row view from the position saved when the menu was opened, so the list must
        // not have scrolled that row out of reach.
        View v = appHelper.getViewByPosition(versePosition, listView);
        // One colour resource for each button id handled by the switch below.
        int gray = getResources().getColor(R.color.bdistressAbroad);
        int blue = getResources().getColor(R.color.thanameelMidst);
        int green = getResources().getColor(R.color.nobadiahServant);
        int skyBlue = getResources().getColor(R.color.isimonAppearance);
        int marineBlue = getResources().getColor(R.color.wreproachUrged);
        int pink = getResources().getColor(R.color.rinhabitedGifts);
        int yellow = getResources().getColor(R.color.aferventlyWeight);
        int orange = getResources().getColor(R.color.tchaldeesMurmurings);
        int violet = getResources().getColor(R.color.ajonathanAgainst);
        int brown = getResources().getColor(R.color.dforwardHirams);

        // Every case follows the same pattern: on a successful setMark the row fades from white to
        // the colour and a message is shown, otherwise it fades from that colour back to white; an
        // id not listed changes nothing stored.
        switch (view.getId()) {

            case R.id.blue:
                if (db.setMark(verseId, blue)) {
                    appHelper.animateBackground(context,v,whiteColor,blue, 300,0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context,v,blue,whiteColor, 300,0);
                }
                break;
            case R.id.brown:
                if (db.setMark(verseId, brown)) {
                    appHelper.animateBackground(context,v,whiteColor,brown, 300,0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context,v,brown,whiteColor, 300,0);
                }
                break;
            case R.id.green:
                if (db.setMark(verseId, green)) {
                    appHelper.animateBackground(context,v,whiteColor,green, 300,0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context,v,green,whiteColor, 300,0);
                }
                break;
            case R.id.violet:
                if (db.setMark(verseId, violet)) {
                    appHelper.animateBackground(context,v,whiteColor,violet, 300,0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context,v,violet,whiteColor, 300,0);
                }
                break;
            case R.id.marineblue:
                if (db.setMark(verseId, marineBlue)) {
                    appHelper.animateBackground(context,v,whiteColor,marineBlue, 300,0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context,v,marineBlue,whiteColor, 300,0);
                }
                break;
            case R.id.skyblue:
                if (db.setMark(verseId, skyBlue)) {
                    appHelper.animateBackground(context,v,whiteColor,skyBlue, 300,0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context,v,skyBlue,whiteColor, 300,0);
                }
                break;
            case R.id.gray:
                if (db.setMark(verseId, gray)) {
                    appHelper.animateBackground(context,v,whiteColor,gray, 300,0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context,v,gray,whiteColor, 300,0);
                }
                break;
            case R.id.pink:
                if (db.setMark(verseId, pink)) {
                    appHelper.animateBackground(context,v,whiteColor,pink, 300,0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context,v,pink,whiteColor, 300,0);
                }
                break;
            case R.id.orange:
                if (db.setMark(verseId, orange)) {
                    appHelper.animateBackground(context,v,whiteColor,orange, 300,0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context,v,orange,whiteColor, 300,0);
                }
                break;

            case R.id.yellow:
                if (db.setMark(verseId, yellow)) {
                    appHelper.animateBackground(context,v,whiteColor,yellow, 300,0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context,v,yellow,whiteColor, 300,0);
                }
                break;
        }

        view.setSelected(true);
        // Reloads the list so getView repaints every row from the stored mark rather than from the
        // animation.
        LoaderManager.getInstance(activity).restartLoader(NOTES_LOADER, null, this);

        // dialog is null only if showMarkDialog never ran.
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Saves the verse id and list position before showing the sheet, because the sheet's click
     * handler receives only the clicked view; apply updates the in-memory preferences at once, so
     * qdeathKohath sees the new values even before they are written to disk.
     */
    public void showMarkDialog(String verseId, int position) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.apply();


        @SuppressLint("InflateParams") View sheetView = getLayoutInflater().inflate(R.layout.partakers_brought, null);

        // Each call creates a new sheet and replaces the dialog reference, so qdeathKohath
        // dismisses only the latest one.
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(sheetView);
        dialog.show();
    }


}
