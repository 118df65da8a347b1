/*
 * Pager adapter with three fixed pages: CatalogueFragment at position 0, BookFlagFragment at 1 and
 * BookImagesFragment at 2. Each fragment is created on its first request and kept in a field, so
 * later requests return the same instance.
 */
package com.gv.djc.adapter;

import android.support.v4.app.Fragment;

import com.gv.djc.qcRead.BookFlagFragment;
import com.gv.djc.qcRead.BookImagesFragment;
import com.gv.djc.qcRead.CatalogueFragment;

public class ReadPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
  CatalogueFragment firstFragment;
  BookFlagFragment secondFragment;
  BookImagesFragment thirdFragment;

    public ReadPagerAdapter( android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Any position outside 0 to 2 returns null; getCount keeps the pager within that range.
        if(position == 0){

            if(firstFragment==null){
                firstFragment =new CatalogueFragment();
            }
            return  firstFragment;
        } else if(position == 1){
            if(secondFragment==null){
                secondFragment =new BookFlagFragment();
            }
            return  secondFragment;
        }else if(position == 2){
            if(thirdFragment==null){
                thirdFragment =new BookImagesFragment();
            }
            return  thirdFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        // Fixed page count that matches the three branches of getItem.
        return 3;
    }
}
