/*
 * Turns finished touch gestures on the keyboard into text edits. handleGesture is the entry point.
 * It measures the pause since the previous gesture, then either runs the gesture's swipe action
 * or, in the default case, classifies the swipe direction through onKeyPress. A classified swipe
 * runs a direction action, and anything else goes to commitKeyInput. commitKeyInput applies shift
 * and adjusts spacing around punctuation and quotes. It then either builds the composing word in
 * the user dictionary, with touch samples and predictions, or commits the character directly. The
 * class's one field, lastEventTime, links each gesture to the one before it, so gestures must be
 * handled in the order they finish.
 */
package com.zenvibex.minuum.gesture;

import android.graphics.Point;
import android.view.inputmethod.InputConnection;

import com.zenvibex.input.listeners.KeyPressListener;
import com.zenvibex.input.listeners.ShiftHandler;
import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.StringUtils;
import com.zenvibex.minuum.gesture2.Gesture;
import com.zenvibex.minuum.gesture2.GesturePhase;
import com.zenvibex.minuum.gesture2.Sample;
import com.zenvibex.minuum.gesture2.SwipeDirection;
import com.zenvibex.minuum.gesture2.Word;
import com.zenvibex.minuum.gesture2.WordMap;
import com.zenvibex.minuum.ui.ShiftState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GestureHandler extends KeyboardHelper implements KeyPressListener {
	
	/**
	 * Release time of the previously handled gesture, in the gestures' millisecond clock; 0 means
	 * no gesture has been handled yet, which handleGesture treats as a long pause.
	 */
	private Long lastEventTime = 0L;
	
	GestureHandler(InputController inputController,
                   MinuumKeyboardService service) {
		 super(inputController, service);		 
	 }
	 	 
	 /**
	  * Hold threshold in milliseconds; commitKeyInput uses the same 300 ms literal to decide
	  * whether a touch counts as held.
	  */
	 public static int getHoldDelay() {
		 return 300;
	 }


     /**
      * Sets the swipe direction of the gesture from its average and recent velocities.
      */
     @Override
     public void onKeyPress(Gesture key, float scale) {

         // Direction comes only from the first and last points, so a swipe that bends back toward
         // its start gets a small delta.
         Point startPoint = key.getFirstPoint();
         Point endPoint = key.getLastPoint();

         int deltaY = endPoint.y - startPoint.y;
         int deltaX = endPoint.x - startPoint.x;
         long deltaT = key.getLastTime()-key.getFirstTime();

         int curIndex = key.size()-1;
         long dt = 0;

         // Walks backwards over sample gaps until they add up to more than 12 ms or the first
         // sample is reached. With samples every 5 ms, the sums are 5, 10 and 15, so the loop
         // stops after three gaps and the recent window spans 15 ms.
         for (; dt <=12 && curIndex > 0; curIndex--) {
             dt += key.getTime(curIndex) - key.getTime(curIndex-1);  //time between successive samples
         }
         int nexIndex = curIndex;

         // Recent velocity is the displacement over that short window, in pixels per millisecond;
         // the X value is divided by scale later, in the comparison.
         float recentVelX = (float)(key.getPoint(key.size()-1).x -key.getPoint(nexIndex).x)
                 /(key.getTime(key.size()-1)-key.getTime(nexIndex));
         float recentVelY = (float)(key.getPoint(key.size()-1).y -key.getPoint(nexIndex).y)
                 /(key.getTime(key.size()-1)-key.getTime(nexIndex))
                 /scale;

         float avgVelY = (float)deltaY/deltaT/scale;

         // The speed threshold falls as the swipe gets longer, so long swipes need less speed. For
         // deltaX = 100, the X threshold is -0.857 + 1.5 ≈ 0.64, and at about 175 px it reaches
         // zero, so any horizontal speed passes.
         boolean fastAvgX = (Math.abs((float)deltaX/deltaT/scale) > -0.008571428F * Math.abs(deltaX) + 1.5F);
         boolean fastRecentX = (Math.abs(recentVelX/scale) > -0.008571428F * Math.abs(deltaX) + 1.5F);
         // The vertical thresholds start from 1.2 instead of 1.5, so vertical swipes pass at lower
         // speeds than horizontal ones of the same length.
         boolean fastAvgY = (Math.abs(avgVelY) > -0.008571428F * Math.abs(deltaY) + 1.2000000000000002);
         boolean fastRecentY = (Math.abs(recentVelY) > -0.008571428F * Math.abs(deltaY) + 1.2000000000000002);

         // Horizontal is checked first and wins when both axes are fast; when neither is fast, no
         // direction is set and the gesture keeps whatever direction it already had.
         if (fastAvgX || fastRecentX) {
             if (deltaX < 0) {
                 key.setDirection(SwipeDirection.LEFT);
             } else {
                 key.setDirection(SwipeDirection.RIGHT);
             }
         } else if (fastAvgY || fastRecentY) {
             if (deltaY < 0) {
                 key.setDirection(SwipeDirection.UP);
             } else {
                 key.setDirection(SwipeDirection.DOWN);
             }
         }
     }


     /**
      * This method handles general swipe actions
      * @param currentGesture
      *
      * Right swipe = space
      * Left swipe = word backspace
      * Down swipe = clear
      *
      * @return the result of committing the key input, false for handled swipes
      */
    public boolean handleGesture(Gesture currentGesture) {
         // Pause since the previous gesture's release, in seconds: a gesture starting at 5000 ms
         // after a release at 3500 ms gives 1.5.
         float lapseTime = .001f*(currentGesture.getFirstTime()-lastEventTime);
         // On the first gesture there is no previous release, so a fixed 10 seconds is used as the
         // pause.
         if (lastEventTime < 1) {
             lapseTime = 10;
         }
         // The release time is stored before any early return, so the next gesture measures its
         // pause from this one even when this one is dropped.
         lastEventTime = currentGesture.getReleaseTime();
         currentGesture.reset();

         boolean gestureConsumed = false;

         // A gesture already marked DOWN at this point is dropped without any action.
         if (currentGesture.getDirection() == SwipeDirection.DOWN) {
             return false;
         }

         GestureAction action = currentGesture.getAction();
        // Named actions run only when gestures are enabled, and each returns false. Apart from the
        // SETTINGS case, which starts voice input, every named action maps onto a host editing
        // call.
        switch (action) {
            case SETTINGS:
                if (!getSettings().areGesturesDisabled()) {
                    service.startVoiceInput();
                }
                gestureConsumed = false;
                break;
            case ENTER:
                if (!getSettings().areGesturesDisabled()) {
                    host.performEnter();
                }
                gestureConsumed = false;
                break;
            case BACKSPACE:
            case WORD_BACKSPACE:
                if (!getSettings().areGesturesDisabled()) {
                    host.wordBackspace();
                }
                gestureConsumed = false;
                break;
            case SPACE_OR_PERIOD:
                if (!getSettings().areGesturesDisabled()) {
                    host.onSpaceKey();
                }
                gestureConsumed = false;
                break;
            // Gestures without a named action are taps or swipes whose direction is decided here.
            default:
                // Handling tapping
                if (currentGesture.getReleaseTime()-currentGesture.getStartTime() < 900) {
                    onKeyPress(currentGesture, getKeyboardView().getVelocityScale());
                    currentGesture.tryZoom();
                    if (currentGesture.getDirection() == SwipeDirection.RIGHT) {
                        if (!getSettings().areGesturesDisabled()) {
                            // The popup and the space action check the setting separately, so both
                            // run or neither does.
                            host.getFeedbackManager().showPopupAt(currentGesture, currentGesture.getLastPoint());
                        }
                        if(!getSettings().areGesturesDisabled()) {
                            host.onSpaceKey();
                        }
                        gestureConsumed = false;
                    } else if (currentGesture.getDirection() == SwipeDirection.LEFT){
                        if (!getSettings().areGesturesDisabled()) {
                            host.getFeedbackManager().showPopupAt(currentGesture, currentGesture.getLastPoint());
                        }
                        if(!getSettings().areGesturesDisabled()) {
                            host.wordBackspace();
                        }
                        gestureConsumed = false;

                    } else if(currentGesture.getDirection() == SwipeDirection.DOWN){
                        if(!getSettings().areGesturesDisabled()) {
                            host.resetModifiers();
                        }
                        gestureConsumed = false;
                    } else {
                        gestureConsumed = commitKeyInput(currentGesture, lapseTime);
                    }
                } else {
                    // A long press counts as a swipe only when the gesture is in the zoom
                    // selection phase; otherwise it is committed as a key press.
                    if (currentGesture.getPhase() == GesturePhase.ZOOM_SELECTION) {
                        onKeyPress(currentGesture, getKeyboardView().getVelocityScale());
                        currentGesture.tryZoom();
                        if (currentGesture.getDirection() == SwipeDirection.DOWN) {
                            if (!getSettings().areGesturesDisabled()) {
                                host.resetModifiers();
                            }
                            gestureConsumed = false;
                        } else {
                            gestureConsumed = commitKeyInput(currentGesture, lapseTime);
                        }
                    } else {
                        gestureConsumed = commitKeyInput(currentGesture, lapseTime);
                    }
                }
        }
         return gestureConsumed;
     }

    /**
     * Enters the label of the tapped key and updates the shown suggestions.
     */
    public boolean commitKeyInput(Gesture key, float lapseTime) {
        // held is 1 or 0 for touches longer or shorter than 300 ms; together with offCenterX and
        // lapseTime it forms the Sample recorded for each typed character.
        PrimaryKeyboardView pv = getPrimaryKeyboardView();
        WordMap candidates = getUserDictionary();
        String text = key.getKey().getLabel();
         float held = (key.getReleaseTime()-key.getStartTime() > 300) ? 1 : 0; // for touch-duration
         float offCenterX = pv.getKeyScale(key.getFirstPoint().x);

        // An empty label commits nothing and leaves the shift state alone.
        if (text.length() < 1) {
             return false;
        }
        // label as it was before any shift was applied
        String label = text;
        ShiftHandler inputView = service.getKeyHandler();

       ShiftState state = inputView.getShiftState();
       // SHIFT_ON is one-shot and is cleared after this key unless the mode button is held;
       // CAPS_LOCK stays on.
       if (state == ShiftState.SHIFT_ON || state == ShiftState.CAPS_LOCK) {
           text = StringUtils.toUpper(text);
           if (state != ShiftState.CAPS_LOCK && !service.getKeyboardView().getModeButton().isPressed()) {
               inputView.setShiftState(ShiftState.SHIFT_OFF);
             }
       }

        InputConnection ic = service.getCurrentInputConnection();
            if (ic == null) {
                return false;
            }

            // text2Check is read before any edit, so every later check against it sees the
            // character that was before the cursor when the key was pressed.
            String text2Check = host.getCharBefore();

            // When punctuation follows a space, the space is removed so the mark joins the
            // previous word, for example "word ." becomes "word.".
            if (!isPasswordInput()  &&
                    !StringUtils.isSingleLetter(text) &&
                    service.isSuggestionAllowed() &&
                    " ".equals(text2Check)) {
                char c = StringUtils.toLower(text).charAt(0);
                if (StringUtils.isSentenceEnd(c)) {
                    ic.finishComposingText();
                    ic.deleteSurroundingText(1, 0);
                } else if (c == '\'' || c == '\"') {
                    CharSequence beforeText = getTextBeforeCursor();

                    // Counts quotes that touch a space on one side. For text ending in 'he said
                    // "hi ' the counts are 0 for '" ', 1 for ' "' and 0 for ' " ', so the total is
                    // odd. An odd total means the new quote closes an open one, and the space
                    // before it is deleted.
                    int numQuotesBeforeThatQuote =
                            StringUtils.countOccurrences(beforeText.toString(), c + " ") +
                                    StringUtils.countOccurrences(beforeText.toString(), " "+ c)
                                    - StringUtils.countOccurrences(beforeText.toString(), " " + c + " ");
                    if (numQuotesBeforeThatQuote % 2 == 1) {
                        ic.finishComposingText();
                        ic.deleteSurroundingText(1, 0);
                    }
                }
            }

            // Captured before updateCursorContext refreshes the host's cursor state, so the later
            // prediction choices see where the cursor was before this key.
            boolean wasAtWordStart = host.isAtWordStart();

            // If the cursor context cannot be refreshed, nothing is committed and false is
            // returned.
            if (updateCursorContext()) {
                boolean showCandidates = false;

              WordPosition startedAt = host.getWordPosition();
                // Position-based editing happens only when no space precedes the cursor, outside
                // password input. Everything else goes to the new-token branch below.
                if (!startedAt.getSpaceBefore() && !isPasswordInput()) {
                    // Inserting inside a word that is not being composed rebuilds the whole word
                    // in the dictionary; the candidates and the stored text use the full word,
                    // while only the typed text is set as composing.
                    if (WordPosition.IN_THE_MIDDLE_OF_WORD == startedAt && !host.isComposing()) {
                        // a letter typed inside an existing word
                        String newWord = getUserDictionary().insertAt(getWordBeforeCursor(), text,
                                getWordAfterCursor(), held, offCenterX, lapseTime).getText();
                        String[] predictionContext = host.getPrecedingWords(2);
                        List<String> cand = new ArrayList<String>(
                                Arrays.asList(service.getDisambiguator().predict(newWord, predictionContext)));
                        String shownWord = getWordBeforeCursor() + text + getWordAfterCursor();
                        host.showCandidates(cand, shownWord);
                        showCandidates = true;
                        ic.setComposingText(text, 1);
                        host.updateCursorContext();
                        text = shownWord;
                    } else if (WordPosition.AT_THE_END_OF_WORD == startedAt
                            || WordPosition.IN_THE_MIDDLE_OF_WORD == startedAt && host.isComposing()) {
                        if (StringUtils.isAlphanumeric(text)) {
                            String wordBefore = getWordBeforeCursor();
                            String newWord;
                            // A word already in the dictionary keeps its earlier per-character
                            // samples, and one new sample is added for each character typed. A new
                            // word gets null samples for its existing letters and a real sample
                            // only in its last slot.
                            if (!host.isAtWordStart() && candidates.hasWord(wordBefore)) {
                                // extend the known word and keep its samples
                                Word existing = getUserDictionary().getWord(wordBefore);
                                newWord = existing.getText() + text;
                                if (existing.getSamples() != null) {
                                    Sample[] samples = new Sample[existing.getSamples().length + text.length()];
                                    for (int i = 0; i < existing.getSamples().length; i++) {
                                        samples[i] = existing.getSamples()[i];
                                    }
                                    for (int i = 0; i < text.length(); i++) {
                                        samples[existing.getSamples().length + i] = new Sample(held, offCenterX, lapseTime);
                                    }
                                    candidates.startWordWithSamples(newWord, samples);
                                } else {
                                    candidates.startWordWithSamples(newWord);
                                }
                            } else {
                                newWord = wordBefore + text;
                                Sample[] samples = new Sample[newWord.length()];
                                Arrays.fill(samples, null);
                                samples[samples.length - 1] = new Sample(held, offCenterX, lapseTime);
                                candidates.startWordWithSamples(newWord, samples);
                            }
                            host.setWordStart(false);
                            String[] predictionContext = host.getPrecedingWords(2);
                            List<String> cand = new ArrayList<String>(
                                    Arrays.asList(service.getDisambiguator().predict(newWord, predictionContext)));
                            // A weak current word (weight below 0.6) is replaced by the second
                            // prediction when there are at least two and the cursor was not at a
                            // word start. With predictions ["the", "then"] and weight 0.3, "then"
                            // is composed.
                            if (isPredictionEnabled() && candidates.getCurrent().getWeight() < 0.6
                                    && cand.size() > 1 && !wasAtWordStart) {
                                text = cand.get(1);
                            } else {
                                text = newWord;
                            }
                            // At a word start, the first prediction is shown as chosen unless the
                            // current word's weight is below 0.01.
                            if (wasAtWordStart && !(candidates.getCurrent().getWeight() < 0.01)) {
                                host.showCandidates(cand, cand.get(0));
                            } else {
                                host.showCandidates(cand, text);
                            }

                            showCandidates = true;
                            // The batch groups the delete and the new composing text into one
                            // edit. The surrounding word is deleted only when nothing is
                            // composing, because composing text is replaced in place.
                            ic.beginBatchEdit();
                            if (!host.isComposing()) {
                                ic.deleteSurroundingText(host.getWordBeforeLength(), host.getWordAfterLength());
                            }

                            host.showComposing(ic, text);
                            host.setComposing(true);

                            ic.endBatchEdit();
                        } else {

                            // Non-alphanumeric text ends the word. The composing word is committed
                            // as-is when prediction is off, or finished in place otherwise, before
                            // the character is committed.
                            String textBefore = host.getPrecedingToken();
                            if (host.isComposing()) {
                                    if (!isPredictionEnabled() &&
                                            !host.isAtWordStart()) {
                                        ic.commitText(host.getComposingWord(), 1);
                                    } else {
                                        ic.finishComposingText();
                                    }

                            }
                            ic.commitText(text, 1);
                            host.setComposing(false);
                            // Auto-spacing after the character: a closing quote, a word break
                            // typed after a space, or punctuation adds a space. Text before the
                            // character that looks like a URL gets no space.
                            if (!isPasswordInput() && !StringUtils.isSingleLetter(text) && service.isSuggestionAllowed()){
                                char c = StringUtils.toLower(text).charAt(0);
                                if (c == '\'' || c == '\"') {
                                    CharSequence beforeText = getTextBeforeCursor();

                                    int numQuotesBeforeThatQuote =
                                            StringUtils.countOccurrences(beforeText.toString(), c + " ") +
                                                    StringUtils.countOccurrences(beforeText.toString(), " "+ c)
                                                    - StringUtils.countOccurrences(beforeText.toString(), " " + c + " ");

                                    if (numQuotesBeforeThatQuote % 2 == 1 ) {
                                        host.commitSpace();
                                    }
                                } else if (" ".equals(text2Check)) {

                                    if (StringUtils.isWordBreak(text.charAt(0)) && !StringUtils.isUrlLike(textBefore)) {
                                        host.commitSpace();
                                    }
                                } else if (StringUtils.isPunctuation(text.charAt(0)) && !StringUtils.isUrlLike(textBefore)) {
                                    host.commitSpace();
                                }
                            }
                            // Emptied so that the storeWord call after these branches stores an
                            // empty string for committed punctuation.
                            text = "";
                        }
                    } else {
                        text = label;
                    }
                } else {
                    // Password input and alphanumerics start a new word. Other characters are
                    // committed straight away.
                    if (isPasswordInput() || StringUtils.isAlphanumeric(text)) {
                      host.setWordStart(false);
                      if (isPasswordInput()) {
                            showCandidates = true;
                            // For passwords, the candidates are the keys near the pressed one, in
                            // upper case when the typed character is upper case; the character
                            // itself is committed at once and never composed.
                            List<String> context = pv.getCurrentPrimaryKeyboardModel().getNearbyLabels(key.getKey(), key.getKeyIndex());
                                if (context != null) {
                                    // The returned list is changed in place, so each entry becomes
                                    // only its first character.
                                    if (Character.isUpperCase(text.charAt(0))) {
                                        for (int i = 0; i < context.size(); i++) {
                                            context.set(i, "" + Character.toUpperCase(context.get(i).charAt(0)));
                                        }
                                    }
                                    host.showCandidates(context, text);
                                } else {
                                    host.showCandidates(new ArrayList<String>(Arrays.asList(text)), text);
                                }
                        ic.commitText(text, 1);

                      } else {
                          ic.finishComposingText();
                          // Multi-character labels get one identical sample per character; single
                          // characters use the single-sample overload.
                          if (text.length()> 1) {
                            Sample[] samples = new Sample[text.length()];

                              for (int i = 0; i < text.length(); i++) {
                                  samples[i] = new Sample(held, offCenterX, lapseTime);
                              }
                              candidates.startWordWithSamples(text, samples);
                          } else {
                              candidates.startWordWithSamples(text,
                                      new Sample(held, offCenterX, lapseTime));
                          }

                          showCandidates = true;
                          String[] predictionContext = host.getPrecedingWords(2);
                          List<String> cand = new ArrayList<String>(
                                  Arrays.asList(service.getDisambiguator().predict(text, predictionContext)));
                          // Same substitution rule as above, but here it applies only outside
                          // password input.
                          if (isPredictionEnabled() && !isPasswordInput() &&
                                  candidates.getCurrent().getWeight() < 0.6
                                  && cand.size() > 1) {
                              text = cand.get(1);
                          }
                          host.showCandidates(cand, text);

                          host.showComposing(ic, text);
                          host.setComposing(true);
                      }
                    } else {
                        // Non-alphanumeric text outside a word follows the same commit and
                        // auto-space rules as at the end of a word.
                        String textBefore = host.getPrecedingToken();
                        if (host.isComposing()) {
                            if (!isPredictionEnabled() &&
                                    !host.isAtWordStart()) {
                                ic.commitText(host.getComposingWord(), 1);
                            } else {
                                ic.finishComposingText();
                            }
                        }
                        ic.commitText(text, 1);
                        host.setComposing(false);
                        if (!isPasswordInput() && !StringUtils.isSingleLetter(text) && service.isSuggestionAllowed()){
                            char c = StringUtils.toLower(text).charAt(0);
                            if (c == '\'' || c == '\"') {
                                CharSequence beforeText = getTextBeforeCursor();

                                int numQuotesBeforeThatQuote =
                                        StringUtils.countOccurrences(beforeText.toString(), c + " ") +
                                                StringUtils.countOccurrences(beforeText.toString(), " "+ c)
                                                - StringUtils.countOccurrences(beforeText.toString(), " " + c + " ");

                                if (numQuotesBeforeThatQuote % 2 == 1 ) {
                                    host.commitSpace();
                                }
                            } else if (" ".equals(text2Check)) {

                                if (StringUtils.isWordBreak(text.charAt(0)) && !StringUtils.isUrlLike(textBefore)) {
                                    host.commitSpace();
                                }
                            } else if (StringUtils.isPunctuation(text.charAt(0)) && !StringUtils.isUrlLike(textBefore)) {
                                host.commitSpace();
                            }
                        }
                        text = "";
                    }
                }
                // Stores the resulting text, which is the full word, the composed text, the
                // unshifted label or an empty string, depending on the branch taken.
                getUserDictionary().storeWord(text);
                Word w = getUserDictionary().getCurrent();
                // Branches that showed no candidates pick one here. A strong word (weight above
                // 0.6) keeps its text; at a word start, any weight above 0.01 selects the first
                // prediction. Otherwise the second prediction is used when there is one.
                if (!showCandidates) {
                    String[] predictionContext = host.getPrecedingWords(2);
                    List<String> cand = new ArrayList<String>(
                            Arrays.asList(service.getDisambiguator().predict(text, predictionContext)));
                    if (w != null && w.getWeight() > 0.6 && !wasAtWordStart) {
                        host.showCandidates(cand, text);
                    } else if (w != null && wasAtWordStart && w.getWeight() > 0.01){
                      host.showCandidates(cand, cand.get(0));
                    } else if (cand.size() > 1) {
                        host.showCandidates(cand, cand.get(1));
                    } else {
                        host.showCandidates(cand, text);
                    }
                }
            } else {
                return false;
            }
        // Reaching here means the key was handled, whichever branch ran.
        return true;
    }
     /**
      * Prediction substitution needs the corrected-display setting on and is always off in
      * two-dimensional mode.
      */
     boolean isPredictionEnabled() {
        return getSettings().isDisplayCorrected() && !service.isTwoDimensional();
    }
}
