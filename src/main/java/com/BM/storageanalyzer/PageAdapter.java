/*
 * Serves the two fixed pages of the ViewPager2, FilesFragment then ChartFragment. Both are built
 * once in the constructor from FileSystemStructure.currentRoot's path, which must already be set.
 * The same instances are returned by createFragment and by the getters that OutputActivity uses to
 * clear and reinitialize them.
 */
package com.BM.storageanalyzer;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class PageAdapter extends FragmentStateAdapter {
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<Fragment>();
    private static final int tabs = 2;
    PageAdapter(FragmentActivity activity) {
        super(activity);
        fragmentArrayList.add(FilesFragment.newInstance(FileSystemStructure.currentRoot.getPath()));
        fragmentArrayList.add(ChartFragment.newInstance(FileSystemStructure.currentRoot.getPath()));
    }
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragmentArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the fragments' hash codes. containsItem checks against the same values, so both
        // pages always count as present.
        return fragmentArrayList.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        for(Fragment f:fragmentArrayList){
            if(f.hashCode() == itemId)
                return true;
        }
        return false;
    }

    Fragment getFilesFragment(){
        return fragmentArrayList.get(0);
    }
    Fragment getChartFragment(){
        return fragmentArrayList.get(1);
    }
    @Override
    public int getItemCount() {
        return tabs;
    }
}
