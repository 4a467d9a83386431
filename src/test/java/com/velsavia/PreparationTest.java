/*
 * Robolectric tests that start on ActivityHomeSub and reach each preparation category, the shapes
 * IQ screen, the tips and the timed practice tests through its tabs. Expectations come from the
 * app's own asset files: a question shown on screen is looked up in its file, and that line's
 * fields give the right option and the explanation to compare. openCategory reaches a category
 * from whatever screen is in front, swipe sends a raw touch gesture, and colorOf reads an option's
 * marking colour. Each test gets a new Host with the home screen already started.
 */
package com.velsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velsavia.activity.ActivityHomeSub;
import com.velsavia.activity.AgeProblems;
import com.velsavia.activity.Explanation;
import com.velsavia.activity.ShapesIQ;
import com.velsavia.activity.TipsnTricks;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6: preparation (categories, shapes IQ, tips) and the practice tests, from the home screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class PreparationTest {
    /** Fragment_Preparation's categories: layout id, title, question file, tips file. */
    static final String[][] CATEGORIES = {
            { "iv_number_pattern_layout", "Number Pattern", "NumberSequenceTest.txt", "tips_number_pattern.txt" },
            { "iv_mental_arithmetic_layout", "Mental Arithmetic", "mental Arithmetic.txt", "tips_mental_arithmetic.txt" },
            { "logical_reasoning_layout", "Logical Reasoning", "Logical Reasoning.txt", "tips_logical_reasoning.txt" },
            { "verbal_aptitude_layout", "Verbal Aptitude", "VerbalAptitudeTest.txt", "tips_verbal_aptitude.txt" },
            { "blood_relation_layout", "Blood Relations", "Blood Relationship.txt", "tips_blood_relations.txt" },
            { "time_and_date_layout", "Time And Date", "ClockAndCelender.txt", "tips_time_and_date.txt" },
            { "time_speed_and_distance_layout", "Time Speed and Distance", "train and boat problems.txt", "tips_time_speed_distance.txt" },
            { "age_problems_layout", "Age Problem", "AgeQuestions.txt", "tips_age_problems.txt" },
            { "work_profit_and_loss_layout", "Work Profit and Loss", "WorknProfit.txt", "tips_work_profit_loss.txt" },
            { "visual_pattern_layout", "Shapes IQ", "shapesiq.txt", "tips_shapes_iq.txt" } };
    /**
     * The four answer views of a practice question, in option order; tests find the right one by
     * comparing each view's text with the answer field.
     */
    static final String[] OPTIONS = { "textView11", "textView12", "textView13", "textView14" };
    Host h;

    @Before public void setUp() {
        h = new Host();
        h.start(ActivityHomeSub.class);
        h.quietMs = 100;   // the jobs below run on local files: no network to wait for
    }

    List<String> asset(String name) throws Exception {
        List<String> l = new ArrayList<>();
        // Reads an asset as UTF-8 text, line by line.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(h.app.getAssets().open(name), StandardCharsets.UTF_8))) {
            // Blank lines are dropped, so the list size is the number of questions or tips in the
            // file.
            for (String s; (s = r.readLine()) != null; ) if (!s.trim().isEmpty()) l.add(s);
        }
        return l;
    }

    /** The fields of the line of these files whose field 'at' is the shown text. */
    String[] lineOf(String sep, int at, String shown, String... files) throws Exception {
        // Files are searched in order, and the first matching line wins.
        for (String f : files)
            for (String s : asset(f)) {
                // sep is a regular expression; @ and : need no escaping.
                String[] p = s.split(sep);
                if (p[at].equals(shown)) return p;
            }
        // Failing here means the screen showed text from some other file.
        throw new AssertionError("'" + shown + "' is in none of the question files");
    }

    /** Preparation tab → a category → its popup item. */
    void openCategory(String layout, String item) {
        // getIdentifier turns the layout name into an id; when the screen in front lacks that
        // view, the Preparation tab is opened first.
        if (h.current().findViewById(h.app.getResources().getIdentifier(layout, "id", h.app.getPackageName())) == null) h.tap("iv_preparation");
        h.tap(layout);
        // The tile opens a popup, and its item is then tapped by its label.
        assertNotNull("the category offers Practice / Tips", h.popup());
        h.tap(item);
    }

    /**
     * Assumes a plain ColorDrawable background; any other drawable fails the cast.
     */
    int colorOf(String id) { return ((ColorDrawable) h.view(id).getBackground()).getColor(); }

    void swipe(Activity a, float fromX, float toX) {
        int[] at = new int[2];
        a.findViewById(R.id.textView1).getLocationInWindow(at);   // not clickable: only the gesture sees it
        // 5 px below the top edge of textView1, inside its area.
        float y = at[1] + 5;
        // Down, a move at the midpoint and up, all within 60 ms: a fast horizontal fling, so 280
        // to 20 is a left swipe.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        // Lets posted work run so the next question is shown before the asserts.
        h.idle();
    }

    // ---- 1. practise a category (AgeProblems) ----

    @Test public void practiseCategoryShowsDirectionThenGradesRightAnswerAndExplains() throws Exception {
        openCategory("iv_number_pattern_layout", "Practice");
        h.current(AgeProblems.class);
        assertEquals("Number Pattern", h.text("header_title"));
        assertTrue(h.text("description").startsWith("For each question determine the number that best fits"));
        h.tap("okay_button");
        assertNull("the direction popup closed", h.dialog());
        assertEquals("Number Pattern01", h.text("textView1"));
        // Field 1 of the @ line is the question; field 6 is the answer text and field 7 the
        // explanation, as used below.
        String[] q = lineOf("@", 1, h.text("textView2"), "NumberSequenceTest.txt");
        // The explanation button stays hidden until an answer is given.
        assertEquals(View.GONE, h.current().findViewById(R.id.button8).getVisibility());
        for (String o : OPTIONS) if (h.text(o).equals(q[6])) h.tap(o);
        assertEquals("Your Answer is Correct", h.text("textView4"));
        h.tap("button8");
        assertEquals(q[7], h.current(Explanation.class).<TextView>findViewById(R.id.explanation_text).getText().toString());
        h.tap("back_button");
        // Back from the explanation returns to the same question.
        assertEquals(q[1], h.current(AgeProblems.class).<TextView>findViewById(R.id.textView2).getText().toString());
    }

    @Test public void wrongAnswerIsMarkedAndTheRightOptionShown() throws Exception {
        openCategory("blood_relation_layout", "Practice");
        h.tap("okay_button");
        String[] q = lineOf("@", 1, h.text("textView2"), "Blood Relationship.txt");
        String wrong = null, right = null;
        // right is the view showing the answer; wrong is the first other option.
        for (String o : OPTIONS) if (h.text(o).equals(q[6])) right = o; else if (wrong == null) wrong = o;
        h.tap(wrong);
        assertEquals("Your Answer is Wrong", h.text("textView4"));
        assertEquals(h.app.getColor(R.color.wrongSelectColor), colorOf(wrong));
        assertEquals(h.app.getColor(R.color.correctSelectColor), colorOf(right));
        h.tap("button5");   // the next question starts unmarked
        assertEquals(h.app.getColor(R.color.optionColor), colorOf(right));
        assertEquals("", h.text("textView4"));
    }

    @Test public void swipesAndButtonsMoveBetweenQuestionsUntilThePortionEnds() throws Exception {
        openCategory("age_problems_layout", "Practice");
        h.tap("okay_button");
        Activity a = h.current(AgeProblems.class);
        String first = h.text("textView2");
        swipe(a, 280, 20);   // left: next
        assertEquals("Age Problem02", h.text("textView1"));
        assertNotEquals(first, h.text("textView2"));
        swipe(a, 20, 280);   // right: previous
        assertEquals("Age Problem01", h.text("textView1"));
        assertEquals(first, h.text("textView2"));
        // Previous on the first question only warns and stays on that question.
        h.tap("button7");
        assertTrue(h.shows("No previous Question is available."));
        h.tap("OK");
        assertEquals("Age Problem01", h.text("textView1"));
        // n counts the nonblank lines, one for each question in the portion.
        int n = asset("AgeQuestions.txt").size();
        List<String> seen = new ArrayList<>();
        // n-1 taps of Next reach the last question, e.g. 8 questions give labels 01 to 08.
        for (int k = 1; k < n; k++) { seen.add(h.text("textView2")); h.tap("button5"); }
        seen.add(h.text("textView2"));
        assertEquals("Age Problem0" + n, h.text("textView1"));
        assertEquals("each question once", n, seen.stream().distinct().count());
        // Next past the last question ends the portion and returns home.
        h.tap("button5");
        assertTrue(h.shows("You've solved all questions from this portion."));
        h.tap("OK");
        h.current(ActivityHomeSub.class);
    }

    @Test public void shareQuestionPostsTheScreenThroughFacebook() {
        openCategory("verbal_aptitude_layout", "Practice");
        h.tap("okay_button");
        // The last shared content before the tap, so assertNotSame proves that a new share
        // happened.
        ShareContent before = ShareDialog.getLastContent();
        // On this screen, header_back_button starts the share.
        h.tap("header_back_button");
        ShareContent shared = ShareDialog.getLastContent();
        assertNotSame(before, shared);
        assertTrue(shared instanceof SharePhotoContent);
        // The photo carries a bitmap: the captured screen.
        assertNotNull(((SharePhotoContent) shared).getPhotos().get(0).getBitmap());
        assertTrue("the progress dialog closes with the share's result", h.dialogs().isEmpty());
        h.current(AgeProblems.class);
    }

    @Test public void everyCategoryPractisesItsOwnFile() throws Exception {
        // Only the first nine entries: the last, Shapes IQ, opens ShapesIQ instead of AgeProblems.
        for (int k = 0; k < 9; k++) {
            openCategory(CATEGORIES[k][0], "Practice");
            assertEquals(CATEGORIES[k][1], h.current(AgeProblems.class).<TextView>findViewById(R.id.header_title).getText().toString());
            h.tap("okay_button");
            // Throws unless the first question comes from this category's file.
            lineOf("@", 1, h.text("textView2"), CATEGORIES[k][2]);
            assertEquals(CATEGORIES[k][1] + "01", h.text("textView1"));
            h.tap("back_button");
            h.current(ActivityHomeSub.class);
        }
    }

    // ---- 2. shapes IQ ----

    @Test public void shapesIqShowsImagesGradesAnswersAndRestartsFromTheFirst() throws Exception {
        openCategory("visual_pattern_layout", "Practice");
        ShapesIQ s = h.current(ShapesIQ.class);
        assertTrue(h.shows("Direction"));
        h.tap("OK");
        String title = h.text("question");
        assertTrue(title, title.endsWith("01"));
        // Lines of shapesiq.txt are split on a colon: field 0 names the question, 1 and 2 are the
        // question and first option images, 6 the right option number and 7 the explanation.
        String[] q = lineOf(":", 0, title.substring(0, title.length() - 2), "shapesiq.txt");
        assertNotNull("question image " + q[1], s.findViewById(R.id.qshape).getBackground());
        assertNotNull("option image " + q[2], s.findViewById(R.id.opt1shape).getBackground());
        h.tap("opt" + q[6] + "shape");
        assertEquals("Your Answer is Correct", h.text("msg"));
        h.tap("explanationbutton");
        assertEquals(q[7], h.text("explanation_text"));
        h.back();
        h.tap("forwardbutton");
        assertTrue(h.text("question").endsWith("02"));
        q = lineOf(":", 0, h.text("question").replaceAll("02$", ""), "shapesiq.txt");
        // Any option but the right one: 2 when the answer is 1, otherwise 1.
        int wrong = q[6].equals("1") ? 2 : 1;
        h.tap("opt" + wrong + "shape");
        assertEquals("Your Answer is Wrong", h.text("msg"));
        // Index 0 of getCompoundDrawables is the left drawable, the mark on the right option.
        assertNotNull("the right option is marked", ((TextView) h.view("opt" + q[6] + "shape")).getCompoundDrawables()[0]);
        h.tap("back_button");
        h.current(ActivityHomeSub.class);
        // Reopening must start over from question 01.
        openCategory("visual_pattern_layout", "Practice");
        h.tap("OK");
        assertTrue("reopened at the first question", h.text("question").endsWith("01"));
    }

    // ---- 3. tips and tricks ----

    @Test public void tipsAndTricksOfEveryCategory() throws Exception {
        for (String[] c : CATEGORIES) {
            openCategory(c[0], "Tips and Tricks");
            TipsnTricks t = h.current(TipsnTricks.class);
            assertEquals("Tips: " + c[1], h.text("header_title"));
            String text = h.text("explanation_text");
            List<String> tips = asset(c[3]);
            // Tips are numbered from 1., and the text must span the whole file, from the first tip
            // to the last.
            assertTrue(c[3], text.startsWith("1. " + tips.get(0)) && text.endsWith(tips.get(tips.size() - 1)));
            h.tap("back_button");
            // back_button finishes the tips screen.
            assertTrue(t.isFinishing());
        }
    }

    // ---- 4. practice tests ----

    String[] testQuestion() throws Exception {
        // A practice test mixes categories, so the shown question is looked up in every question
        // file, with the first option text telling equal questions apart.
        String shown = h.text("question_text");
        for (String[] c : CATEGORIES)
            for (String s : asset(c[2])) {
                String[] p = s.split("@");
                if (p[1].equals(shown) && p[2].equals(h.text("option1"))) return p;
            }
        throw new AssertionError("'" + shown + "' is in no question file");
    }

    @Test public void practiceTestScoresTheAnswersAtFinish() throws Exception {
        h.tap("iv_practice_test");
        h.tap("five_minutes_test_layout");
        h.current(com.velsavia.activity.Test.class);
        assertEquals("5 Minutes Test", h.text("header_title"));
        assertEquals("Question 1/10", h.text("question_no"));
        String[] q = testQuestion();
        // Answers question 1 correctly.
        for (int k = 1; k <= 4; k++) if (q[1 + k].equals(q[6])) h.tap("option" + k);
        h.tap("next_button");
        assertEquals("Question 2/10", h.text("question_no"));
        q = testQuestion();
        // Taps the first wrong option for question 2, then finishes: 1 right, 1 wrong and 8
        // untouched of 10.
        for (int k = 1; k <= 4; k++) if (!q[1 + k].equals(q[6])) { h.tap("option" + k); break; }
        h.tap("finish_button");
        assertTrue(h.texts().toString(), h.shows("Test finished.\n\nYour score: 1/10\nCorrect: 1\nWrong: 1\nNot attempted: 8"));
        h.tap("OK");
        h.current(ActivityHomeSub.class);
    }

    @Test public void practiceTestsRunAgainstTheirClocks() {
        // Test tile, title, question count and the clock's prefix just after the start, e.g. 04:5
        // for 04:59 or 04:58.
        String[][] tests = { { "five_minutes_test_layout", "5 Minutes Test", "10", "04:5" },
                { "ten_minutes_test_layout", "10 Minutes Test", "20", "09:5" },
                { "twenty_minutes_test_layout", "20 Minutes Test", "40", "19:5" } };
        h.tap("iv_practice_test");
        for (String[] t : tests) {
            h.tap(t[0]);
            assertEquals(t[1], h.text("header_title"));
            assertEquals("Question 1/" + t[2], h.text("question_no"));
            assertTrue(h.text("timer"), h.text("timer").startsWith(t[3]));
            // Thirty seconds per question runs out the whole clock: 10 questions give 300 s, the
            // full five minutes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.parseInt(t[2]) * 30L));
            h.idle();
            assertEquals("00:00", h.text("timer"));
            assertTrue(h.shows("Time is up!\n\nYour score: 0/" + t[2]));
            h.tap("OK");
            h.current(ActivityHomeSub.class);
        }
        // The shapes test tile opens ShapesIQ rather than a timed test.
        h.tap("visual_pattern_test_layout");
        h.current(ShapesIQ.class);
    }

    @Test public void leavingATestAsksFirstAndTheLastNextEndsIt() {
        h.tap("iv_practice_test");
        h.tap("five_minutes_test_layout");
        h.back();
        assertTrue(h.shows("Do you really want to leave the test?"));
        h.tap("Cancel");
        h.current(com.velsavia.activity.Test.class);
        // Nine taps of Next from question 1 reach 10/10; one more ends the test with nothing
        // answered.
        for (int k = 1; k < 10; k++) h.tap("next_button");
        assertEquals("Question 10/10", h.text("question_no"));
        h.tap("next_button");
        assertTrue(h.shows("You have attempted all questions.\n\nYour score: 0/10"));
        h.tap("OK");
        h.tap("ten_minutes_test_layout");
        // back_button asks first, the same way the system back does.
        h.tap("back_button");
        h.tap("Leave Test");
        h.current(ActivityHomeSub.class);
    }
}
