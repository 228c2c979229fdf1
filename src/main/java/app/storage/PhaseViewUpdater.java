/*
 * Turns a timer phase name and a mode's stored colours into concrete colours, drawable ids and
 * progress bar brands, then pushes them onto the views passed in. Each apply method reads one
 * mode's colour for the current phase and for the phase getNextPhase predicts. It filters both
 * through getPhaseColorResource, so only known colour resources survive, and derives every text,
 * background and button resource from those two ints. Every mapping compares against colour
 * resources resolved through the stored context. The bar brand methods compare the unfiltered
 * stored colours directly.
 */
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
 * them to the timer screen. Phase colours come from each mode's colours in TtsLanguageUtil, and
 * the mode in each method's name picks them.
 */
public class PhaseViewUpdater {

    /**
     * Resolves every colour resource and looks up every drawable by name; it is set once in the
     * constructor and only read afterwards.
     */
    Context context;

    public PhaseViewUpdater(Context context) {
        this.context = context;
    }

    /**
     * Predicts the phase that follows currentPhase from how many rounds and cycles remain, with
     * timeRemaining carrying the caller's rest time. A phase name matching none of the four
     * literals gives the empty string. A null name throws NullPointerException from equals.
     */
    private String getNextPhase(String currentPhase,
                                int totalRounds,
                                long timeRemaining,
                                int roundNumber,
                                int totalCycles,
                                int cycleNumber) {

        String nextPhase = "";

        // The parameters arrive as completed counts and are turned into remaining counts. For
        // example, totalRounds 8 with roundNumber 7 leaves 1, which the checks below treat as the
        // last round.
        roundNumber = totalRounds - roundNumber;
        cycleNumber = totalCycles - cycleNumber;

        // The result is Work only for themeIndex 0, 1 or 2; any other themeIndex leaves the empty
        // string, which the colour getters then turn into 0.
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

        // Work is the only phase whose successor depends on the counts.
        if (currentPhase.equals("Work")) {
            // A restTime of exactly 0 skips Rest and falls through to the RBC check.
            if (roundNumber > 1 && timeRemaining != 0) {
                nextPhase = "Rest";
            } else if (roundNumber == 1 && cycleNumber > 1) {
                nextPhase = "RBC";
            } else {
                // Reached on the last round when at most one cycle remains, when no rounds remain,
                // or when more than one round remains but rest is 0, since the RBC test needs
                // exactly one round. The themeIndex rule from Prepare applies again.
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

        // Rest and RBC lead to Work whatever the themeIndex.
        if (currentPhase.equals("Rest")) {
            nextPhase = "Work";
        }

        if (currentPhase.equals("RBC")) {
            nextPhase = "Work";
        }

        return nextPhase;
    }

    /**
     * Picks a drawable by name from a phase colour: work gives yellow, rest green, rounds blue and
     * cycles red. Anything else, prepare and 0 included, falls back to yellow. getIdentifier
     * returns 0 when no drawable of that name exists.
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
     * Uses the colour pairing and yellow fallback of getIndicatorDrawable, applied to the
     * intervals selector drawables.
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
     * Same pairing once more for the menu selector drawables, again with yellow for unmatched
     * colours.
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
     * Returns the landscape stop selector for any orientation other than exactly "portrait",
     * before theme or phase are read. In portrait, the theme-chosen phase colour selects a play
     * icon whose name ends in an underscore. For example, themeIndex 0, phase Work and a
     * tabataWorkColor equal to the work resource give ic_btn_play_yellow_.
     */
    public int getPlayDrawableForOrientation(String currentPhase, String orientation) {

        int phaseColor = 0;
        int buttonResourceId = 0;

        if (!orientation.equals("portrait"))
            return context.getResources().getIdentifier("stop_selector_landscape", "drawable", context.getPackageName());
        else {
            // Theme 0 uses the tabata colours, theme 1 the rounds colours, theme 2 the stopwatch
            // colours, and anything else the tabata colours. The result is already filtered to a
            // phase colour or 0.
            if (TtsLanguageUtil.themeIndex == 0) {
                phaseColor = getTabataPhaseColor(currentPhase);
            } else if (TtsLanguageUtil.themeIndex == 1) {
                phaseColor = getRoundsPhaseColor(currentPhase);
            } else if (TtsLanguageUtil.themeIndex == 2) {
                phaseColor = getStopwatchPhaseColor(currentPhase);
            } else {
                phaseColor = getTabataPhaseColor(currentPhase);
            }

            // Prepare has no icon of its own: its colour passes the filter but matches none of
            // these four, so it takes the yellow fallback, as 0 does.
            if (phaseColor == ContextCompat.getColor(context, R.color.work)) {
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
     * Uses the same theme-to-colour selection as getPlayDrawableForOrientation, but returns the
     * icon names without the trailing underscore.
     */
    public int getPlayDrawable(String currentPhase) {

        int phaseColor = 0;

        if (TtsLanguageUtil.themeIndex == 0) {
            phaseColor = getTabataPhaseColor(currentPhase);
        } else if (TtsLanguageUtil.themeIndex == 1) {
            phaseColor = getRoundsPhaseColor(currentPhase);
        } else if (TtsLanguageUtil.themeIndex == 2) {
            phaseColor = getStopwatchPhaseColor(currentPhase);
        } else {
            phaseColor = getTabataPhaseColor(currentPhase);
        }

        // No orientation is checked here, so unlike getPlayDrawableForOrientation this never
        // returns the stop selector.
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
     * Swaps each of the four phase colours for its bg_ shade; any other value, prepare and 0
     * included, is returned as given.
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
     * Chooses the contrast colour for text drawn on a phase colour: black on work and rest, white
     * on rounds and cycles, and black for prepare, 0 or anything unmatched.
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
     * Filters a colour: a value equal to one of the five colour resources comes back as that
     * resource read again through getResources, and anything else becomes 0. Checks run in the
     * order work, prepare, rest, rounds, cycles, so if two resources share a value the earlier one
     * wins. Every PhaseColor getter, and through them every apply method, relies on this to reduce
     * stored colours to known ones.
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
     * Stored tabata colour with no colour filter; unknown phases give 0.
     */
    public int getTabataColor(String currentPhase) {
        int phaseValue = 0;
        // Independent ifs compare against distinct literals, so at most one assignment runs.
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
     * Reads the tabata colours and then filters them through getPhaseColorResource, so the result
     * is a phase colour or 0.
     */
    public int getTabataPhaseColor(String currentPhase) {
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
        // For example, a tabataRestColor equal to the rest resource survives as it is. Any colour
        // outside the five resources becomes 0, which getTextColor turns into black text and
        // getBackgroundColor passes on as 0.
        phaseValue = getPhaseColorResource(phaseValue);

        return phaseValue;
    }

    /**
     * Rounds mode has no RBC colour, so "RBC" and unknown phases enter the colour filter as 0.
     */
    public int getRoundsPhaseColor(String currentPhase) {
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
        // Prepare, Work and Rest take the same filter as the tabata getter, so a rounds colour
        // outside the five resources also becomes 0.
        phaseValue = getPhaseColorResource(phaseValue);

        return phaseValue;
    }

    /**
     * Stopwatch mode has only Prepare and Work colours; Rest and RBC enter the colour filter as 0.
     */
    public int getStopwatchPhaseColor(String currentPhase) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare")) {
            phaseValue = TtsLanguageUtil.stopwatchPrepareColor;
        }
        if (currentPhase.equals("Work")) {
            phaseValue = TtsLanguageUtil.stopwatchWorkColor;
        }

        // Filtered like the other two getters, so the apply methods never see a stopwatch colour
        // other than the five resources or 0.
        phaseValue = getPhaseColorResource(phaseValue);

        return phaseValue;
    }

    /**
     * Stored rounds colour with no colour filter.
     */
    public int getRoundsColor(String currentPhase) {
        // Unlike getRoundsPhaseColor, a colour outside the five resources is returned as stored
        // rather than reduced to 0; RBC and unknown phases give 0.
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
     * Stored stopwatch colour; only Prepare and Work are mapped.
     */
    public int getStopwatchColor(String currentPhase) {
        // Like getRoundsColor, a colour outside the five resources comes back as stored.
        int phaseValue = 0;
        if (currentPhase.equals("Prepare"))
            phaseValue = TtsLanguageUtil.stopwatchPrepareColor;
        if (currentPhase.equals("Work"))
            phaseValue = TtsLanguageUtil.stopwatchWorkColor;
        return phaseValue;
    }

    /**
     * Colours the screen from the rounds colours. Current-phase colour goes to the big timer, the
     * up-next strip, the start label and the reset background, and next-phase colour to the
     * future timer and the centre panel.
     */
    public void applyRoundsColors(String orientation,
                             boolean keepStartIcon,
                             String currentPhase,
                             int rounds,
                             long restTime,
                             int roundIndex,
                             int cycles,
                             int cyclesDone,
                             TextView infoTimer,
                             TextView timeText,
                             TextView totalTimer,
                             TextView headerText,
                             TextView startInfo,
                             TextView infoCount4,
                             TextView count4Text,
                             LinearLayout bigTimer,
                             View resetBackground,
                             ImageButton menuButton,
                             ImageButton intervalsButton,
                             ImageView startIcon,
                             LinearLayout futureTimer,
                             PercentRelativeLayout centerPanel,
                             RelativeLayout upNextLayout,
                             TextView nextText,
                             RelativeLayout topPanelLayout,
                             RelativeLayout doneLayout,
                             TextView workDoneText,
                             TextView infoCount4Land) {

        // Both colours come out of getRoundsPhaseColor, so each is one of the five resource
        // colours or 0. restTime is passed to getNextPhase as its timeRemaining, and roundIndex
        // and cyclesDone as completed counts.
        int phaseValue = getRoundsPhaseColor(currentPhase);
        // An empty next phase, or one rounds mode does not map, gives colour 0, which Android draws
        // as fully transparent.
        int nextPhaseValue = getRoundsPhaseColor(getNextPhase(currentPhase, rounds, restTime, roundIndex, cycles, cyclesDone));
        // phaseTextColor and nextPhaseColor are contrast text colours, not phase colours; the next
        // one is used only for the three count views.
        int phaseTextColor = getTextColor(phaseValue);
        int nextPhaseColor = getTextColor(nextPhaseValue);
        // The top panel uses the shaded background of the current phase, not the phase colour
        // itself.
        int bgColor = getBackgroundColor(phaseValue);

        // timeText and infoTimer take the contrast colour in both orientations.
        timeText.setTextColor(phaseTextColor);
        infoTimer.setTextColor(phaseTextColor);

        // Portrait tints the values with the phase colour itself. Landscape uses the contrast text
        // colour and fills doneLayout with the phase colour instead.
        if (orientation.equals("portrait")) {
            totalTimer.setTextColor(phaseValue);
            headerText.setTextColor(phaseValue);
        } else {
            totalTimer.setTextColor(phaseTextColor);
            headerText.setTextColor(phaseTextColor);
            doneLayout.setBackgroundColor(phaseValue);
            workDoneText.setTextColor(phaseTextColor);
        }

        // The three count views take the next phase's contrast colour, unlike every other text
        // view here.
        infoCount4.setTextColor(nextPhaseColor);
        count4Text.setTextColor(nextPhaseColor);
        infoCount4Land.setTextColor(nextPhaseColor);

        // nextText takes the current phase's contrast colour, matching upNextLayout, which is
        // filled with the current phase colour just below.
        nextText.setTextColor(phaseTextColor);

        startInfo.setTextColor(phaseValue);
        bigTimer.setBackgroundColor(phaseValue);
        upNextLayout.setBackgroundColor(phaseValue);
        topPanelLayout.setBackgroundColor(bgColor);

        // All three button backgrounds are picked from the current phase colour alone; prepare and
        // 0 select the yellow variants.
        resetBackground.setBackgroundResource(getIndicatorDrawable(phaseValue));
        menuButton.setBackgroundResource(getMenuSelectorDrawable(phaseValue));
        intervalsButton.setBackgroundResource(getSelectorDrawable(phaseValue));
        // The play image is replaced only when keepStartIcon is false. orientation is checked
        // separately inside getPlayDrawableForOrientation, so a non-"portrait" orientation still
        // gets the stop selector here.
        if (!keepStartIcon) {
            startIcon.setImageResource(getPlayDrawableForOrientation(currentPhase, orientation));
        }

        // These two are the only backgrounds filled with the next phase's colour rather than the
        // current one.
        futureTimer.setBackgroundColor(nextPhaseValue);
        centerPanel.setBackgroundColor(nextPhaseValue);

    }

    /**
     * Same layout rules as applyRoundsColors, but driven by the stopwatch colours, which only map
     * Prepare and Work.
     */
    public void applyStopwatchColors(String orientation,
                             boolean keepStartIcon,
                             String currentPhase,
                             int rounds,
                             long restTime,
                             int roundIndex,
                             int cycles,
                             int cyclesDone,
                             TextView infoTimer,
                             TextView timeText,
                             TextView totalTimer,
                             TextView headerText,
                             TextView startInfo,
                             TextView infoCount4,
                             TextView count4Text,
                             LinearLayout bigTimer,
                             View resetBackground,
                             ImageButton menuButton,
                             ImageButton intervalsButton,
                             ImageView startIcon,
                             LinearLayout futureTimer,
                             PercentRelativeLayout centerPanel,
                             RelativeLayout upNextLayout,
                             TextView nextText,
                             RelativeLayout topPanelLayout,
                             RelativeLayout doneLayout,
                             TextView workDoneText,
                             TextView infoCount4Land) {

        // Stopwatch maps only Prepare and Work, so a Rest or RBC current phase gives 0 here. That
        // leaves bigTimer transparent and selects the yellow button variants.
        int phaseValue = getStopwatchPhaseColor(currentPhase);
        // getNextPhase can still return Rest or RBC from the round and cycle counts, and those
        // become 0 for futureTimer and centerPanel.
        int nextPhaseValue = getStopwatchPhaseColor(getNextPhase(currentPhase, rounds, restTime, roundIndex, cycles, cyclesDone));
        int phaseTextColor = getTextColor(phaseValue);
        int nextPhaseTextColor = getTextColor(nextPhaseValue);
        int bgColor = getBackgroundColor(phaseValue);

        timeText.setTextColor(phaseTextColor);
        infoTimer.setTextColor(phaseTextColor);

        // Same portrait and landscape split as applyRoundsColors; landscape fills doneLayout from
        // the current phase.
        if (orientation.equals("portrait")) {
            totalTimer.setTextColor(phaseValue);
            headerText.setTextColor(phaseValue);
        } else {
            totalTimer.setTextColor(phaseTextColor);
            headerText.setTextColor(phaseTextColor);
            doneLayout.setBackgroundColor(phaseValue);
            workDoneText.setTextColor(phaseTextColor);
        }

        infoCount4.setTextColor(nextPhaseTextColor);
        count4Text.setTextColor(nextPhaseTextColor);
        infoCount4Land.setTextColor(nextPhaseTextColor);

        // Unlike the rounds and tabata versions, nextText is fixed white and upNextLayout below is
        // fixed black, whatever the phase.
        nextText.setTextColor(Color.WHITE);

        startInfo.setTextColor(phaseValue);

        bigTimer.setBackgroundColor(phaseValue);
        upNextLayout.setBackgroundColor(Color.BLACK);
        topPanelLayout.setBackgroundColor(bgColor);

        // Button drawables follow the current phase colour, as in rounds mode.
        resetBackground.setBackgroundResource(getIndicatorDrawable(phaseValue));
        menuButton.setBackgroundResource(getMenuSelectorDrawable(phaseValue));
        intervalsButton.setBackgroundResource(getSelectorDrawable(phaseValue));
        // Same play-icon rule as applyRoundsColors.
        if (!keepStartIcon) {
            startIcon.setImageResource(getPlayDrawableForOrientation(currentPhase, orientation));
        }

        futureTimer.setBackgroundColor(nextPhaseValue);
        centerPanel.setBackgroundColor(nextPhaseValue);

    }

    /**
     * Driven by the tabata colours, the only mode with an RBC colour.
     */
    public void applyTabataColors(String orientation,
                             boolean keepStartIcon,
                             String currentPhase,
                             int rounds,
                             long restTime,
                             int roundIndex,
                             int cycles,
                             int cyclesDone,
                             TextView infoTimer,
                             TextView timeText,
                             TextView totalTimer,
                             TextView headerText,
                             TextView startInfo,
                             TextView infoCount4,
                             TextView count4Text,
                             LinearLayout bigTimer,
                             View resetBackground,
                             ImageButton menuButton,
                             ImageButton intervalsButton,
                             ImageView startIcon,
                             LinearLayout futureTimer,
                             PercentRelativeLayout centerPanel,
                             RelativeLayout upNextLayout,
                             TextView nextText,
                             RelativeLayout topPanelLayout,
                             RelativeLayout doneLayout,
                             TextView workDoneText,
                             TextView infoCount4Land) {

        // Because RBC is mapped, a Work phase on the last round with more than one cycle remaining
        // colours futureTimer and centerPanel from tabataRbcColor. That holds only if
        // tabataRbcColor matches one of the five resources.
        int phaseValue = getTabataPhaseColor(currentPhase);
        int nextPhaseValue = getTabataPhaseColor(getNextPhase(currentPhase, rounds, restTime, roundIndex, cycles, cyclesDone));
        int phaseTextColor = getTextColor(phaseValue);
        int nextPhaseTextColor = getTextColor(nextPhaseValue);
        int bgColor = getBackgroundColor(phaseValue);

        timeText.setTextColor(phaseTextColor);
        infoTimer.setTextColor(phaseTextColor);

        // headerText follows the orientation rule, while startInfo below always gets the raw phase
        // colour.
        if (orientation.equals("portrait")) {
            totalTimer.setTextColor(phaseValue);
            headerText.setTextColor(phaseValue);
        } else {
            totalTimer.setTextColor(phaseTextColor);
            headerText.setTextColor(phaseTextColor);
            doneLayout.setBackgroundColor(phaseValue);
            workDoneText.setTextColor(phaseTextColor);
        }

        infoCount4.setTextColor(nextPhaseTextColor);
        count4Text.setTextColor(nextPhaseTextColor);
        infoCount4Land.setTextColor(nextPhaseTextColor);

        // As in rounds mode, nextText uses the current contrast colour and upNextLayout the
        // current phase colour.
        nextText.setTextColor(phaseTextColor);

        startInfo.setTextColor(phaseValue);
        bigTimer.setBackgroundColor(phaseValue);
        upNextLayout.setBackgroundColor(phaseValue);
        topPanelLayout.setBackgroundColor(bgColor);

        // Button backgrounds and the play icon follow the current phase, as in the other two apply
        // methods.
        resetBackground.setBackgroundResource(getIndicatorDrawable(phaseValue));
        menuButton.setBackgroundResource(getMenuSelectorDrawable(phaseValue));
        intervalsButton.setBackgroundResource(getSelectorDrawable(phaseValue));
        if (!keepStartIcon) {
            startIcon.setImageResource(getPlayDrawableForOrientation(currentPhase, orientation));
        }

        // Set last, from the next phase; when getNextPhase returns the empty string, they receive
        // 0.
        futureTimer.setBackgroundColor(nextPhaseValue);
        centerPanel.setBackgroundColor(nextPhaseValue);
    }

    /**
     * Reads the rounds colours unfiltered. A value matching none of the four colours, prepare
     * included, leaves the bar's current brand unchanged.
     */
    public void setRoundsBarBrand(String currentPhase, BootstrapProgressBar progressBar) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare"))
            phaseValue = TtsLanguageUtil.roundsPrepareColor;
        if (currentPhase.equals("Rest"))
            phaseValue = TtsLanguageUtil.roundsRestColor;
        if (currentPhase.equals("Work"))
            phaseValue = TtsLanguageUtil.roundsWorkColor;

        // The order here is work, rest, cycles, rounds, unlike the drawable mappings' order of
        // work, rest, rounds, cycles. The difference matters only if two of these resources share
        // a value. RBC is not read, so it compares as 0.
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
     * Reads the stopwatch colours, so Rest and RBC compare 0 and normally leave the brand
     * unchanged.
     */
    public void setStopwatchBarBrand(String currentPhase, BootstrapProgressBar progressBar) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare"))
            phaseValue = TtsLanguageUtil.stopwatchPrepareColor;
        if (currentPhase.equals("Work"))
            phaseValue = TtsLanguageUtil.stopwatchWorkColor;

        // Yellow, Green, Red and Blue pair with the work, rest, cycles and rounds resources, the
        // same pairing the drawable names use.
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
     * Reads the tabata colours, including RBC; unmatched values leave the brand unchanged.
     */
    public void setTabataBarBrand(String currentPhase, BootstrapProgressBar progressBar) {
        int phaseValue = 0;
        if (currentPhase.equals("Prepare"))
            phaseValue = TtsLanguageUtil.tabataPrepareColor;
        if (currentPhase.equals("Work"))
            phaseValue = TtsLanguageUtil.tabataWorkColor;
        if (currentPhase.equals("Rest"))
            phaseValue = TtsLanguageUtil.tabataRestColor;
        if (currentPhase.equals("RBC"))
            phaseValue = TtsLanguageUtil.tabataRbcColor;

        // Same four comparisons as the other bar methods; a stored prepare colour, like any value
        // outside them, sets no brand.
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
