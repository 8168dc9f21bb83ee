/*
 * Lists the verses the user has marked, loaded by a CursorLoader from
 * BibleProvider.HIGHLIGHTED_URI and shown through an anonymous VerseCursorAdapter. Its getView
 * rewrites each bound row: it looks up the book name, prefixes a tinted marker glyph for marked
 * verses, and applies the preferred font and size. A long press or the row's menu icon opens a
 * context menu to share, copy, favorite, annotate or mark a verse. Marking an unmarked verse goes
 * through showColorPicker, which stores the verse id and list position in SharedPreferences for
 * qdeathKohath to read back when a color is tapped. The BibleDatabase is opened in onCreate and
 * closed in onDestroy.
 */
package study.bible.forwomen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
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
 * Screen that lists marked verses from BibleProvider.HIGHLIGHTED_URI through loader 112,
 * which every change below restarts so the list shows the new state.
 */
public class HereinHeavily extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private ListView versesList;
	/**
	 * These fields are reassigned on every getView call, so they point at the views of whichever
	 * row was rendered last, not at a particular verse.
	 */
	private TextView idView, verseTextView, markView, numView, chapterView, bookView, bookIdView;
	private TextView toolbarTitle;
	/**
	 * A white overlay holding the progress bar, laid over the whole content view until
	 * onLoadFinished hides it.
	 */
	private RelativeLayout loadingLayout;

	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private final AppHelper appHelper = AppHelper.INSTANCE;

	/**
	 * This is built during field initialisation with the activity itself, before onCreate has run.
	 */
	private NoteHelper noteHelper = new NoteHelper(this);

	/**
	 * Holds the activity so the anonymous listeners can reach LoaderManager and the callbacks,
	 * where a bare this would mean the listener.
	 */
	private AppCompatActivity loaderContext;
	public Context context;
	private SharedPreferences prefs;
	private VerseCursorAdapter adapter;
	private BibleDatabase db;
	private BottomSheetDialog bottomSheet;
	/**
	 * A fontSize of 0 (the preference default) means the layout's own sizes are kept. grayColor is
	 * the background of an unmarked row, and markColor replaces a stored mark value of 1.
	 */
	private int fontSize, grayColor, markColor;
	private float verseSizeSp, numberSizeSp;
	private String fontName;
	
	/**
	 * The adapter pairs this array with columnIds by index, so the column at index i is written
	 * into view i. For example, "libro" lands in R.id.ver_book as a number before getView swaps in
	 * the book name. Both arrays must keep the same order and length.
	 */
	String[] columns = new String[] {
			"_id", "texto", "numero", "capitulo", "libro", "mark"
	};

	int[] columnIds = new int[] {
			R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark
	};

	@Override
	public void onBackPressed() {
		// Requests the slide animations, then lets the default back handling close the screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every value below is read back from the row's displayed text, not from the cursor, so it
		// carries getView's formatting, such as the marker prefix on the book and the colon after
		// the chapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Counts the header view added in onCreate, so the first verse is at position 1. That
		// index is later handed to getViewByPosition.
		final int pos = info.position;
		RelativeLayout vwParentRow = (RelativeLayout) info.targetView;

		TextView id = vwParentRow.findViewById(R.id.ver_id);
		TextView num = vwParentRow.findViewById(R.id.ver_num);
		TextView text = vwParentRow.findViewById(R.id.ver_texto);
		TextView chapter = vwParentRow.findViewById(R.id.ver_chap);
		TextView book = vwParentRow.findViewById(R.id.ver_book);
		TextView mark = vwParentRow.findViewById(R.id.ver_mark);

		String ver_id = String.valueOf(id.getText());
		String ver_num = String.valueOf(num.getText());
		String ver_chapter = String.valueOf(chapter.getText());
		String ver_texto = String.valueOf(text.getText());
		String ver_libro = String.valueOf(book.getText());
		String ver_mark = String.valueOf(mark.getText());

		// Swap the highlight marker for a cross in shared text
		ver_libro = ver_libro.replace("\u2588", "\u271d");

		// The colon after the chapter comes from getView. For example, book "Ruth", chapter "1:"
		// and number "16" give "Ruth 1:16", then the quoted text, the app title and the store
		// link, each separated by blank lines.
		final String verseContent = ver_libro + " " + ver_chapter + ver_num + "\n\n\"" + ver_texto + "\"\n\n" + getResources().getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

		switch (item.getItemId()) {

		// The intent is addressed to the WhatsApp package directly, with no chooser. The item is
		// only shown when onCreateContextMenu finds that app installed.
		case R.id.whats:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setPackage("com.whatsapp");
			intent.putExtra(Intent.EXTRA_TEXT, verseContent);
			intent.setType("text/plain");
			startActivity(intent);
			return true;

		case R.id.share:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
			sendIntent.putExtra(Intent.EXTRA_TEXT, verseContent);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
			return true;

		// If the clipboard service is unavailable, nothing is copied and no message is shown, but
		// the item still counts as handled.
		case R.id.copy:
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				clipboard.setText(verseContent);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
			}
			return true;

		case R.id.fav:
			// The toggle's result picks the message: true shows the added text, false shows the
			// removed text.
			if (db.toggleFavorite(ver_id)) {
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
			} else {
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
			}
			LoaderManager.getInstance(loaderContext).restartLoader(112, null, HereinHeavily.this);
			return true;

		case R.id.note:
			// Assumes the id view holds the numeric _id bound from the cursor.
			noteHelper.openNote(Integer.parseInt(ver_id));
			return true;

		case R.id.mark:
			// The cast expects the row background to be a ColorDrawable. The current color is the
			// start point of the fade to grayColor.
			int color = ((ColorDrawable) vwParentRow.getBackground()).getColor();
			// "0" means no mark, which opens the picker. Any other value clears the mark to 0
			// right away.
			if (ver_mark.equals("0")) {
				showColorPicker(ver_id, pos);
			} else {
				db.setMark(ver_id, 0);
				appHelper.animateBackground(context, vwParentRow, color, grayColor, 300, 0);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
			}
			// The list also reloads on the picker path, before any color has been chosen.
			LoaderManager.getInstance(loaderContext).restartLoader(112, null, HereinHeavily.this);
			return true;

		default:
			return super.onContextItemSelected(item);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offerings_cave);
		context = this;
		loaderContext = this;

		// Sets up the action bar with an up arrow and replaces its title with a custom view whose
		// text field becomes toolbarTitle.
		appHelper.applyWindowStyle(this, getWindow());

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(R.layout.follow_false, null);
			toolbarTitle = v.findViewById(R.id.toolbar_title);
			bar.setCustomView(v);
			bar.setDisplayShowCustomEnabled(true);
		}

		if (analytics != null) {
			analytics.logScreen(this, "Highlighted");
		}

		toolbarTitle.setText(getResources().getString(R.string.highlighted));

		// This preference file also holds fontSize, ExtraData and the two keys showColorPicker
		// writes for qdeathKohath.
		prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
		fontName = appHelper.getFontName(context);
		fontSize = prefs.getInt("fontSize", 0);

		// Every restartLoader call in this class uses id 112, so each restart replaces this load
		// and its results arrive in onLoadFinished.
		LoaderManager.getInstance(this).initLoader(112, null, this);

		grayColor = getResources().getColor(R.color.colorDarkGray);
		markColor = getResources().getColor(R.color.colorMark);
		db = new BibleDatabase(this);
		db.open();

		versesList = findViewById(R.id.versiculosList);
		// The same ProgressBar serves as the list's empty view and as the overlay's child. The
		// overlay covers the content until the first load finishes.
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		ProgressBar loader = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		loader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loader.setIndeterminate(true);
		versesList.setEmptyView(loader);
		// A 100 by 100 pixel box centred in the overlay.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(loader, params);
		((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);

		TextView header = new TextView(this);
		header.setText(getResources().getString(R.string.highlighted));
		header.setTextSize(34);
		header.setTextColor(getResources().getColor(R.color.colorPrimary));
		header.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
		header.setGravity(Gravity.START);

		// A freshly created TextView normally has no layout params, so the else branch builds the
		// AbsListView.LayoutParams that a ListView child needs.
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) header.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		header.setLayoutParams(layoutParams);

		// Not selectable. It shifts every adapter position in the list by one.
		versesList.addHeaderView(header, null, false);

		// Starts with no cursor. onLoadFinished and onLoaderReset supply and remove it through
		// swapCursor.
		adapter = new VerseCursorAdapter(this, R.layout.behold_numbered, null, columns, columnIds, 0) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView binds the cursor columns first. The rest of this method reads
				// those bound texts back and overwrites several of them.
				View view = super.getView(position, convertView, parent);
				idView = view.findViewById(R.id.ver_id);
				verseTextView = view.findViewById(R.id.ver_texto);
				numView = view.findViewById(R.id.ver_num);
				markView = view.findViewById(R.id.ver_mark);
				chapterView = view.findViewById(R.id.ver_chap);
				bookView = view.findViewById(R.id.ver_book);
				bookIdView = view.findViewById(R.id.book_id);
				final ImageView menuImg = view.findViewById(R.id.ver_menu);

				// Parsing works only because super.getView has just rebound the numeric libro
				// value. By the end of this method bookView holds the name instead.
				final int bookId = Integer.parseInt(bookView.getText().toString());
				String bookNameRaw = db.getBookName(bookId);
				String chapNumber = chapterView.getText().toString();

				String bookName = appHelper.applyFont(bookNameRaw, fontName);
				String verText = appHelper.applyFont(verseTextView.getText().toString(), fontName);
				String markText = String.valueOf(markView.getText());

				// Keeps the numeric book id before bookView is replaced, so the click handler can
				// still read it.
				bookIdView.setText(bookView.getText().toString());
				// The verse text, after applyFont, is parsed as HTML before display.
				verseTextView.setText(Html.fromHtml(verText));

				// A stored 0 means unmarked, 1 becomes markColor, and any other value is used as
				// the color itself. qdeathKohath stores color ints, so a picked blue is drawn as
				// that blue.
				int ver_mark = Integer.parseInt(markText);
				ver_mark = ver_mark == 1 ? markColor : ver_mark;

				bookView.setTypeface(Typeface.DEFAULT);

				if (!markText.equals("0")) {
					String markCharUnic = "\u2588";
					// The marked name becomes the glyph, a space and the name. The share text and
					// the click handler both rely on this prefix.
					bookName = markCharUnic + " " + bookName;
					bookView.setText(appHelper.tintSymbol(bookName, markCharUnic, ver_mark));
				} else {
					bookView.setText(bookName);
				}

				// For example, chapter 3 shows as "3:". The click handler strips this with
				// extractNumber.
				chapterView.setText(chapNumber + ":");

				final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
				verseSizeSp = verseTextView.getTextSize() / scaledDensity;
				numberSizeSp = bookView.getTextSize() / scaledDensity;

				// With a preferred size of 16, the book, chapter and number become 18 sp and the
				// verse text 16 sp. The float setTextSize is in sp.
				if (fontSize > 0) {
					bookView.setTextSize(fontSize + 2);
					chapterView.setTextSize(fontSize + 2);
					numView.setTextSize(fontSize + 2);
					verseTextView.setTextSize(fontSize);
				}

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView number = v.findViewById(R.id.ver_num);
						TextView book = v.findViewById(R.id.ver_book);
						TextView chapter = v.findViewById(R.id.ver_chap);
						TextView bookId = v.findViewById(R.id.book_id);

						String bookName = book.getText().toString();
						// Each value is parsed from the row's texts, so the chapter, book id and
						// verse number views must hold plain numbers apart from the colon.
						int chapterNumber = Integer.parseInt(appHelper.extractNumber(chapter.getText().toString()));
						int bookIdInt = Integer.parseInt(bookId.getText().toString());
						int verseNumber = Integer.parseInt(number.getText().toString());

						// The chapter count is looked up from the numeric book id and passed on
						// with the verse position so openChapter can open at that verse.
						int chapterCount = db.getChapterCount(bookIdInt);
						// The marker and the space after it are removed from a marked name.
						appHelper.openChapter(context, bookName.replace("\u2588 ", ""),
											  chapterNumber, bookIdInt, verseNumber, chapterCount, 0);

					}
				});

				menuImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the same context menu that a long press on the list brings up.
						openContextMenu(v);
					}
				});

				return view;
			}
		};

		// Registers the list so a long press on a row builds the menu in onCreateContextMenu.
		registerForContextMenu(versesList);
		versesList.setAdapter(adapter);

		versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Marks the row selected, then reloads the list.
				v.setSelected(true);
				LoaderManager.getInstance(loaderContext).restartLoader(112, null, HereinHeavily.this);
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

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The same row lookup as in onContextItemSelected. Only the id is needed here to check the
		// favorite state.
		RelativeLayout vwParentRow = (RelativeLayout) info.targetView;
		TextView id = vwParentRow.findViewById(R.id.ver_id);
		String ver_id = String.valueOf(id.getText());

		// The listen item is always hidden on this screen.
		listen.setVisible(false);

		// The WhatsApp item is shown only when appHelper.isWhatsAppInstalled reports it.
		if (appHelper.isWhatsAppInstalled(context)) {
			whats.setVisible(true);
		} else {
			whats.setVisible(false);
		}

		// The title only changes for favorites. Otherwise the menu resource's own title stays.
		if (db.isFavorite(ver_id)) {
			fav.setTitle(getResources().getText(R.string.fav_del));
		}

		int color = ((ColorDrawable) vwParentRow.getBackground()).getColor();

		// The choice rests on the row's background color, not on the mark column: a background
		// equal to grayColor offers "mark", anything else offers removal.
		if (color == grayColor) {
			mark.setTitle(getResources().getText(R.string.mark));
		} else {
			mark.setTitle(getResources().getText(R.string.mark_del));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		db.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Finishes the screen, then still passes the item to the superclass and returns its
		// result.
		case android.R.id.home:
			this.finish();
			break;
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
		// Resets the ExtraData preference to an empty string each time the screen resumes.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Handles a color choice from the bottom sheet opened by showColorPicker
	public void qdeathKohath(View view) {

		int versePosition;
		View verseRow;
		String ver_id;

		// Reads back what showColorPicker stored. If the keys are missing, the defaults "1" and 0
		// apply. The position includes the header offset, and getViewByPosition turns it into the
		// on-screen row.
		ver_id = prefs.getString("ver_id_color", "1");
		versePosition = prefs.getInt("ver_position_color", 0);
		verseRow = appHelper.getViewByPosition(versePosition, versesList);

		// The ten palette colors a button can pick. Each case below stores one of them as the
		// verse's mark.
		int gray = getResources().getColor(R.color.bdistressAbroad);
		int blue = getResources().getColor(R.color.thanameelMidst);
		int green = getResources().getColor(R.color.nobadiahServant);
		int yellow = getResources().getColor(R.color.aferventlyWeight);
		int pink = getResources().getColor(R.color.rinhabitedGifts);
		int brown = getResources().getColor(R.color.dforwardHirams);
		int marineBlue = getResources().getColor(R.color.wreproachUrged);
		int skyBlue = getResources().getColor(R.color.isimonAppearance);
		int orange = getResources().getColor(R.color.tchaldeesMurmurings);
		int violet = getResources().getColor(R.color.ajonathanAgainst);

		// In each case, if setMark returns true the row fades from grayColor to the chosen color
		// and a confirmation shows. Otherwise it fades from that color back to grayColor with no
		// message. Tapping blue with a successful write, for example, fades gray to blue.
		switch (view.getId()) {
			case R.id.blue:
			if (db.setMark(ver_id, blue)) {
				appHelper.animateBackground(context, verseRow, grayColor, blue, 300, 0);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, verseRow, blue, grayColor, 300, 0);
			}

			break;
			case R.id.yellow:
			if (db.setMark(ver_id, yellow)) {
				appHelper.animateBackground(context, verseRow, grayColor, yellow, 300, 0);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, verseRow, yellow, grayColor, 300, 0);
			}

			break;
			case R.id.green:
			if (db.setMark(ver_id, green)) {
				appHelper.animateBackground(context, verseRow, grayColor, green, 300, 0);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, verseRow, green, grayColor, 300, 0);
			}

			break;
			case R.id.pink:
			if (db.setMark(ver_id, pink)) {
				appHelper.animateBackground(context, verseRow, grayColor, pink, 300, 0);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, verseRow, pink, grayColor, 300, 0);
			}

			break;
			case R.id.marineblue:
			if (db.setMark(ver_id, marineBlue)) {
				appHelper.animateBackground(context, verseRow, grayColor, marineBlue, 300, 0);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, verseRow, marineBlue, grayColor, 300, 0);
			}

			break;
			case R.id.brown:
			if (db.setMark(ver_id, brown)) {
				appHelper.animateBackground(context, verseRow, grayColor, brown, 300, 0);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, verseRow, brown, grayColor, 300, 0);
			}

			break;
			case R.id.gray:
			if (db.setMark(ver_id, gray)) {
				appHelper.animateBackground(context, verseRow, grayColor, gray, 300, 0);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, verseRow, gray, grayColor, 300, 0);
			}

			break;
			case R.id.skyblue:
			if (db.setMark(ver_id, skyBlue)) {
				appHelper.animateBackground(context, verseRow, grayColor, skyBlue, 300, 0);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, verseRow, skyBlue, grayColor, 300, 0);
			}

			break;
			case R.id.orange:
			if (db.setMark(ver_id, orange)) {
				appHelper.animateBackground(context, verseRow, grayColor, orange, 300, 0);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, verseRow, orange, grayColor, 300, 0);
			}

			break;
			case R.id.violet:
			if (db.setMark(ver_id, violet)) {
				appHelper.animateBackground(context, verseRow, grayColor, violet, 300, 0);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, verseRow, violet, grayColor, 300, 0);
			}

			break;
			default:
			break;
		}
		view.setSelected(true);
		// Reloads the list so getView redraws the marker with the stored color, then closes the
		// sheet. bottomSheet stays null until showColorPicker has run.
		LoaderManager.getInstance(loaderContext).restartLoader(112, null, this);
		if (bottomSheet != null) {
			bottomSheet.dismiss();
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Hiding the overlay reveals the list. A cursor with zero rows still gets swapped in, and
		// a long message reports the empty state.
		loadingLayout.setVisibility(View.INVISIBLE);
		adapter.swapCursor(data);
		if (data.getCount() == 0) {
			appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = BibleProvider.HIGHLIGHTED_URI;
		// No projection, selection or sort order is passed, so the provider's defaults decide the
		// columns and their order.
		return new CursorLoader(this, uri, null, null, null, null);
	}

	public void showColorPicker(String verse_id, int versePosition) {
		// The verse id and position go to preferences rather than fields, and qdeathKohath reads
		// them back when a color button reports its click.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ver_id_color", verse_id);
		editor.putInt("ver_position_color", versePosition);
		editor.apply();
		View view = getLayoutInflater().inflate(R.layout.partakers_brought, null);
		// A new dialog is created on each call and replaces the stored reference that qdeathKohath
		// dismisses.
		bottomSheet = new BottomSheetDialog(this);
		bottomSheet.setContentView(view);
		bottomSheet.show();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Removes the cursor from the adapter when the loader is reset.
		adapter.swapCursor(null);
	}
}
