package app.storage;

import allen.town.timer.R;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.beardedhen.androidbootstrap.BootstrapProgressBar;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;

/**
 * Maps the timer phase ("Prepare", "Work", "Rest", "RBC") to colours and drawables and applies
 * them to the timer screen. Phase colours come from the static slots in TtsLanguageUtil, and the
 * letter suffix of each method picks the slot set.
 */
public class PhaseViewUpdater {

    Context context;

    public PhaseViewUpdater(Context context) {
        this.context = context;
    }

    /**
     * Derives the phase that follows currentPhase. An unknown phase name yields an empty string.
     */
    private String getNextPhase(String currentPhase,
                                int totalRounds,
                                long timeRemaining,
                                int roundNumber,
                                int totalCycles,
                                int cycleNumber) {

        String nextPhase = "";

        // From here on both counters mean how many remain. Example: totalRounds 8 and roundNumber
        // 7 leave 1.
        roundNumber = totalRounds - roundNumber;
        cycleNumber = totalCycles - cycleNumber;

        // All three theme indexes give Work after Prepare; any other themeIndex leaves the result
        // empty.
        if (currentPhase.equals("Prepare")) {
            if (TtsLanguageUtil.themeIndex == 0) {
                nextPhase = "Work";
            }

            if (TtsLanguageUtil.themeIndex == 1) {
                nextPhase = "Work";
            }

            if (TtsLanguageUtil.themeIndex == 2) {
                nextPhase = "Work";
            }
        }

        // Work is followed by Rest while more than one round remains and time is left. On the last
        // remaining round with more than one cycle left, it is followed by RBC. Otherwise it is
        // followed by Work again, for themes 0 to 2 only.
        if (currentPhase.equals("Work")) {
            // A timeRemaining of exactly 0 skips Rest and falls through to the RBC check.
            if (roundNumber > 1 && timeRemaining != 0) {
                nextPhase = "Rest";
            } else if (roundNumber == 1 && cycleNumber > 1) {
                nextPhase = "RBC";
            } else {
                if (TtsLanguageUtil.themeIndex == 0) {
                    nextPhase = "Work";
                }

                if (TtsLanguageUtil.themeIndex == 1) {
                    nextPhase = "Work";
                }

                if (TtsLanguageUtil.themeIndex == 2) {
                    nextPhase = "Work";
                }
            }
        }

        if (currentPhase.equals("Rest")) {
            nextPhase = "Work";
        }

        if (currentPhase.equals("RBC")) {
            nextPhase = "Work";
        }

        return nextPhase;
    }

    /**
     * Picks the indicator drawable by comparing against the four phase colours. Prepare and
     * unmatched colours fall back to yellow. getIdentifier returns 0 if the named drawable does
     * not exist.
     */
    public int getIndicatorDrawable(int color) {

        if (color == ContextCompat.getColor(context, R.color.work))
            return context.getResources().getIdentifier("i_yellow", "drawable", context.getPackageName());
        else if (color == ContextCompat.getColor(context, R.color.rest))
            return context.getResources().getIdentifier("i_green", "drawable", context.getPackageName());
        else if (color == ContextCompat.getColor(context, R.color.rounds))
            return context.getResources().getIdentifier("i_blue", "drawable", context.getPackageName());
        else if (color == ContextCompat.getColor(context, R.color.cycles))
            return context.getResources().getIdentifier("i_red", "drawable", context.getPackageName());
        else
            return context.getResources().getIdentifier("i_yellow", "drawable", context.getPackageName());


    }

