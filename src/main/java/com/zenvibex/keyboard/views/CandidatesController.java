package com.zenvibex.keyboard.views;

import com.zenvibex.minuum.MinuumKeyboardService;

import java.util.List;

public interface CandidatesController {
	void attach(MinuumKeyboardService minuumKeyboardService);
	void hide();
	void show();
	/**
	 * The int after the list is passed through to the implementation unchanged.
	 */
	void setCandidateList(List<String> candidates, int i);
}
