/*
 * Shows the user's favorite verses in a list and lets them act on each one. A CursorLoader with id
 * 112 queries BibleProvider.FAVORITES_URI and hands the cursor to a VerseCursorAdapter, whose
 * getView rewrites each row with the book name, the chapter label, the text size and the mark
 * color. Long-pressing a row or tapping its menu icon opens a context menu whose handler
 * favorites, notes, marks, copies or shares the verse. Each change goes through BibleDatabase and
 * is followed by restarting loader 112 so the list reloads. To mark a verse, showColorPicker
 * stores the verse id and list position in SharedPreferences and opens a bottom sheet; the palette
 * handler qdeathKohath reads those values back, saves the color, refreshes the list and dismisses
 * the sheet.
 */
package study.bible.forwomen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

/**
 * Acts as its own loader callback, so the list is filled only through onLoadFinished and emptied
 * in onLoaderReset.
 */
public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Created with this activity during field initialisation, before onCreate runs.
     */
    private final NoteHelper noteHelper = new NoteHelper(this);
    /**
     * Opened in onCreate and closed in onDestroy, so every query from getView, the menus and the
     * palette must happen between those two calls.
     */
    private BibleDatabase favoriteStore;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    public Context context;
    /**
     * Holds the activity itself and is used as the scope for LoaderManager.getInstance, so every
     * restart targets the loader that onCreate initialised.
     */
    private AppCompatActivity lifecycleOwner;
    /**
     * A white overlay holding a progress bar that covers the content until the first cursor
     * arrives.
     */
    private RelativeLayout loadingLayout;
    private ListView verseList;
    private VerseCursorAdapter cursorAdapter;
    private SharedPreferences preferences;
    private String language;
    /**
     * Stored as a size in sp; 0 means the user has not set one, so rows keep their layout sizes.
     */
    private int fontSize;
    private int whiteColor;
    /**
     * Used as the row color when a verse's mark column holds 1.
     */
    private int markColor;
    /**
     * These row views are reassigned on every getView call, so they only point at the row bound
     * most recently.
     */
    private TextView verseIdView;
    private TextView verseText;
    private TextView verseNumberView;
    private TextView markView;
    private TextView chapterView;
    private TextView bookNumberView;
    // TEXTVIEW QUE ARMAZENA O ID DO LIVRO
    private TextView bookIdView;
    private TextView toolbarTitle;
    private float verseTextScale;
    private float bookTextScale;
    /**
     * Kept so qdeathKohath can close the sheet after a color is chosen.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * The column names pair index by index with viewIds, so "texto" fills R.id.ver_texto and
     * "libro" fills R.id.ver_book; both arrays must keep the same order and length.
     */
    String[] projection = new String[]{"_id", "texto", "numero", "capitulo", "libro", "mark"};
    int[] viewIds = new int[]{R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark};

    @Override
    public void onBackPressed() {
        // The transition is set before super so the exit slides to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    /**
     * Reads the verse from the row's text views, not from the cursor, so the values are the
     * rewritten ones from getView: ver_book holds the book name and ver_chap holds a label such as
     * "3:".
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // VARIAVEIS
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout itemSelected = (RelativeLayout) info.targetView;
        TextView ver_id = itemSelected.findViewById(R.id.ver_id);
        TextView ver_num = itemSelected.findViewById(R.id.ver_num);
        TextView ver_text = itemSelected.findViewById(R.id.ver_texto);
        TextView ver_chap = itemSelected.findViewById(R.id.ver_chap);
        TextView ver_book = itemSelected.findViewById(R.id.ver_book);
        TextView ver_mark = itemSelected.findViewById(R.id.ver_mark);
        String verseId = String.valueOf(ver_id.getText());
        String verseNumber = String.valueOf(ver_num.getText());
        String verseChapter = String.valueOf(ver_chap.getText());
        String verseText = String.valueOf(ver_text.getText());
        String verseBook = String.valueOf(ver_book.getText());
        String verseMark = String.valueOf(ver_mark.getText());
        // For book "John", chapter label "3:" and number "16" this gives a cross sign and "John
        // 3:16", then a blank line, the quoted verse, a blank line, the app title, a blank line
        // and a store page address built from the package name.
        String verseContent = '\u271d' + " " + verseBook + " " + verseChapter + verseNumber + "\n" + "\n" + '"' + verseText + '"' + "\n" + "\n" + getResources().getString(R.string.title) + "\n" + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {
            case R.id.fav:
                // A true result shows the fav_ok message and false shows fav_ok_del.
                if (favoriteStore.toggleFavorite(verseId)) {
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                // Restarting loader 112 queries the provider again, so the list reflects the
                // change.
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                // The id comes from the row text, so a non-numeric value would throw
                // NumberFormatException here.
                noteHelper.openNote(Integer.parseInt(verseId));
                return true;
            case R.id.mark:
                // The cast holds because getView always gives the row a plain background color,
                // which Android stores as a ColorDrawable.
                int colorAlpha = ((ColorDrawable) itemSelected.getBackground()).getColor();
                // A mark of "0" means no color yet, so the picker opens. Any other value clears
                // the mark to 0 and fades the row from its current color to white over 300 ms.
                if (verseMark.equals("0")) {
                    showColorPicker(verseId, position);
                } else {
                    favoriteStore.setMark(verseId, 0);
                    appHelper.animateBackground(context, itemSelected, colorAlpha, whiteColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // This reload runs before the user picks a color; qdeathKohath reloads again once
                // a color has been saved.
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);
                return true;
            case R.id.copy:
                // If the service lookup returns null, both the copy and its message are skipped.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    clipboardManager.setText(verseContent);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, verseContent);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain-text ACTION_SEND, with
                // share_text as the subject.
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                Intent whatsIntent = new Intent();
                whatsIntent.setAction(Intent.ACTION_SEND);
                // setPackage sends the intent to one fixed app; onCreateContextMenu only shows
                // this item when appHelper.isWhatsAppInstalled returns true.
                whatsIntent.setPackage("com.whatsapp");
                whatsIntent.putExtra(Intent.EXTRA_TEXT, verseContent);
                whatsIntent.setType("text/plain");
                startActivity(whatsIntent);
                return true;
        }
        // Item ids this switch does not handle fall through to the default behaviour.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // XML
        setContentView(R.layout.water_worship);

        // CONTEXT
        context = this;

        // LIFECYCLEOWNER
        lifecycleOwner = this;

        // SET COLOR STATUS BAR
        appHelper.applyWindowStyle(this, getWindow());

        // TOOLBAR
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The inflated follow_false view replaces the default title, and toolbarTitle is taken
            // from it so the screen title can be set below.
            View view = LayoutInflater.from(this).inflate(R.layout.follow_false, null);
            toolbarTitle = view.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // ANALITICS
        if (analytics != null) {
            // Records this screen under the name "Favorites".
            analytics.logScreen(this, "Favorites");
        }

        // ACTION BAR TITLE
        toolbarTitle.setText(getResources().getString(R.string.favorites));

        // PREFERENCES
        preferences = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

        // IDIOMA PRINCIPAL
        language = appHelper.getLanguage(context);

        // FONT SIZE
        fontSize = preferences.getInt("fontSize", 0);

        // CURSORLOADER - INICIALIZANDO O CURSORLORDER
        LoaderManager.getInstance(this).initLoader(112, null, this);

        // COLOR MARK
        whiteColor = getResources().getColor(R.color.colorWhite);
        // whiteColor also serves as the "no mark" test in onCreateContextMenu, which compares a
        // row's background against it.
        markColor = getResources().getColor(R.color.colorMark);

        // FAVORITE SQLITE
        favoriteStore = new BibleDatabase(this);
        // The database must be open before any row is bound, because getView calls getBookName and
        // the click handler calls getChapterCount.
        favoriteStore.open();

        // CRIA A LISTVIEW
        verseList = findViewById(R.id.versiculosList);

        // LOADING LAYOUT
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // PROGRESSBAR
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        // These full-size params are replaced when the bar is added to the overlay with its own
        // params.
        ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(progressParams);
        progressBar.setIndeterminate(true);
        // The same bar is the list's empty view, so the ListView shows or hides it depending on
        // whether the adapter has rows.
        verseList.setEmptyView(progressBar);
        // The size is in pixels, 100 by 100, centred in the overlay.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);
        ViewGroup vg = findViewById(android.R.id.content);
        // Adding the overlay to the content root puts it on top of the list until onLoadFinished
        // hides it.
        vg.addView(loadingLayout);

        // CABEÇALHO PARA A LISTVIEW
        TextView title = new TextView(this);
        title.setText(getResources().getString(R.string.favorites));
        title.setTextSize(34);
        title.setTextColor(getResources().getColor(R.color.colorPrimary));
        // Turns 15 dp into pixels so the padding scales with screen density.
        int padding = appHelper.dpToPx(context, 15);
        title.setPadding(padding, padding, 0, padding);
        title.setGravity(Gravity.START);
        // A new TextView has no layout params yet, so the else branch usually runs; a ListView
        // header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) title.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        title.setLayoutParams(headerParams);
        // Passing false makes the header unselectable, and because it counts as position 0, list
        // positions are one ahead of cursor rows.
        verseList.addHeaderView(title, null, false);

        // ADAPTER
        cursorAdapter = new VerseCursorAdapter(this, R.layout.behold_numbered, null, projection, viewIds, 0) {
            // super.getView fills the row from the cursor through projection and viewIds; the code
            // below then rewrites some fields and sets colors, sizes and listeners.
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                verseIdView = view.findViewById(R.id.ver_id);
                verseText = view.findViewById(R.id.ver_texto);
                verseNumberView = view.findViewById(R.id.ver_num);
                markView = view.findViewById(R.id.ver_mark);
                chapterView = view.findViewById(R.id.ver_chap);
                bookNumberView = view.findViewById(R.id.ver_book);
                bookIdView = view.findViewById(R.id.book_id);
                ImageView verseMenu = view.findViewById(R.id.ver_menu);
                // Before it is rewritten, ver_book holds the numeric "libro" column, which is
                // parsed to look up the book name.
                String bookNumber = bookNumberView.getText().toString();
                int bookId = Integer.parseInt(bookNumber);
                String bookName = favoriteStore.getBookName(bookId);
                String chapter = chapterView.getText().toString();
                // bookNumber is reused here to hold the formatted book name.
                bookNumber = appHelper.formatText(bookName, language);
                String text = appHelper.formatText(verseText.getText().toString(), language);
                String mark = String.valueOf(markView.getText());

                // PREENCHE AS INFORMAÇÕES NA VIEW
                bookIdView.setText((bookNumberView.getText().toString()));
                // Html.fromHtml renders any markup in the verse text instead of showing the tags.
                verseText.setText(Html.fromHtml(text));
                bookNumberView.setText(bookNumber);
                // TEXT SIZE IN SP
                verseTextScale = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextScale = bookNumberView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // Chapter "3" is shown as "3:"; the click handler removes the colon again with
                // extractNumber.
                chapterView.setText(chapter + ":");
                // The mark column holds 0 for no mark, 1 for the default mark color, or a stored
                // ARGB color value, which may be negative, used as is.
                int color = Integer.parseInt(mark);
                if (color == 1) {
                    color = markColor;
                }
                // SE MARK FOR 0 COR É BRANCA, SENAO O PROPRIO NUMERO É A COR (1 = COR DE MARCA PADRAO)
                view.setBackgroundColor(mark.equals("0") ? whiteColor : color);
                // APENAS SE A VARIAVEL FOR = 0, A FONT SIZE INCREASE NÃO SERÁ ATIVADA
                if (fontSize > 0) {
                    bookNumberView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumberView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }
                // AO CLICAR NO ITEM DA LISTVIEW
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View itemSelected) {
                        TextView ver_num = itemSelected.findViewById(R.id.ver_num);
                        TextView ver_book = itemSelected.findViewById(R.id.ver_book);
                        TextView ver_chap = itemSelected.findViewById(R.id.ver_chap);
                        TextView book_id = itemSelected.findViewById(R.id.book_id);
                        String verseBook = String.valueOf(ver_book.getText());
                        // appHelper.extractNumber turns the "3:" label into a digit string before
                        // parsing.
                        String verseChapter = appHelper.extractNumber(String.valueOf(ver_chap.getText()));
                        int verseChapterInt = Integer.parseInt(verseChapter);
                        int verseBookInt = Integer.parseInt(String.valueOf(book_id.getText()));
                        int verseNumberInt = Integer.parseInt(String.valueOf(ver_num.getText()));
                        // The chapter count for the book comes from favoriteStore and is passed
                        // along with the book name, chapter, book id and verse number.
                        appHelper.openChapter(context, verseBook, verseChapterInt, verseBookInt, verseNumberInt, favoriteStore.getChapterCount(verseBookInt), 0);
                    }
                });
                // The menu icon opens the same context menu that a long press on the row opens.
                verseMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });
                return view;
            }
        };

        // EXIBE AS INFORMAÇÕES DO SQLITE NA LISTVIEW
        verseList.setAdapter(cursorAdapter);
        // Registering the list makes a long press call onCreateContextMenu and then
        // onContextItemSelected.
        registerForContextMenu(verseList);
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);

                // Tapping a list item marks the view as selected and reloads the favorites.
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, FavoritesActivity.this);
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
        MenuItem listen = menu.findItem(R.id.listen);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout itemSelected = (RelativeLayout) info.targetView;
        TextView ver_id = itemSelected.findViewById(R.id.ver_id);
        String verseId = String.valueOf(ver_id.getText());
        // Rows with mark 0 got whiteColor in getView, so a white background means the verse is
        // unmarked.
        int colorAlpha = ((ColorDrawable) itemSelected.getBackground()).getColor();

        listen.setVisible(false);
        if (appHelper.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // The default favorite title is kept unless the store reports this verse as a favorite.
        if (favoriteStore.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        if (colorAlpha == whiteColor) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        favoriteStore.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow finishes the activity; the result still comes from super.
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

        // Resets the "ExtraData" preference to an empty string each time the screen comes back
        // into view.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // COR DOS VERSICULOS
    public void qdeathKohath(View view) {
        // GET PREFERENCES FROM SHAREDPREFERENCES
        String verseId = preferences.getString("ver_id_color", "1");
        int versePosition = preferences.getInt("ver_position_color", 0);
        // The position includes the header, matching the list position from the context menu.
        View verseRow = appHelper.getViewByPosition(versePosition, verseList);
        // COLOR PALETE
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

        switch (view.getId()) {
            case R.id.blue:
                // When setMark returns true the row fades from white to the new color.
                // Otherwise it fades back to white.
                if (favoriteStore.setMark(verseId, blue)) {
                    appHelper.animateBackground(context, verseRow, whiteColor, blue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }else{
                    appHelper.animateBackground(context, verseRow, blue, whiteColor, 300, 0);
                    break;
                }
            // Each case below follows the blue case with its own color; only a true result from
            // setMark shows the mark_ok message.
            case R.id.pink:
                if (favoriteStore.setMark(verseId, pink)) {
                    appHelper.animateBackground(context, verseRow, whiteColor, pink, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }else{
                    appHelper.animateBackground(context, verseRow, pink, whiteColor, 300, 0);
                    break;
                }
            case R.id.marineblue:
                if (favoriteStore.setMark(verseId, marineBlue)) {
                    appHelper.animateBackground(context, verseRow, whiteColor, marineBlue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }else{
                    appHelper.animateBackground(context, verseRow, marineBlue, whiteColor, 300, 0);
                    break;
                }
            case R.id.yellow:
                if (favoriteStore.setMark(verseId, yellow)) {
                    appHelper.animateBackground(context, verseRow, whiteColor, yellow, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }else{
                    appHelper.animateBackground(context, verseRow, yellow, whiteColor, 300, 0);
                    break;
                }
            case R.id.green:
                if (favoriteStore.setMark(verseId, green)) {
                    appHelper.animateBackground(context, verseRow, whiteColor, green, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }else{
                    appHelper.animateBackground(context, verseRow, green, whiteColor, 300, 0);
                    break;
                }
            case R.id.skyblue:
                if (favoriteStore.setMark(verseId, skyBlue)) {
                    appHelper.animateBackground(context, verseRow, whiteColor, skyBlue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }else{
                    appHelper.animateBackground(context, verseRow, skyBlue, whiteColor, 300, 0);
                    break;
                }
            case R.id.violet:
                if (favoriteStore.setMark(verseId, violet)) {
                    appHelper.animateBackground(context, verseRow, whiteColor, violet, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }else{
                    appHelper.animateBackground(context, verseRow, violet, whiteColor, 300, 0);
                    break;
                }
            case R.id.orange:
                if (favoriteStore.setMark(verseId, orange)) {
                    appHelper.animateBackground(context, verseRow, whiteColor, orange, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }else{
                    appHelper.animateBackground(context, verseRow, orange, whiteColor, 300, 0);
                    break;
                }
            case R.id.gray:
                if (favoriteStore.setMark(verseId, gray)) {
                    appHelper.animateBackground(context, verseRow, whiteColor, gray, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }else{
                    appHelper.animateBackground(context, verseRow, gray, whiteColor, 300, 0);
                    break;
                }
            case R.id.brown:
                if (favoriteStore.setMark(verseId, brown)) {
                    appHelper.animateBackground(context, verseRow, whiteColor, brown, 300,0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }else{
                    appHelper.animateBackground(context, verseRow, brown, whiteColor, 300, 0);
                    break;
                }
        }

        // The tapped palette view is marked as selected before the list reloads and the sheet
        // closes.
        view.setSelected(true);

        // Reloads the favorites so each row's background matches the saved mark.
        LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);

        // REMOVE O POP UP
        BottomSheetDialog menu = bottomSheet;
        // The sheet is null if the picker was never opened, so the dismiss is skipped in that
        // case.
        if (menu != null) {
            menu.dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = BibleProvider.FAVORITES_URI;
        return new CursorLoader(this, baseUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hides the overlay once data arrives, even if the cursor is empty.
        loadingLayout.setVisibility(View.INVISIBLE);
        cursorAdapter.swapCursor(cursor);
        // An empty result shows the favorites_empty message for the LONG duration.
        if (cursor.getCount() == 0) {
            appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the adapter's reference to the cursor before the loader releases it.
        cursorAdapter.swapCursor(null);
    }

    // CHAMADA QUANDO O VERSICULO AINDA NÃO TEM UMA COR DE MARCA
    public void showColorPicker(final String idVer, int idPosition) {
        // PUT STRING DATA
        SharedPreferences.Editor editor = preferences.edit();
        // The id and position are saved in preferences because the palette buttons call
        // qdeathKohath, which reads these values back.
        editor.putString("ver_id_color", idVer);
        editor.putInt("ver_position_color", idPosition);
        // apply writes to disk in the background, but the in-memory values change at once, so
        // qdeathKohath reads the new id and position.
        editor.apply();
        // The bottom sheet's content is inflated from partakers_brought without a parent view.
        final View layout = getLayoutInflater().inflate(R.layout.partakers_brought, null);

        // Keep the reference so qdeathKohath can dismiss this sheet.
        bottomSheet = new BottomSheetDialog(FavoritesActivity.this);
        bottomSheet.setContentView(layout);
        bottomSheet.show();
    }
}