    /**
     * Same colour matching as getIndicatorDrawable, with yellow as the fallback.
     */
    public int getSelectorDrawable(int color) {

        if (color == ContextCompat.getColor(context, R.color.work))
            return context.getResources().getIdentifier("intervals_selector_yellow", "drawable", context.getPackageName());
        else if (color == ContextCompat.getColor(context, R.color.rest))
            return context.getResources().getIdentifier("intervals_selector_green", "drawable", context.getPackageName());
        else if (color == ContextCompat.getColor(context, R.color.rounds))
            return context.getResources().getIdentifier("intervals_selector_blue", "drawable", context.getPackageName());
        else if (color == ContextCompat.getColor(context, R.color.cycles))
            return context.getResources().getIdentifier("intervals_selector_red", "drawable", context.getPackageName());
        else
            return context.getResources().getIdentifier("intervals_selector_yellow", "drawable", context.getPackageName());
    }

    /**
     * Same colour matching as getIndicatorDrawable, with yellow as the fallback.
     */
    public int getMenuSelectorDrawable(int color) {

        if (color == ContextCompat.getColor(context, R.color.work))
            return context.getResources().getIdentifier("menu_selector_yellow", "drawable", context.getPackageName());
        else if (color == ContextCompat.getColor(context, R.color.rest))
            return context.getResources().getIdentifier("menu_selector_green", "drawable", context.getPackageName());
        else if (color == ContextCompat.getColor(context, R.color.rounds))
            return context.getResources().getIdentifier("menu_selector_blue", "drawable", context.getPackageName());
        else if (color == ContextCompat.getColor(context, R.color.cycles))
            return context.getResources().getIdentifier("menu_selector_red", "drawable", context.getPackageName());
        else
            return context.getResources().getIdentifier("menu_selector_yellow", "drawable", context.getPackageName());
    }

    /**
     * Any orientation other than "portrait" returns the landscape stop selector regardless of
     * phase.
     */
    public int getPlayDrawableForOrientation(String currentPhase, String orientation) {

        int phaseColor = 0;
        int buttonResourceId = 0;

        if (!orientation.equals("portrait"))
            return context.getResources().getIdentifier("stop_selector_landscape", "drawable", context.getPackageName());
        else {
            // Theme 0 uses slot set E, theme 1 set B, theme 2 set D, and anything else set E. The
            // result is already filtered to a phase colour or 0.
            if (TtsLanguageUtil.themeIndex == 0) {
                phaseColor = getPhaseValueB(currentPhase);
            } else if (TtsLanguageUtil.themeIndex == 1) {
                phaseColor = getPhaseValueC(currentPhase);
            } else if (TtsLanguageUtil.themeIndex == 2) {
                phaseColor = getPhaseValueD(currentPhase);
            } else {
                phaseColor = getPhaseValueB(currentPhase);
            }

            if (phaseColor == ContextCompat.getColor(context, R.color.work)) {
                // Portrait uses the play icons whose names end in an underscore; 0 and prepare
                // fall back to yellow.
                buttonResourceId = context.getResources().getIdentifier("ic_btn_play_yellow_", "drawable", context.getPackageName());
            } else if (phaseColor == ContextCompat.getColor(context, R.color.rest)) {
                buttonResourceId = context.getResources().getIdentifier("ic_btn_play_green_", "drawable", context.getPackageName());
            } else if (phaseColor == ContextCompat.getColor(context, R.color.rounds)) {
                buttonResourceId = context.getResources().getIdentifier("ic_btn_play_blue_", "drawable", context.getPackageName());
            } else if (phaseColor == ContextCompat.getColor(context, R.color.cycles)) {
                buttonResourceId = context.getResources().getIdentifier("ic_btn_play_red_", "drawable", context.getPackageName());
            } else {
                buttonResourceId = context.getResources().getIdentifier("ic_btn_play_yellow_", "drawable", context.getPackageName());
            }

            return buttonResourceId;
        }
    }

