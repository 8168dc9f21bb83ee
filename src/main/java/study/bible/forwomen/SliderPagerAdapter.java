/*
 * Supplies the intro pager with one IntroFragment per entry of a list of slide positions. For
 * example, positions [0, 1, 5] give three pages showing slides 0, 1 and 5.
 */
package study.bible.forwomen;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class SliderPagerAdapter extends FragmentPagerAdapter {
	
	private List<Integer> positions;
	
	public SliderPagerAdapter(FragmentManager fm, int behavior, List<Integer> positions) {
		super(fm, behavior);
		
		this.positions = positions;
	}
	
	@Override
	public int getCount() {
		return positions.size();
	}
	
	@Override
	public Fragment getItem(int i) {
		
		return IntroFragment.newInstance(positions.get(i), getCount());
		
	}
	
}
