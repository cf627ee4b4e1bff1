/*
 * Handles a dialog click by removing one word from the candidates view's disambiguator and hiding
 * the view that showed it.
 */
package com.zenvibex.minuum.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class WordDeleteListener implements DialogInterface.OnClickListener {
    private final String word;
    private final TextView wordView;
    final CandidatesView candidatesView;

    WordDeleteListener(CandidatesView candidatesView, String word, TextView wordView) {
        this.candidatesView = candidatesView;
        this.word = word;
        this.wordView = wordView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index is not checked, so any button this listener is set on removes
        // the word.
        candidatesView.keyboardService.getDisambiguator().removeWord(this.word);
        this.wordView.setVisibility(View.INVISIBLE);
        // Zero size stops the invisible view from still taking up space in the layout.
        this.wordView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }
}
