package com.cyrevex;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.fetch.BaseFragment;
import com.cyrevex.fetch.FixturesFragment;
import com.cyrevex.utils.DateHelper;

import java.util.Calendar;

/**
 * Una pagina FixturesFragment per ogni campionato di ChampionshipRegistry.enabledChampionships, nello
 * stesso ordine: la pagina 0 è quella live. Tiene le istanze vive delle pagine, così MainActivity
 * può chiamare la pagina corrente, e la data scelta per la pagina live (null = oggi).
 */
public class MatchPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<BaseFragment> fragments = new SparseArray<>();
    /**
     * Giorno mostrato dalla pagina live; null quando mostra oggi, senza filtro.
     */
    public Calendar selectedDate = null;

    /**
     * activity è l'ospite delle pagine: ogni FixturesFragment lo raggiunge da sé con getActivity().
     */
    public MatchPagerAdapter(FragmentManager fm, MainActivity activity) {
        super(fm);
    }

    public void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * La pagina in posizione position, come il ViewPager la mostra; null se non è ancora stata
     * creata.
     */
    public BaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        FixturesFragment fragment = new FixturesFragment();
        Bundle args = new Bundle();
        args.putSerializable(BaseFragment.argChampionship, ChampionshipRegistry.enabledChampionships.get(position));
        args.putInt(BaseFragment.argPosition, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Il FragmentManager riusa la pagina con lo stesso id: l'id è quello del campionato, così una
     * lista riordinata nelle impostazioni non ripresenta la pagina di un altro campionato.
     */
    @Override
    public long getItemId(int position) {
        return ChampionshipRegistry.enabledChampionships.get(position).id.hashCode();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return ChampionshipRegistry.enabledChampionships.size();
    }

    /**
     * Il nome del campionato; per la pagina live con un giorno scelto, quel giorno.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        Championship championship = ChampionshipRegistry.enabledChampionships.get(position);
        if (position == 0 && selectedDate != null)
            return DateHelper.format(selectedDate.getTime());
        return championship.name;
    }
}
