/*
 * Tells ShareSaveTask what follows the write; only ForSave adds a success toast and a media scan.
 */
package com.quamera.afterfocus;

enum ExportMode {
	ForSave,
	ForShare,
	ForExport
}
