/*
 * Stores survey questions in a local SQLite table and maps its rows to SurveyQuestions objects.
 * The class holds the column-name constants and the schema string, and every read and write goes
 * through the database handle inherited from DataBaseContext; open() and close() pass straight to
 * that parent. The create and update writers key a question on id, survey_id and split_survey_id,
 * while mobile_id is the table's own autoincrement key, and the delete and ContentValues writers
 * match on id alone. Readers copy a fixed set of columns into new SurveyQuestions objects, and
 * survey_options_Array turns an options string into a bracketed list of its quoted values.
 */
package com.ixnorex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.ixnorex.Helper.Utilities;
import com.ixnorex.dataobjects.SurveyQuestions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionsTable extends DataBaseContext{
	
	Context context;
	
	/**
	 * Hands the context to DataBaseContext, from which the database handle used by every method
	 * here is inherited.
	 */
	public SurveyQuestionsTable(Context context) {
		super(context);
	}

	

/********** All columns of the Survey Questions Table */
	
		/**
	    * Survey_Questions table id
	     */
	public static final String Id = "id";
		/**
	    * Survey_Questions table title
	     */
	public static final String Title = "title";
	
	/**
	    * Survey_Questions table mobile id
	     */
public static final String Mobile_Id = "mobile_id";
	
	/**
	    * Survey_Questions table store id
	     */
public static final String StoreId = "store_id";

	
/**
 * With id and survey_id, this column forms the key that createSurveyQuestion and
 * updateSurveyQuestion match rows on; a getter value of 0 is stored as 0.
 */
public static final String SplitSurveyId = "split_survey_id";

/**
 * Filters most of the readers, and getSurveyQuestions(int, int) also joins it against the surveys
 * table's id.
 */
public static final String SurveyId = "survey_id";
	
	/**
	    * Survey_Questions table heading
	     */
	public static final String Heading = "heading";
	
	/**
	    * Survey_Questions table file attachments
	     */
	public static final String FileAttatchments = "file_attatchments";

	/**
	 * Text column; as with every text field, a null value on the question object is written as a
	 * single space.
	 */
	public static final String AnswersData = "answers_data";
	
/**
 * The column name keeps its own spelling, recommondation_favorite, and must match the schema
 * string below.
 */
public static final String RecommendationFavourite = "recommondation_favorite";
	
	/**
	    * Survey_Questions table options
	     */
public static final String Options = "options";
	
/**
 * Set to Utilities.current_time() on every createSurveyQuestion call, including the branch that
 * updates an existing row; updateSurveyQuestion does not write it.
 */
public static final String CreatedAt = "created_at";
	
	/**
	    * Survey_Questions table is_favorite
	     */
public static final String IsFavorite = "is_favorite";
	
	/**
	    * Survey_Questions table favorite_update_at
	     */
public static final String FavoriteUpdateAt = "favorite_update_at";
	
	/**
	    * Survey_Questions table video_url
	     */
public static final String VideoUrl = "video_url";
	
/**
 * Refreshed by each of the three write paths: createSurveyQuestion, updateSurveyQuestion and
 * updateByContentValues.
 */
public static final String UpdatedAt = "updated_at";
	
	/**
	    * Survey_Questions table type
	     */
public static final String Type = "type";
	
/**
 * Written by both create and update, but none of the readers copy it back into a SurveyQuestions
 * object.
 */
public static final String OverallVideoUrl = "overall_video_url";
	
	/**
	    * Survey_Questions table overall file attachments
	     */
public static final String OverallFileAttatchments = "overall_file_attatchments";
	
	
	public static DataBaseHelper dbHelper;
	
 
	 
	/**
	    * Survey_Questions table name
	     */
	public static final String Survey_Questions_TABLE = "survey_questions";

	
	private static final String deleteQuestion = "DELETE FROM survey_questions WHERE id = ?";
	
	
	/**
     * Creates the  table.
     */
	public static final String CreateSurveyQuestionsQuery="CREATE TABLE  IF NOT EXISTS   survey_questions"
														+"("
											    		+"`mobile_id` integer  primary key autoincrement,"
														+"`id` integer, "
														+"`survey_id` integer, "
														+"`store_id` integer, "
														+"`split_survey_id` integer, "
														+"`title` text, "  
												      	+"`heading` text, " 
												      	+"`type` text, "
												      	+"`options` text, "
												      	+"`answers_data` text, "
												      	+"`file_attatchments` text, "												      	
												      	+"`recommondation_favorite` text, " 
												      	+"`is_favorite` text, " 
												      	+"`favorite_update_at` text, " 
												      	+"`video_url` text, " 												      	
														+"`created_at` datetime, "  
														+"`overall_video_url` text, "
														+"`overall_file_attatchments` text, "
														+"`updated_at` datetime "
														+" )";
	
	
	/**
	 * Inserts the question, or updates the existing row when one with the same id, survey and
	 * split is found, so writing the same question again does not duplicate it. It returns true in
	 * every case, because neither the update count nor the insert row id is read.
	 */
	public   boolean createSurveyQuestion(SurveyQuestions sQuestions)
	{
		
		ContentValues intialValues = new ContentValues();
		// Each int ternary gives back the getter's value unchanged, 0 included, while each null
		// string becomes a single space.
		intialValues.put(Id, (sQuestions.getId()!=0?sQuestions.getId():0));
		intialValues.put(Title, (sQuestions.getTitle()!=null?sQuestions.getTitle():" "));
		intialValues.put(Heading, (sQuestions.getHeading()!=null?sQuestions.getHeading():" "));
		intialValues.put(Options, (sQuestions.getOptions()!=null?sQuestions.getOptions():" "));
		intialValues.put(AnswersData, (sQuestions.getAnswersData()!=null?sQuestions.getAnswersData():" "));
		intialValues.put(RecommendationFavourite, (sQuestions.getRecommondation_favourite()!=null?sQuestions.getRecommondation_favourite():" "));
		intialValues.put(IsFavorite, (sQuestions.getIs_favourite()!=null?sQuestions.getIs_favourite():" "));
		intialValues.put(FavoriteUpdateAt, (sQuestions.getFavourite_update_at()!=null?sQuestions.getFavourite_update_at():" "));
		intialValues.put(SurveyId, (sQuestions.getSurveyId()!=0?sQuestions.getSurveyId():0));
		intialValues.put(StoreId, (sQuestions.getStore_id()!=0?sQuestions.getStore_id():0));
		intialValues.put(SplitSurveyId, (sQuestions.getSplit_survey_id()!=0?sQuestions.getSplit_survey_id():0));
		intialValues.put(FileAttatchments, (sQuestions.getFileAttatchments()!=null?sQuestions.getFileAttatchments():" "));
		intialValues.put(VideoUrl, (sQuestions.getVideoUrl()!=null?sQuestions.getVideoUrl():" "));
		// created_at is stamped here even when the update branch runs, so an existing row gets a
		// new creation time.
		intialValues.put(CreatedAt, Utilities.current_time());
		intialValues.put(UpdatedAt, Utilities.current_time());
		intialValues.put(Type, (sQuestions.getType()!=null?sQuestions.getType():" "));
		intialValues.put(OverallVideoUrl, (sQuestions.getOverallVideoUrl()!=null?sQuestions.getOverallVideoUrl():" "));
		intialValues.put(OverallFileAttatchments, (sQuestions.getOverallFileAttatchments()!=null?sQuestions.getOverallFileAttatchments():" "));
		
		// The three key values are joined straight into the SQL text; for id 7, survey 3 and split
		// 0 it reads id = 7 AND survey_id = 3 AND split_survey_id = 0, and the same string serves
		// the count and the update.
		String condition="id = "+sQuestions.getId()+" AND survey_id = "+ sQuestions.getSurvey_id()
		+" AND split_survey_id = "+ sQuestions.getSplit_survey_id();
		String qry = "SELECT COUNT(*) from  "+Survey_Questions_TABLE+" WHERE "+condition;
		
		// COUNT(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
		// number of matching rows.
		Cursor cursor = database.rawQuery(qry,null);
	    cursor.moveToFirst();
	    int count= cursor.getInt(0);
	    cursor.close();
	    if(count>0)
	    {   
	    	database.update(Survey_Questions_TABLE, intialValues, condition, null);
	    }
	    else
	    {
	        database.insert(Survey_Questions_TABLE, null, intialValues);
	    }
	    
		return true;
	}
	
	/** 
	 * Update a Survey Question
	 */
	public boolean updateSurveyQuestion(SurveyQuestions sQuestions,int id)
	{
		boolean result=false;
		// The id argument selects the row, while the id written comes from sQuestions, so passing
		// 5 with a question whose getId() is 9 renumbers that row to 9.
		ContentValues updateValues = new ContentValues();
		updateValues.put(Id, (sQuestions.getId()!=0?sQuestions.getId():0));
		updateValues.put(Title, (sQuestions.getTitle()!=null?sQuestions.getTitle():" "));
		updateValues.put(Heading, (sQuestions.getHeading()!=null?sQuestions.getHeading():" "));
		updateValues.put(SurveyId, (sQuestions.getSurveyId()!=0?sQuestions.getSurveyId():0));
		updateValues.put(SplitSurveyId, (sQuestions.getSplit_survey_id()!=0?sQuestions.getSplit_survey_id():0));
		updateValues.put(Options, (sQuestions.getOptions()!=null?sQuestions.getOptions():" "));
		updateValues.put(FileAttatchments, (sQuestions.getFileAttatchments()!=null?sQuestions.getFileAttatchments():" "));
		updateValues.put(VideoUrl, (sQuestions.getVideoUrl()!=null?sQuestions.getVideoUrl():" "));
		updateValues.put(AnswersData, (sQuestions.getAnswersData()!=null?sQuestions.getAnswersData():" "));
		updateValues.put(RecommendationFavourite, (sQuestions.getRecommondation_favourite()!=null?sQuestions.getRecommondation_favourite():" "));
		updateValues.put(IsFavorite, (sQuestions.getIs_favourite()!=null?sQuestions.getIs_favourite():" "));
		updateValues.put(FavoriteUpdateAt, (sQuestions.getFavourite_update_at()!=null?sQuestions.getFavourite_update_at():" "));
		updateValues.put(UpdatedAt, Utilities.current_time());
		updateValues.put(Type, (sQuestions.getType()!=null?sQuestions.getType():" "));
		updateValues.put(OverallVideoUrl, (sQuestions.getOverallVideoUrl()!=null?sQuestions.getOverallVideoUrl():" "));
		updateValues.put(OverallFileAttatchments, (sQuestions.getOverallFileAttatchments()!=null?sQuestions.getOverallFileAttatchments():" "));
		
		
		
		
	    // Matches the row on id, survey and split, as createSurveyQuestion keys it, so the same id
	    // in other surveys and splits is left alone. created_at and store_id are left unchanged.
	    // The result is true when at least one row changed.
	    int rowsUpdated = database.update(Survey_Questions_TABLE, updateValues, "id = ? AND survey_id = ? AND split_survey_id = ?",
	    		new String[]{id + "", sQuestions.getSurvey_id() + "", sQuestions.getSplit_survey_id() + ""});
	   
	    if(rowsUpdated>0)
	    {
	    	result=true;
	    }
	    return result;
		
	}
	
	/**
     * Delete a Question by Id
     * 
     * @param id
     */
    public void deleteSurveyQuestion(int id) {
    	// Removes every row with this id, whatever its survey or split, unlike the three-part key
    	// the create and update writers use.
    	database.execSQL("delete from "+ Survey_Questions_TABLE + " WHERE "+Id+" = "+id);
        
    }
    
    /**
     * Get all Survey Questions List
     * @return List<SurveyQuestions>
     */
    public  List<SurveyQuestions> getSurveyQuestions()
    {
    	// Returns every row unfiltered; an empty table gives an empty list, not null.
    	String selectQuery = "SELECT * FROM "+ Survey_Questions_TABLE;
    	List<SurveyQuestions> qs = new ArrayList<SurveyQuestions>();
    	Cursor cursor = database.rawQuery(selectQuery, null); 
		if(cursor.moveToFirst())
		{
			do
			{
				SurveyQuestions que=new SurveyQuestions();
				// Only these twelve columns are copied; store_id, video_url, the overall fields
				// and both timestamps are not set on the object.
				que.setId(cursor.getInt(cursor.getColumnIndex(Id)));
				que.setSurveyId(cursor.getInt(cursor.getColumnIndex(SurveyId)));
				que.setSplit_survey_id(cursor.getInt(cursor.getColumnIndex(SplitSurveyId)));
				que.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
				que.setHeading(cursor.getString(cursor.getColumnIndex(Heading)));
				que.setType(cursor.getString(cursor.getColumnIndex(Type)));
				que.setOptions(cursor.getString(cursor.getColumnIndex(Options)));
				que.setFileAttatchments(cursor.getString(cursor.getColumnIndex(FileAttatchments)));
				que.setAnswersData(cursor.getString(cursor.getColumnIndex(AnswersData)));
				que.setRecommondation_favourite(cursor.getString(cursor.getColumnIndex(RecommendationFavourite)));
				que.setIs_favourite(cursor.getString(cursor.getColumnIndex(IsFavorite)));
				que.setFavourite_update_at(cursor.getString(cursor.getColumnIndex(FavoriteUpdateAt)));

				qs.add(que);
			}while(cursor.moveToNext());
		}
		cursor.close();
    	
    	return qs;
    	
    }
    
    public  List<SurveyQuestions> getSurveyQuestions(String survey_id)
    {
    	// survey_id is bound as text; SQLite applies the column's integer affinity to it in the
    	// comparison, so the string "3" matches a stored 3.
    	String selectQuery = "SELECT * FROM "+ Survey_Questions_TABLE + " where "+SurveyId+ " = ?";
    	List<SurveyQuestions> qs = new ArrayList<SurveyQuestions>();
    	Cursor cursor = database.rawQuery(selectQuery, new String[]{survey_id}); 
		if(cursor.moveToFirst())
		{
			do
			{
				SurveyQuestions que=new SurveyQuestions();
				que.setId(cursor.getInt(cursor.getColumnIndex(Id)));
				que.setSurveyId(cursor.getInt(cursor.getColumnIndex(SurveyId)));
				que.setSplit_survey_id(cursor.getInt(cursor.getColumnIndex(SplitSurveyId)));
				que.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
				que.setHeading(cursor.getString(cursor.getColumnIndex(Heading)));
				que.setType(cursor.getString(cursor.getColumnIndex(Type)));
				que.setOptions(cursor.getString(cursor.getColumnIndex(Options)));
				que.setFileAttatchments(cursor.getString(cursor.getColumnIndex(FileAttatchments)));
				que.setAnswersData(cursor.getString(cursor.getColumnIndex(AnswersData)));
				que.setRecommondation_favourite(cursor.getString(cursor.getColumnIndex(RecommendationFavourite)));
				que.setIs_favourite(cursor.getString(cursor.getColumnIndex(IsFavorite)));
				que.setFavourite_update_at(cursor.getString(cursor.getColumnIndex(FavoriteUpdateAt)));

				qs.add(que);
			}while(cursor.moveToNext());
		}
		cursor.close();
    	
    	return qs;
    	
    }
    
    
    public  List<SurveyQuestions> getSurveyQuestions(String survey_id,String split_survey_id)
    {
    	// Narrows to one split of one survey; both arguments are bound as text and compared
    	// against integer columns, as in the one-argument overload.
    	String selectQuery = "SELECT * FROM "+ Survey_Questions_TABLE + " where "+SurveyId+ " = ?"
    			+" AND "+SplitSurveyId+" = ?";
    	List<SurveyQuestions> qs = new ArrayList<SurveyQuestions>();
    	Cursor cursor = database.rawQuery(selectQuery,new String[]{survey_id, split_survey_id}); 
		if(cursor.moveToFirst())
		{
			do
			{
				SurveyQuestions que=new SurveyQuestions();
				que.setId(cursor.getInt(cursor.getColumnIndex(Id)));
				que.setSurveyId(cursor.getInt(cursor.getColumnIndex(SurveyId)));
				que.setSplit_survey_id(cursor.getInt(cursor.getColumnIndex(SplitSurveyId)));
				que.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
				que.setHeading(cursor.getString(cursor.getColumnIndex(Heading)));
				que.setType(cursor.getString(cursor.getColumnIndex(Type)));
				que.setOptions(cursor.getString(cursor.getColumnIndex(Options)));
				que.setFileAttatchments(cursor.getString(cursor.getColumnIndex(FileAttatchments)));
				que.setAnswersData(cursor.getString(cursor.getColumnIndex(AnswersData)));
				que.setRecommondation_favourite(cursor.getString(cursor.getColumnIndex(RecommendationFavourite)));
				que.setIs_favourite(cursor.getString(cursor.getColumnIndex(IsFavorite)));
				que.setFavourite_update_at(cursor.getString(cursor.getColumnIndex(FavoriteUpdateAt)));

				qs.add(que);
			}while(cursor.moveToNext());
			getSurveyQuestions();
		}
		cursor.close();
    	
    	return qs;
    	
    }
	
	/** Survey Questions by surveyId
    * @throws ParseException */
   public  List<SurveyQuestions> getSurveyQuestionsBySurveyId(int survey_id) throws ParseException
   {
   	// The int is joined into the SQL text, so the empty argument array supplies no bindings.
   	String selectQuery = "SELECT * FROM "+ Survey_Questions_TABLE + "  WHERE "+SurveyId+ " = " +survey_id;
   	List<SurveyQuestions> qs = new ArrayList<SurveyQuestions>();
   	Cursor cursor = database.rawQuery(selectQuery, new String[]{}); 
		if(cursor.moveToFirst())
		{
			do
			{
				SurveyQuestions que=new SurveyQuestions();
			
				que.setId(cursor.getInt(cursor.getColumnIndex(Id)));
				que.setSurveyId(cursor.getInt(cursor.getColumnIndex(SurveyId)));
				que.setSplit_survey_id(cursor.getInt(cursor.getColumnIndex(SplitSurveyId)));
				que.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
				que.setHeading(cursor.getString(cursor.getColumnIndex(Heading)));
				que.setType(cursor.getString(cursor.getColumnIndex(Type)));
				que.setOptions(cursor.getString(cursor.getColumnIndex(Options)));
				que.setFileAttatchments(cursor.getString(cursor.getColumnIndex(FileAttatchments)));
				que.setAnswersData(cursor.getString(cursor.getColumnIndex(AnswersData)));
				que.setRecommondation_favourite(cursor.getString(cursor.getColumnIndex(RecommendationFavourite)));
				que.setIs_favourite(cursor.getString(cursor.getColumnIndex(IsFavorite)));
				que.setFavourite_update_at(cursor.getString(cursor.getColumnIndex(FavoriteUpdateAt)));
				
				qs.add(que);
			}while(cursor.moveToNext());
		}
		cursor.close();
   	
   	return qs;
   	
   }
   
    
    public List<SurveyQuestions> getSurveyQuestions(int store_id,int survey_id) {
    	// Joins each question to its survey row, so only questions whose survey has the given
    	// store_id are returned. Only the question's columns are read, and store_id is the survey
    	// row's, the column named last.
    	String selectQuery = "SELECT sqs.*, surveys."+StoreId+" FROM "+ Survey_Questions_TABLE + "  as sqs, "+ SurveysTable.SurveyTable + " as surveys "+"  WHERE sqs."+SurveyId+ " = " +survey_id
    			+ " and sqs."+SurveyId+" == surveys."+Id+ " and surveys."+StoreId+" == " +store_id;
       // A survey in another store, or a survey_id with no row in the surveys table, yields an
       // empty list; the == in the query is SQLite's equality operator.
       List<SurveyQuestions> qs = new ArrayList<SurveyQuestions>();
       Cursor cursor = database.rawQuery(selectQuery,new String[]{});
       if (cursor.moveToFirst()) {
           do {
               SurveyQuestions que = new SurveyQuestions();
			
				que.setId(cursor.getInt(cursor.getColumnIndex(Id)));
				que.setSurveyId(cursor.getInt(cursor.getColumnIndex(SurveyId)));
				que.setStore_id(cursor.getInt(cursor.getColumnIndex(StoreId)));
				que.setSplit_survey_id(cursor.getInt(cursor.getColumnIndex(SplitSurveyId)));
				que.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
				que.setHeading(cursor.getString(cursor.getColumnIndex(Heading)));
				que.setType(cursor.getString(cursor.getColumnIndex(Type)));
				que.setOptions(cursor.getString(cursor.getColumnIndex(Options)));
				que.setFileAttatchments(cursor.getString(cursor.getColumnIndex(FileAttatchments)));
				que.setAnswersData(cursor.getString(cursor.getColumnIndex(AnswersData)));
				que.setRecommondation_favourite(cursor.getString(cursor.getColumnIndex(RecommendationFavourite)));
				que.setIs_favourite(cursor.getString(cursor.getColumnIndex(IsFavorite)));
				que.setFavourite_update_at(cursor.getString(cursor.getColumnIndex(FavoriteUpdateAt)));

              
               qs.add(que);
           } while (cursor.moveToNext());
       }
       // closing connection
       cursor.close();
       return qs;
   }
    
 public SurveyQuestions getSurveyQuestionById(int id) throws ParseException {
       // get the Question record by Id
    	SurveyQuestions que=new SurveyQuestions();
    	// Matches on id alone; if several surveys hold the same id, only the first row the cursor
    	// returns is used.
    	String selectQuery = "SELECT * FROM "+ Survey_Questions_TABLE + " WHERE "+Id+ " = " +id;
       Cursor cursor = database.rawQuery(selectQuery,new String[]{});
       if (cursor.moveToFirst()) 
       {
    	   	// Unlike the list readers, this one does not copy split_survey_id.
    	   	que.setId(cursor.getInt(cursor.getColumnIndex(Id)));
			que.setSurveyId(cursor.getInt(cursor.getColumnIndex(SurveyId)));
			que.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
			que.setHeading(cursor.getString(cursor.getColumnIndex(Heading)));
			que.setType(cursor.getString(cursor.getColumnIndex(Type)));
			que.setOptions(cursor.getString(cursor.getColumnIndex(Options)));
			que.setFileAttatchments(cursor.getString(cursor.getColumnIndex(FileAttatchments)));
			que.setAnswersData(cursor.getString(cursor.getColumnIndex(AnswersData)));
			que.setRecommondation_favourite(cursor.getString(cursor.getColumnIndex(RecommendationFavourite)));
			que.setIs_favourite(cursor.getString(cursor.getColumnIndex(IsFavorite)));
			que.setFavourite_update_at(cursor.getString(cursor.getColumnIndex(FavoriteUpdateAt)));
           
       }
       else
       {
    	   // Callers get null, not an empty object, when no row has this id.
    	   que=null;
       }
       cursor.close();
       return que;
   }
	
	/**
     * Opens the database.
     * @throws SQLException
     */
    @Override
    public void open() throws SQLException {
    	// Delegates to DataBaseContext; the override adds no behaviour of its own.
    	super.open();
    }
  
    
    /** Closes the database.
     * */
	
    @Override
    public void close()
    {
    	super.close();
    }

    public void clearTable()
    {
    	// A null where clause deletes every row. With AUTOINCREMENT, SQLite keeps its sequence, so
    	// new mobile_id values continue past the deleted ones and do not restart.
    	database.delete(Survey_Questions_TABLE, null, null);
    }
    
    public  void updateByContentValues(ContentValues updatevalues,int idVal)
    {
    	// Puts updated_at into the caller's own ContentValues object, so the caller sees that key
    	// afterwards.
    	updatevalues.put(UpdatedAt, Utilities.current_time());
    	// Matches on id only, so the rows with that id in every survey and split are all changed.
    	database.update(Survey_Questions_TABLE, updatevalues, Id+" = ? ", new String[] {""+idVal});
    	
    }
    
    
	/**
	 * Collects each value that follows :" and ends at the next "} into a bracketed list of quoted
	 * strings. For {"k":"v"} the first pass takes v from between index 6 and 7, then cuts the
	 * input to "k":"v", which has no "}, so the loop ends and the result is ["v"]. A null op
	 * throws NullPointerException at op.length().
	 */
	public String survey_options_Array(String op) {
		// lastIndex is the end bound of each cut, so every pass drops the final character of the
		// remaining text.
		int lastIndex=op.length()-1,closeIndex=op.indexOf("\"}");
		String survey_options="[";

		// The loop stops once no '"}' or no ':"' is left. A '"}' at index 0 also stops it.
		while(closeIndex>0 && op.contains(":\""))
		{

			if(op.contains(":\""))
			{
				survey_options=survey_options+"\""+op.substring(op.indexOf(":\"")+2, op.indexOf("\"}"))+"\",";
				// When '},{' is absent, indexOf gives -1, so the cut starts at index 1 and drops
				// one leading character as well.
				op=op.substring(op.indexOf("'},{'")+2,lastIndex);
				lastIndex=op.length()-1;
				closeIndex=op.indexOf("\"}");
			}
		}
		// Drops the trailing comma after the last value. When nothing matched, this instead
		// removes the opening bracket, and the method returns just ].
		survey_options=survey_options.substring(0,survey_options.length()-1);
		survey_options=survey_options+"]";
		return survey_options;
	}
}
