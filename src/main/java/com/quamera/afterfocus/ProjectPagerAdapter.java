package com.quamera.afterfocus;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Supplies one padded ImageView per project name, showing that project's thumbnail. A null name
 * list gives zero pages.
 */
class ProjectPagerAdapter extends PagerAdapter {
    ProjectListActivity activity;

    ProjectPagerAdapter(ProjectListActivity a) {
        activity = a;
    }

    @Override
    public int getCount() {
        return activity.projectNames == null ? 0 : activity.projectNames.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Bitmap bitmap = activity.loadThumbnail((String) activity.projectNames.get(position));
        ImageView imgView = new ImageView(activity);
        // The padding is 20 density-independent pixels, so a density of 2 gives 40 pixels on each
        // side.
        int padding = (int) (20.0f * ProjectListActivity.density);
        imgView.setPadding(padding, padding, padding, padding);
        imgView.setImageBitmap(bitmap);

        container.addView(imgView);

        // The returned view is the key that isViewFromObject compares by identity.
        return imgView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every item makes the pager drop and rebuild all pages when
        // the data set changes, instead of reusing pages that are already shown.
        return POSITION_NONE;
    }
}
