package com.quamera.afterfocus;

import android.view.View;

import com.google.common.primitives.Ints;

/**
 * The toggle button expands or collapses; when host.ids contains the id the button toggles;
 * otherwise a matching group selects radio-style.
 */
class ToolPanelClickListener implements View.OnClickListener {
	final CollapsiblePanel host; 
	ToolPanelClickListener(CollapsiblePanel host) {
		this.host = host;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == this.host.toggleButton.getId()) {
			this.host.animateToggle();
		} else if (Ints.contains(this.host.ids, id)) {
			View button = this.host.collapsibleView.findViewById(id);
			button.setSelected(!button.isSelected());
		} else {
			// Deselect others in the group.
			for(int group[] : this.host.groups) {
				if (Ints.contains(group, id)) {
					for(int btn : group) {
						View button = this.host.collapsibleView.findViewById(btn);
						button.setSelected(btn == id);
					}
				}
			}
		}
		// toggleListener runs after the selection update, for every click.
		if (this.host.toggleListener != null) {
			this.host.toggleListener.onClick(v);
		}

	}
}
