package study.bible.forwomen;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

/**
 * The launcher: the permission slides 0 to 5, then the home screen; straight to the home screen
 * once the user has chosen never to be asked.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a user who chose never to be asked sees no slide; the
        // return skips the pager setup.
        if (AppHelper.INSTANCE.getPreferences(this).getBoolean("neverPermissions", false)) {
            openHome();
            return;
        }
        setContentView(R.layout.intro_pager);
        ViewPager pager = findViewById(R.id.pager);
        // One page per slide index 0 to 5; the launcher path expects a count of 6.
        pager.setAdapter(new SliderPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, Arrays.asList(0, 1, 2, 3, 4, 5)));
        findViewById(R.id.introDone).setOnClickListener(v -> openHome());
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // "Ref" tells the home screen it was opened from the intro.
        intent.putExtra("Ref", "IntroActivity");
        startActivity(intent);
        // Finishing keeps the intro off the back stack, so Back from home does not return to the
        // slides.
        finish();
    }
}
