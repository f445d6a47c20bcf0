/*
 * Deletes a saved project once the user confirms in a message box. Its three files are removed
 * from the project folder, its name is removed from the activity's list, and the pager and page
 * count are refreshed.
 */
package com.quamera.afterfocus;

import android.widget.TextView;

import com.quamera.ui.MessageBox;

import java.io.File;

class ProjectDeleteListener implements MessageBox.MessageBoxListener {

	final ProjectListActivity activity;
	final String fileName;
	final int position;
	
	ProjectDeleteListener( ProjectListActivity activity, String fileName, int position ) {
		this.activity = activity;
		this.fileName = fileName;
		this.position = position;
	}
	
	@Override
	public void onMessageBoxClosed( int choice ) {
		if( choice != MessageBox.MB_YES ) return;
		
		try {
			new File( activity.projectDir, fileName + ".afp" ).delete();
			new File( activity.projectDir, fileName + ".tmb" ).delete();
			new File( activity.projectDir, fileName + ".img" ).delete();
			activity.projectNames.remove( position );
			activity.pagerAdapter.notifyDataSetChanged();

			int swipeToIndex = activity.projectNames.size();
			// When the deleted page was the last one, the pager moves to the new last page; for
			// example, with 3 projects, deleting position 2 leaves size 2, and since 2 <= 2 the
			// pager moves to index 1.
			if( swipeToIndex > 0 && swipeToIndex <= position ) {
				activity.pager.setCurrentItem( swipeToIndex - 1, true );
			}

			TextView totalText = (TextView) activity.findViewById( R.id.total_page );
			totalText.setText( String.format( "%d", activity.projectNames.size() ) );

			// No more file
			if( activity.projectNames.isEmpty() ) {
				activity.showEmptyState();
			}
		}
		catch( Exception e ) {}
	}
}