    /**
     * Uses the same theme-to-slot selection as getPlayDrawableForOrientation, but returns the icon
     * names without the trailing underscore.
     */
    public int getPlayDrawable(String currentPhase) {

        int phaseColor = 0;

        if (TtsLanguageUtil.themeIndex == 0) {
            phaseColor = getPhaseValueB(currentPhase);
        } else if (TtsLanguageUtil.themeIndex == 1) {
            phaseColor = getPhaseValueC(currentPhase);
        } else if (TtsLanguageUtil.themeIndex == 2) {
            phaseColor = getPhaseValueD(currentPhase);
        } else {
            phaseColor = getPhaseValueB(currentPhase);
        }

        if (phaseColor == ContextCompat.getColor(context, R.color.work)) {
            return context.getResources().getIdentifier("ic_btn_play_yellow", "drawable", context.getPackageName());
        } else if (phaseColor == ContextCompat.getColor(context, R.color.rest)) {
            return context.getResources().getIdentifier("ic_btn_play_green", "drawable", context.getPackageName());
        } else if (phaseColor == ContextCompat.getColor(context, R.color.rounds)) {
            return context.getResources().getIdentifier("ic_btn_play_blue", "drawable", context.getPackageName());
        } else if (phaseColor == ContextCompat.getColor(context, R.color.cycles)) {
            return context.getResources().getIdentifier("ic_btn_play_red", "drawable", context.getPackageName());
        } else {
            return context.getResources().getIdentifier("ic_btn_play_yellow", "drawable", context.getPackageName());
        }
    }

    /**
     * Maps a phase colour to its background shade. A colour matching none of the four, prepare
     * included, is returned unchanged.
     */
    public int getBackgroundColor(int phase2Color) {

        int bgColor = phase2Color;

        if (phase2Color == ContextCompat.getColor(context, R.color.work))
            bgColor = ContextCompat.getColor(context, R.color.bg_yellow);
        else if (phase2Color == ContextCompat.getColor(context, R.color.rest))
            bgColor = ContextCompat.getColor(context, R.color.bg_green);
        else if (phase2Color == ContextCompat.getColor(context, R.color.rounds))
            bgColor = ContextCompat.getColor(context, R.color.bg_blue);
        else if (phase2Color == ContextCompat.getColor(context, R.color.cycles))
            bgColor = ContextCompat.getColor(context, R.color.bg_red);

        return bgColor;
    }

    /**
     * Black text on work and rest colours, white on rounds and cycles; anything else stays black.
     */
    public int getTextColor(int phaseColor) {

        int textColor = Color.BLACK;

        if (phaseColor == ContextCompat.getColor(context, R.color.work))
            textColor = Color.BLACK;
        else if (phaseColor == ContextCompat.getColor(context, R.color.rest))
            textColor = Color.BLACK;
        else if (phaseColor == ContextCompat.getColor(context, R.color.rounds))
            textColor = Color.WHITE;
        else if (phaseColor == ContextCompat.getColor(context, R.color.cycles))
            textColor = Color.WHITE;

        return textColor;
    }

    /**
     * Passes a value through only if it equals one of the five phase colours, re-read from
     * resources. Any other value becomes 0.
     */
    public int getPhaseColorResource(int phaseValue) {

        int phaseColor = 0;

        if (phaseValue == ContextCompat.getColor(context, R.color.work))
            phaseColor = context.getResources().getColor(R.color.work);
        else if (phaseValue == ContextCompat.getColor(context, R.color.prepare))
            phaseColor = context.getResources().getColor(R.color.prepare);
        else if (phaseValue == ContextCompat.getColor(context, R.color.rest))
            phaseColor = context.getResources().getColor(R.color.rest);
        else if (phaseValue == ContextCompat.getColor(context, R.color.rounds))
            phaseColor = context.getResources().getColor(R.color.rounds);
        else if (phaseValue == ContextCompat.getColor(context, R.color.cycles))
            phaseColor = context.getResources().getColor(R.color.cycles);

        return phaseColor;
    }

