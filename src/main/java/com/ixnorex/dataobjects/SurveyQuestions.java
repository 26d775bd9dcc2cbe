/*
 * Holds one survey question and its answer data, and implements java.io.Serializable so it can be
 * passed as a whole object. Most fields are public and can also be reached through two accessor
 * styles, snake_case and camelCase, that read and write the same field. For example,
 * getAnswersData and getAnswers_data both use answers_data, and the same holds for video_url,
 * created_at, updated_at, survey_id, file_attatchments, overall_video_url and
 * overall_file_attatchments. However, mobile_id and Mobile_Id are two different fields, as are
 * options and survey_options, so a value set through one is not seen through the other.
 */
package com.ixnorex.dataobjects;

import java.io.Serializable;

public class SurveyQuestions implements Serializable {
    public int getMobile_id() {
        return mobile_id;
    }

    public void setMobile_id(int mobile_id) {
        this.mobile_id = mobile_id;
    }

    /**
     * The only private field, reached only through getMobile_id and setMobile_id. It is separate
     * from the public Mobile_Id further down.
     */
    private int mobile_id;

    public int getSplit_survey_id() {
        return split_survey_id;
    }

    public void setSplit_survey_id(int split_survey_id) {
        this.split_survey_id = split_survey_id;
    }

    /**
     * Public like most fields here, so callers can write it directly without the setter. Int
     * fields start at 0.
     */
    public int split_survey_id;

    public String getAnswersData() {
        return answers_data;
    }

    public void setAnswersData(String answersData) {
        this.answers_data = answersData;
    }

    /**
     * Shared by two accessor pairs: a value written with setAnswersData is returned by
     * getAnswers_data, and the reverse also holds.
     */
    public String answers_data;

    public String getAnswers_data() {
        return answers_data;
    }

    public void setAnswers_data(String answers_data) {
        this.answers_data = answers_data;
    }

    public String getFile_attatchments() {
        return file_attatchments;
    }

    public void setFile_attatchments(String file_attatchments) {
        this.file_attatchments = file_attatchments;
    }

    public String getRecommondation_favourite() {
        return recommondation_favourite;
    }

    public void setRecommondation_favourite(String recommondation_favourite) {
        this.recommondation_favourite = recommondation_favourite;
    }

    public String getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(String is_favourite) {
        this.is_favourite = is_favourite;
    }

    public String getFavourite_update_at() {
        return favourite_update_at;
    }

    public void setFavourite_update_at(String favourite_update_at) {
        this.favourite_update_at = favourite_update_at;
    }

    /**
     * Favourite and recommendation values are kept as text, not booleans, and no accessor converts
     * them.
     */
    public String recommondation_favourite;
    public String file_attatchments;
    public String is_favourite;

    public String favourite_update_at;

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    /**
     * An int here, while the Complaint record keeps its store_id as a String.
     */
    public int store_id;
    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String video_url;

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String created_at;

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String updated_at;

    public String getSurvey_options() {
        return survey_options;
    }

    public String getOverall_file_attatchments() {
        return overall_file_attatchments;
    }

    public void setOverall_file_attatchments(String overall_file_attatchments) {
        this.overall_file_attatchments = overall_file_attatchments;
    }

    public String getOverall_video_url() {
        return overall_video_url;
    }

    public void setOverall_video_url(String overall_video_url) {
        this.overall_video_url = overall_video_url;
    }

    public String overall_file_attatchments;
    public String overall_video_url;

    public int getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(int survey_id) {
        this.survey_id = survey_id;
    }

    public String heading;
    public int survey_id;

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setSurvey_options(String survey_options) {
        this.survey_options = survey_options;
    }

    /**
     * Separate from options below. Each has its own accessor pair, and only options appears in
     * toString.
     */
    public String survey_options;

    public String getVideoUrl() {
        return video_url;
    }

    public void setVideoUrl(String videoUrl) {
        this.video_url = videoUrl;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updated_at = updatedAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSurveyId() {
        return survey_id;
    }

    public void setSurveyId(int surveyId) {
        this.survey_id = surveyId;
    }

    public String getOverallVideoUrl() {
        return overall_video_url;
    }

    public void setOverallVideoUrl(String overallVideoUrl) {
        this.overall_video_url = overallVideoUrl;
    }

    public String getOverallFileAttatchments() {
        return overall_file_attatchments;
    }

    public void setOverallFileAttatchments(String overallFileAttatchments) {
        this.overall_file_attatchments = overallFileAttatchments;
    }

    /**
     * Note the capital I: getMobile_Id reads Mobile_Id, while getMobile_id reads mobile_id. The
     * two ints are independent.
     */
    public int getMobile_Id() {
        return Mobile_Id;
    }

    public void setMobile_Id(int Mobile_Id) {
        this.Mobile_Id = Mobile_Id;
    }

    public int Mobile_Id;
    public String options;

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    /**
     * title and type have only camelCase-style accessors, getTitle and getType.
     */
    public String title;
    public String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int id;

    public String getFileAttatchments() {
        return file_attatchments;
    }

    public void setFileAttatchments(String fileAttatchments) {
        this.file_attatchments = fileAttatchments;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String createdAt) {
        this.created_at = createdAt;
    }

    /**
     * Prints ten fields: id, store_id, mobile_id, survey_id, split_survey_id, title, heading,
     * type, options and answers_data. Attachments, video URLs, favourite fields, timestamps,
     * survey_options and Mobile_Id are left out.
     */
    @Override
    public String toString() {
        return "SurveyQuestions{" +
                "id=" + id +
                ", store_id=" + store_id +
                ", mobile_id=" + mobile_id +
                ", survey_id=" + survey_id +
                ", split_survey_id=" + split_survey_id +
                ", title='" + title + '\'' +
                ", heading='" + heading + '\'' +
                ", type='" + type + '\'' +
                ", options='" + options + '\'' +
                ", answers_data='" + answers_data + '\'' +
                '}';
    }
}
