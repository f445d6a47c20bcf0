/*
 * Two analysis modes; ToolSwitchAnimListener stores the chosen one as the cut activity's mode
 * after a tool switch.
 */
package com.quamera.afterfocus;

public enum AnalysisMode {
	Manual, Smart
}
