package com.quamera.afterfocus;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.a_2;

/**
 * One ImageView page per entry in activity.projectNames, each showing that project's thumbnail.
 */
class ProjectPagerAdapter extends a_2 {
    ProjectListActivity activity;

    ProjectPagerAdapter(ProjectListActivity a) {
        activity = a;
    }

    @Override
    public int a() {
        // A null name list counts as zero pages.
        return activity.projectNames == null ? 0 : activity.projectNames.size();
    }

    @Override
    public Object a(ViewGroup container, int position) {
        Bitmap bitmap = activity.loadThumbnail((String) activity.projectNames.get(position));
        ImageView imgView = new ImageView(activity);
        // A padding of 20 is scaled by density: at density 2.0 this gives 40 px.
        int padding = (int) (20.0f * ProjectListActivity.density);
        imgView.setPadding(padding, padding, padding, padding);
        imgView.setImageBitmap(bitmap);

        ((ViewPager) container).addView(imgView);

        // The returned view is the key that a(View, Object) compares by identity.
        return imgView;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean a(View view, Object object) {
        return view == object;
    }

    @Override
    public int a(Object object) {
        return -2;
    }
}