    /**
     * Raw E slot with no colour filter; unknown phases give 0.
     */
    public int getPhaseValueA(String currentPhase) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare"))
            phaseValue = TtsLanguageUtil.tabataPrepareColor;
        if (currentPhase.equals("Work"))
            phaseValue = TtsLanguageUtil.tabataWorkColor;
        if (currentPhase.equals("Rest"))
            phaseValue = TtsLanguageUtil.tabataRestColor;
        if (currentPhase.equals("RBC"))
            phaseValue = TtsLanguageUtil.tabataRbcColor;
        return phaseValue;
    }

    /**
     * Reads the E slots and then filters them through getPhaseColorResource, so the result is a
     * phase colour or 0.
     */
    public int getPhaseValueB(String currentPhase) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare")) {
            phaseValue = TtsLanguageUtil.tabataPrepareColor;
        }
        if (currentPhase.equals("Work")) {
            phaseValue = TtsLanguageUtil.tabataWorkColor;
        }
        if (currentPhase.equals("Rest")) {
            phaseValue = TtsLanguageUtil.tabataRestColor;
        }
        if (currentPhase.equals("RBC")) {
            phaseValue = TtsLanguageUtil.tabataRbcColor;
        }
        phaseValue = getPhaseColorResource(phaseValue);

        return phaseValue;
    }

    /**
     * The B set has no RBC slot, so "RBC" and unknown phases enter the colour filter as 0.
     */
    public int getPhaseValueC(String currentPhase) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare")) {
            phaseValue = TtsLanguageUtil.roundsPrepareColor;
        }
        if (currentPhase.equals("Work")) {
            phaseValue = TtsLanguageUtil.roundsWorkColor;
        }
        if (currentPhase.equals("Rest")) {
            phaseValue = TtsLanguageUtil.roundsRestColor;
        }
        phaseValue = getPhaseColorResource(phaseValue);

        return phaseValue;
    }

    /**
     * The D set covers only Prepare and Work; Rest and RBC enter the colour filter as 0.
     */
    public int getPhaseValueD(String currentPhase) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare")) {
            phaseValue = TtsLanguageUtil.stopwatchPrepareColor;
        }
        if (currentPhase.equals("Work")) {
            phaseValue = TtsLanguageUtil.stopwatchWorkColor;
        }

        phaseValue = getPhaseColorResource(phaseValue);

        return phaseValue;
    }

    /**
     * Raw B slot with no colour filter.
     */
    public int getPhaseValueE(String currentPhase) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare"))
            phaseValue = TtsLanguageUtil.roundsPrepareColor;
        if (currentPhase.equals("Rest"))
            phaseValue = TtsLanguageUtil.roundsRestColor;
        if (currentPhase.equals("Work"))
            phaseValue = TtsLanguageUtil.roundsWorkColor;
        return phaseValue;
    }

    /**
     * Raw D slot; only Prepare and Work are mapped.
     */
    public int getPhaseValueF(String currentPhase) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare"))
            phaseValue = TtsLanguageUtil.stopwatchPrepareColor;
        if (currentPhase.equals("Work"))
            phaseValue = TtsLanguageUtil.stopwatchWorkColor;
        return phaseValue;
    }

    /**
     * Raw E slot with no colour filter.
     */
    public int getPhaseValueG(String currentPhase) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare"))
            phaseValue = TtsLanguageUtil.tabataPrepareColor;
        if (currentPhase.equals("Work"))
            phaseValue = TtsLanguageUtil.tabataWorkColor;
        if (currentPhase.equals("Rest"))
            phaseValue = TtsLanguageUtil.tabataRestColor;
        if (currentPhase.equals("RBC"))
            phaseValue = TtsLanguageUtil.tabataRbcColor;
        return phaseValue;
    }

    /**
     * Colours the screen from the B slots. Current-phase colour goes to the top bar, label strip,
     * ratio and indicator, and next-phase colour to the bottom and settings panels.
     */
    public void applyColorsA(String orientation,
                             boolean landscape,
                             String currentPhase,
                             int totalInterval,
                             long timeRemaining,
                             int totalRounds,
                             int roundNumber,
                             int totalCycles,
                             TextView labelView,
                             TextView countdownView,
                             TextView currValue,
                             TextView nextValue,
                             TextView ratioValue,
                             TextView roundValue,
                             TextView cycleValue,
                             LinearLayout layoutTop,
                             View mCenter,
                             ImageButton settingsButton,
                             ImageButton intervalsButton,
                             ImageView playButton,
                             LinearLayout layoutBottom,
                             PercentRelativeLayout settingsLayout,
                             RelativeLayout layoutLabel,
                             TextView labelSummary,
                             RelativeLayout layoutFooter,
                             RelativeLayout currSection,
                             TextView grouping,
                             TextView nextSummary) {

        int phaseValue = getPhaseValueC(currentPhase);
        // An empty next phase, or one the B set does not map, gives colour 0, which Android draws
        // as fully transparent.
        int nextPhaseValue = getPhaseValueC(getNextPhase(currentPhase, totalInterval, timeRemaining, totalRounds, roundNumber, totalCycles));
        int phaseTextColor = getTextColor(phaseValue);
        int nextPhaseColor = getTextColor(nextPhaseValue);
        // The footer uses the shaded background of the current phase, not the phase colour itself.
        int bgColor = getBackgroundColor(phaseValue);

        countdownView.setTextColor(phaseTextColor);
        labelView.setTextColor(phaseTextColor);

        // Portrait tints the values with the phase colour itself. Landscape uses the contrast text
        // colour and fills currSection with the phase colour instead.
        if (orientation.equals("portrait")) {
            currValue.setTextColor(phaseValue);
            nextValue.setTextColor(phaseValue);
        } else {
            currValue.setTextColor(phaseTextColor);
            nextValue.setTextColor(phaseTextColor);
            currSection.setBackgroundColor(phaseValue);
            grouping.setTextColor(phaseTextColor);
        }

        roundValue.setTextColor(nextPhaseColor);
        cycleValue.setTextColor(nextPhaseColor);
        nextSummary.setTextColor(nextPhaseColor);

        labelSummary.setTextColor(phaseTextColor);

        ratioValue.setTextColor(phaseValue);
        layoutTop.setBackgroundColor(phaseValue);
        layoutLabel.setBackgroundColor(phaseValue);
        layoutFooter.setBackgroundColor(bgColor);

        mCenter.setBackgroundResource(getIndicatorDrawable(phaseValue));
        settingsButton.setBackgroundResource(getMenuSelectorDrawable(phaseValue));
        intervalsButton.setBackgroundResource(getSelectorDrawable(phaseValue));
        // The play image is replaced only when landscape is false. orientation is checked
        // separately inside getPlayDrawableForOrientation, so a non-"portrait" orientation still
        // gets the stop selector here.
        if (!landscape) {
            playButton.setImageResource(getPlayDrawableForOrientation(currentPhase, orientation));
        }

        layoutBottom.setBackgroundColor(nextPhaseValue);
        settingsLayout.setBackgroundColor(nextPhaseValue);

    }

    /**
     * Same layout rules as applyColorsA, but driven by the D slots, which only map Prepare and
     * Work.
     */
    public void applyColorsB(String orientation,
                             boolean landscape,
                             String currentPhase,
                             int totalInterval,
                             long timeRemaining,
                             int totalRounds,
                             int roundNumber,
                             int totalCycles,
                             TextView labelView,
                             TextView countdownView,
                             TextView currValue,
                             TextView nextValue,
                             TextView ratioValue,
                             TextView roundValue,
                             TextView cycleValue,
                             LinearLayout layoutTop,
                             View mCenter,
                             ImageButton settingsButton,
                             ImageButton intervalsButton,
                             ImageView playButton,
                             LinearLayout layoutBottom,
                             PercentRelativeLayout settingsLayout,
                             RelativeLayout layoutLabel,
                             TextView labelSummary,
                             RelativeLayout layoutFooter,
                             RelativeLayout currSection,
                             TextView grouping,
                             TextView nextSummary) {

        int phaseValue = getPhaseValueD(currentPhase);
        int nextPhaseValue = getPhaseValueD(getNextPhase(currentPhase, totalInterval, timeRemaining, totalRounds, roundNumber, totalCycles));
        int phaseTextColor = getTextColor(phaseValue);
        int nextPhaseTextColor = getTextColor(nextPhaseValue);
        int bgColor = getBackgroundColor(phaseValue);

        countdownView.setTextColor(phaseTextColor);
        labelView.setTextColor(phaseTextColor);

        if (orientation.equals("portrait")) {
            currValue.setTextColor(phaseValue);
            nextValue.setTextColor(phaseValue);
        } else {
            currValue.setTextColor(phaseTextColor);
            nextValue.setTextColor(phaseTextColor);
            currSection.setBackgroundColor(phaseValue);
            grouping.setTextColor(phaseTextColor);
        }

        roundValue.setTextColor(nextPhaseTextColor);
        cycleValue.setTextColor(nextPhaseTextColor);
        nextSummary.setTextColor(nextPhaseTextColor);

        // In this variant the label strip is fixed white on black, independent of phase.
        labelSummary.setTextColor(Color.WHITE);

        ratioValue.setTextColor(phaseValue);

        layoutTop.setBackgroundColor(phaseValue);
        layoutLabel.setBackgroundColor(Color.BLACK);
        layoutFooter.setBackgroundColor(bgColor);

        mCenter.setBackgroundResource(getIndicatorDrawable(phaseValue));
        settingsButton.setBackgroundResource(getMenuSelectorDrawable(phaseValue));
        intervalsButton.setBackgroundResource(getSelectorDrawable(phaseValue));
        if (!landscape) {
            playButton.setImageResource(getPlayDrawableForOrientation(currentPhase, orientation));
        }

        layoutBottom.setBackgroundColor(nextPhaseValue);
        settingsLayout.setBackgroundColor(nextPhaseValue);

    }

    /**
     * Driven by the E slots, the only set with an RBC colour. ratioView and nextValue occupy the
     * opposite parameter positions from applyColorsA and applyColorsB.
     */
    public void applyColorsC(String orientation,
                             boolean landscape,
                             String currentPhase,
                             int totalInterval,
                             long timeRemaining,
                             int totalRounds,
                             int roundNumber,
                             int totalCycles,
                             TextView labelView,
                             TextView countdownView,
                             TextView currValue,
                             TextView ratioView,
                             TextView nextValue,
                             TextView roundValue,
                             TextView cycleValue,
                             LinearLayout layoutTop,
                             View mCenter,
                             ImageButton settingsButton,
                             ImageButton intervalsButton,
                             ImageView playButton,
                             LinearLayout layoutBottom,
                             PercentRelativeLayout settingsLayout,
                             RelativeLayout layoutLabel,
                             TextView labelSummary,
                             RelativeLayout layoutFooter,
                             RelativeLayout currSection,
                             TextView grouping,
                             TextView nextSummary) {

        int phaseValue = getPhaseValueB(currentPhase);
        int nextPhaseValue = getPhaseValueB(getNextPhase(currentPhase, totalInterval, timeRemaining, totalRounds, roundNumber, totalCycles));
        int phaseTextColor = getTextColor(phaseValue);
        int nextPhaseTextColor = getTextColor(nextPhaseValue);
        int bgColor = getBackgroundColor(phaseValue);

        countdownView.setTextColor(phaseTextColor);
        labelView.setTextColor(phaseTextColor);

        // Here ratioView follows the orientation rule, while nextValue below always gets the raw
        // phase colour.
        if (orientation.equals("portrait")) {
            currValue.setTextColor(phaseValue);
            ratioView.setTextColor(phaseValue);
        } else {
            currValue.setTextColor(phaseTextColor);
            ratioView.setTextColor(phaseTextColor);
            currSection.setBackgroundColor(phaseValue);
            grouping.setTextColor(phaseTextColor);
        }

        roundValue.setTextColor(nextPhaseTextColor);
        cycleValue.setTextColor(nextPhaseTextColor);
        nextSummary.setTextColor(nextPhaseTextColor);

        labelSummary.setTextColor(phaseTextColor);

        nextValue.setTextColor(phaseValue);
        layoutTop.setBackgroundColor(phaseValue);
        layoutLabel.setBackgroundColor(phaseValue);
        layoutFooter.setBackgroundColor(bgColor);

        mCenter.setBackgroundResource(getIndicatorDrawable(phaseValue));
        settingsButton.setBackgroundResource(getMenuSelectorDrawable(phaseValue));
        intervalsButton.setBackgroundResource(getSelectorDrawable(phaseValue));
        if (!landscape) {
            playButton.setImageResource(getPlayDrawableForOrientation(currentPhase, orientation));
        }

        layoutBottom.setBackgroundColor(nextPhaseValue);
        settingsLayout.setBackgroundColor(nextPhaseValue);
    }

    /**
     * Reads the B slots unfiltered. A value matching none of the four colours, prepare included,
     * leaves the bar's current brand unchanged.
     */
    public void setBarBrandA(String currentPhase, BootstrapProgressBar progressBar) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare"))
            phaseValue = TtsLanguageUtil.roundsPrepareColor;
        if (currentPhase.equals("Rest"))
            phaseValue = TtsLanguageUtil.roundsRestColor;
        if (currentPhase.equals("Work"))
            phaseValue = TtsLanguageUtil.roundsWorkColor;

        if (phaseValue == ContextCompat.getColor(context, R.color.work))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Yellow);
        else if (phaseValue == ContextCompat.getColor(context, R.color.rest))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Green);
        else if (phaseValue == ContextCompat.getColor(context, R.color.cycles))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Red);
        else if (phaseValue == ContextCompat.getColor(context, R.color.rounds))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Blue);
    }

    /**
     * Reads the D slots, so Rest and RBC compare 0 and normally leave the brand unchanged.
     */
    public void setBarBrandB(String currentPhase, BootstrapProgressBar progressBar) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare"))
            phaseValue = TtsLanguageUtil.stopwatchPrepareColor;
        if (currentPhase.equals("Work"))
            phaseValue = TtsLanguageUtil.stopwatchWorkColor;

        if (phaseValue == ContextCompat.getColor(context, R.color.work))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Yellow);
        else if (phaseValue == ContextCompat.getColor(context, R.color.rest))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Green);
        else if (phaseValue == ContextCompat.getColor(context, R.color.cycles))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Red);
        else if (phaseValue == ContextCompat.getColor(context, R.color.rounds))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Blue);
    }

    /**
     * Reads the E slots, including RBC; unmatched values leave the brand unchanged.
     */
    public void setBarBrandC(String currentPhase, BootstrapProgressBar progressBar) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare"))
            phaseValue = TtsLanguageUtil.tabataPrepareColor;
        if (currentPhase.equals("Work"))
            phaseValue = TtsLanguageUtil.tabataWorkColor;
        if (currentPhase.equals("Rest"))
            phaseValue = TtsLanguageUtil.tabataRestColor;
        if (currentPhase.equals("RBC"))
            phaseValue = TtsLanguageUtil.tabataRbcColor;

        if (phaseValue == ContextCompat.getColor(context, R.color.work))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Yellow);
        else if (phaseValue == ContextCompat.getColor(context, R.color.rest))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Green);
        else if (phaseValue == ContextCompat.getColor(context, R.color.cycles))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Red);
        else if (phaseValue == ContextCompat.getColor(context, R.color.rounds))
            progressBar.setBootstrapBrand(DefaultBootstrapBrand.Blue);
    }
}
