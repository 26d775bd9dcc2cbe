/*
 * Calls the answer and question tables directly with objects built by the answer and question
 * helpers, each test starting from Robolectric's application context. Answers are saved by both
 * create methods and read back by id. Questions are saved next to a survey row so a
 * store-and-survey lookup can join them, then updated by id and read back two ways. Options
 * parsing runs on its own thread under a time limit.
 */
package com.ixnorex.database;

import android.content.Context;

import com.ixnorex.dataobjects.Survey;
import com.ixnorex.dataobjects.SurveyAnswers;
import com.ixnorex.dataobjects.SurveyQuestions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The survey, question and answer tables' methods that no screen reaches. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTablesTest {

    @Test
    public void answersAreSavedAndFoundByTheirOwnId() throws Exception {
        SurveyAnswersTable answers = new SurveyAnswersTable(RuntimeEnvironment.getApplication());
        // Both answers belong to survey 11, and each must be found by its own id.
        answers.createSurveyAnswers(answer(1, "yes"));
        answers.createSurveyAnswers(answer(2, "no"));
        assertEquals("yes", answers.getSurveyAnswersById(1).getAnswer());
        assertEquals("no", answers.getSurveyAnswersById(2).getAnswer());

        // The singular createSurveyAnswer must also keep the published item id.
        SurveyAnswers published = answer(3, "agree");
        published.setPublishedItemId(9);
        answers.createSurveyAnswer(published);
        assertEquals(9, answers.getSurveyAnswersById(3).getPublishedItemId());
    }

    @Test
    public void questionsAreUpdatedJoinedAndParsedByTheirOwnKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Survey survey = new Survey();
        survey.setId(11);
        survey.setTitle("Dining experience");
        survey.setStore_id("3");
        // The survey row for store 3 is saved first so the lookup by store 3 and survey 11 has a
        // row to join with.
        new SurveysTable(context).createSurvey(survey);
        SurveyQuestionsTable questions = new SurveyQuestionsTable(context);
        questions.createSurveyQuestion(question(101, 11, 0, "Was your table ready on time?"));
        // Both questions have id 101 but differ in survey id and split id.
        questions.createSurveyQuestion(question(101, 12, 21, "Pick your favourite dish"));

        // After the update, the lookup by "12" shows the new title. The store-and-survey lookup
        // still returns the first question's title, so the update left that question alone.
        questions.updateSurveyQuestion(question(101, 12, 21, "Pick your dish"), 101);
        assertEquals("Pick your dish", questions.getSurveyQuestions("12").get(0).getTitle());
        SurveyQuestions joined = questions.getSurveyQuestions(3, 11).get(0);
        assertEquals(101, joined.getId());
        assertEquals("Was your table ready on time?", joined.getTitle());
        // The question helper never sets a store id, so the 3 here comes from the survey row saved
        // above.
        assertEquals(3, joined.getStore_id());

        // options with a closing quote-brace and no colon-quote
        FutureTask<String> parse = new FutureTask<>(() -> questions.survey_options_Array("[{\"Yes\"},{\"No\"}]"));
        Thread parser = new Thread(parse);
        parser.setDaemon(true);
        parser.start();
        assertNotNull(parse.get(60, TimeUnit.SECONDS));
    }

    private static SurveyAnswers answer(int id, String value) {
        SurveyAnswers answer = new SurveyAnswers();
        answer.setId(id);
        answer.setSurveyId(11);
        answer.setAnswer(value);
        return answer;
    }

    private static SurveyQuestions question(int id, int surveyId, int splitId, String title) {
        SurveyQuestions question = new SurveyQuestions();
        question.setId(id);
        question.setSurvey_id(surveyId);
        question.setSplit_survey_id(splitId);
        question.setTitle(title);
        return question;
    }
}
