package com.lanlelio.kiranpuppala.shouldwakeup.gameVariables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Values shared by the screens, the stored alarms and the puzzles.
 */
public class Constants {
    // Puzzle names, stored with each alarm and shown in the list and on Set Alarm.
    public static final String PLAY = "Play";
    public static final String SEQUENCE = "Sequence";
    public static final String EQUATION = "Equation";
    public static final String DOTS = "Dots";
    public static final String WORD = "Word";
    public static final String SHAKE = "Shake";

    // Levels, as the description screens send them.
    public static final String EASY = "easy";
    public static final String MEDIUM = "medium";
    public static final String HARD = "hard";

    // Dot grids; a Dots puzzlePref is the grid followed by the pattern, so these hold no "[".
    public static final String MATRIX_33 = "3x3";
    public static final String MATRIX_44 = "4x4";
    public static final String MATRIX_55 = "5x5";

    // ONE_TIME is stored in repeatDays; DAILY is shown when all seven days repeat.
    public static final String ONE_TIME = "One time";
    public static final String REPEATING = "Repeating";
    public static final String DAILY = "Daily";

    // What a puzzle reports to AlarmLaucherActivity.
    public static final String SUCCESS_MESSAGE = "success";
    public static final String SNOOZE_MESSAGE = "snooze";

    // Wrong answers after which Dismiss counts as solved.
    public static final int MAX_FAIL_COUNT = 3;

    public static final String SHARED_PREF_NAME = "shouldwakeup";
    public static final String PREF_CHECK = "pref_check";
    public static final String SET = "set";
    public static final String PLAY_IN_SILENT = "play_in_silent";

    // Words of the Play puzzle; GamePlayActivity shuffles this list in place.
    public static List<String> fourLetterList = new ArrayList<>(Arrays.asList(
            "WAKE", "RISE", "TIME", "BEAR", "SOUP", "MILK", "BIRD", "SNOW", "RAIN", "FISH",
            "LAMP", "DUSK", "HAND", "GOLD", "JUMP", "KING", "MOTH", "STAR", "TRIP", "WIND"));
}
