package com.quamera.afterfocus;

class ProjectPageListener extends androidx.viewpager.widget.t {
    ProjectListActivity activity;

    ProjectPageListener(ProjectListActivity a) {
        activity = a;
    }

    @Override
    public void b(int state) {
        // Shows the zero-based argument as one-based, so 0 displays "1".
        activity.currentPageView.setText(String.format("%d", state + 1));
    }
}
