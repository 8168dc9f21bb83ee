package study.bible.forwomen;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Chapter reading screen. It implements SearchView.OnQueryTextListener and
 * LoaderManager.LoaderCallbacks<Cursor>, so search text and the verse cursor reach it through
 * those callbacks.
 */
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
  
  /**
   * Kept as Integer rather than int, so it may be null until a book is chosen; unboxing before
   * then throws.
   */
  private Integer bookId;
  
  private Integer bookIndex;
  
  private String bookName;
  
  private int bookTotal;
  
  /**
   * Integer and so nullable until set; the same unboxing rule holds for chapterQuant, bookIndex
   * and dailyFlag.
   */
  private Integer chapterNum;
  
  private Integer chapterQuant;
  
  private Context context;
  
  /**
   * Colours are held as resolved int values, not resource ids.
   */
  private int colorAccent;
  
  private int colorBlack;
  
  private int colorMark;
  
  private int colorWhite;
  
  private int colorYellow;
  
  private Integer dailyFlag;
  
  private int fontSize;
  
  /**
   * The dialogs are built once with this activity during construction, before onCreate, so their
   * constructors get an activity that is not yet attached.
   */
  private final FontSizeDialog fontDialog = new FontSizeDialog(this);
  
  private final ChapterPickerDialog chapterPicker = new ChapterPickerDialog(this);
  
  private final NoteDialog noteDialog = new NoteDialog(this);
  
  private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
  
  private final BibleUtils bibleUtils = BibleUtils.INSTANCE;
  
  /**
   * Cursor columns bound to views by position: each name here pairs with the view id at the same
   * index in cursorViewIds, so both arrays must keep the same length and order.
   */
  private final String[] cursorColumns = { "_id", "numero", "texto", "mark", "bis" };
  
  /**
   * View ids matching cursorColumns one for one; adding or reordering an entry means changing the
   * other array in step.
   */
  private final int[] cursorViewIds = { R.id.ver_id, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis };
  
  private BottomSheetDialogHolder.Type bottomSheetUnused;
}
