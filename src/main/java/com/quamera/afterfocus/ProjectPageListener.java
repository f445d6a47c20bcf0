package com.quamera.afterfocus;

/**
 * Shows the selected project page as a one-based number, so position 0 displays "1".
 */
class ProjectPageListener extends androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener {
    ProjectListActivity activity;

    ProjectPageListener(ProjectListActivity a) {
        activity = a;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPageView.setText(String.format("%d", position + 1));
    }
}
