/*
 * Supplies a ViewPager with three instruction pages, each a new ImageView showing one of three
 * drawables. Each page view is added to the container and returned as its own key, which is why
 * isViewFromObject compares by identity and destroyItem removes that same object.
 */
package com.pelrolia.chitatelapp.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrolia.chitatelapp.R;

public class InstructionPagerAdapter extends PagerAdapter
{
    final MainActivity activity;

    public InstructionPagerAdapter(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        // Fixed page count; positions 0 to 2 match the three drawables chosen below.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // A position outside 0 to 2 would produce an image with no drawable set.
        ImageView image = new ImageView(activity);

        if (position == 0) {
            image.setImageDrawable(activity.getResources().getDrawable(R.drawable.instruction1));
        }
        if (position == 1) {
            image.setImageDrawable(activity.getResources().getDrawable(R.drawable.instruction2));
        }
        if (position == 2) {
            image.setImageDrawable(activity.getResources().getDrawable(R.drawable.instruction3));
        }

        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }
}
