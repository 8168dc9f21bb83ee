package study.bible.forwomen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Diálogo que exibe um grid com os capítulos de um livro e
 * navega para o capítulo selecionado na HeardWhich.
 */
public class ChapterPickerDialog {
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private Context context;
    private SharedPreferences preferences;
    private GridView chapterGrid;
    private TextView selectedView;
    private String lastChapter;

    public ChapterPickerDialog(Context context) {
        this.context = context;
    }

    /**
     *
     * @param bookIndex índice do livro no banco
     * @param chapterCount quantidade de capítulos do livro
     * @param bookName chave/nome usado nas SharedPreferences para last capítulo
     */
    public void showChapterList(final int bookIndex, final int chapterCount, final String bookName) {
        final BibleDatabase db = new BibleDatabase(context);
        db.open();
        Cursor c = db.getChapters(bookIndex);

        // Recupera último capítulo salvo (pode ser null)
        preferences = appHelper.getPreferences(context);
        lastChapter = preferences.getString("last" + bookName, null);

        // Cria o dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The chapter cursor is released with the dialog.
        dialog.setOnDismissListener(d -> c.close());
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.earnestly_scorpions, null);
        // altura mínima em pixels baseada em densidade
        int minHeight = (int) (4000 / context.getResources().getDisplayMetrics().scaledDensity);
        layout.setMinimumHeight(minHeight);
        dialog.setContentView(layout);

        // Define colunas a serem mapeadas (assumindo que a tabela de capítulos usa "capitulo")
        String[] dataColumns = { "capitulo" };
        int[] viewIds = { R.id.capitulo_name };

        TextView gridHeader = layout.findViewById(R.id.gridHeader);
        gridHeader.setText(context.getResources().getString(R.string.chap_list));
        gridHeader.setTextSize(32);
        gridHeader.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        gridHeader.setGravity(Gravity.START);
        gridHeader.setBackgroundResource(R.drawable.border_bottom);
        gridHeader.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));

        chapterGrid = layout.findViewById(R.id.uassyriaJonathanListing);

        // Starts with a null cursor; the chapter cursor is attached later by swapCursor, after the
        // click listener is in place.
        SimpleCursorAdapter adapter = new VerseCursorAdapter(context, R.layout.thereof_apparel, null, dataColumns, viewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView cellText = row.findViewById(R.id.capitulo_name);

                // último? muda fundo e cor
                final String cellValue = (String) cellText.getText();
                // lastChapter may be null; equals then returns false and every cell gets the
                // normal style. Both branches set background and color because recycled rows keep
                // the previous cell's style.
                if (cellValue.equals(lastChapter)) {
                    cellText.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_text_dark));
                    cellText.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    cellText.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_text));
                    cellText.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }
                return row;
            }
        };

        chapterGrid.setAdapter(adapter);

        // Ao clicar em um capítulo -> salvar preferência e iniciar HeardWhich
        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                selectedView = view.findViewById(R.id.capitulo_name);
                String chapterText = selectedView.getText().toString();
                // Throws NumberFormatException if the cell text is not a plain integer.
                Integer chapterNumber = Integer.valueOf(chapterText);

                // marca visualmente
                view.setSelected(true);

                // salva preferência
                SharedPreferences.Editor editor = preferences.edit();
                // Stored as a decimal string such as "12", which is what getView compares against
                // the cell text.
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.apply();

                dialog.dismiss();

                Intent intent = new Intent(context, HeardWhich.class);
                // Android requires this flag to start an activity from a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Book", bookIndex);
                intent.putExtra("Chap", chapterNumber);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                context.startActivity(intent);
            }
        });

        // Carrega o cursor no adapter e fecha o banco
        adapter.swapCursor(c);
        db.close();

        // Se houver last chapter, coloca na seleção depois do layout ser renderizado
        if (lastChapter != null) {
            // Posted so setSelection runs after the grid has laid out its data. Chapter N is at grid
            // position N - 1, and a non-numeric stored value throws in parseInt.
            chapterGrid.post(new Runnable() {
                @Override
                public void run() {
                    int pos = Integer.parseInt(lastChapter);
                    chapterGrid.setSelection(pos - 1);
                }
            });
        }

        dialog.show();
    }
}
