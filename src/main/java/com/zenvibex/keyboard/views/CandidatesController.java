/*
 * Controller for a candidate list attached to the keyboard service; setCandidateList takes the
 * strings plus one selected index.
 */
package com.zenvibex.keyboard.views;

import com.zenvibex.minuum.MinuumKeyboardService;

import java.util.List;

public interface CandidatesController {
	void attach(MinuumKeyboardService minuumKeyboardService);
	void relayout();
	void clearCandidates();
	void setCandidateList(List<String> candidates, int selectedIndex);
}
