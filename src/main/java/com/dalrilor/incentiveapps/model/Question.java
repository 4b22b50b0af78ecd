/*
 * One challenge question with its options list and an int answer.
 */
package com.dalrilor.incentiveapps.model;

import java.util.List;

public class Question {
    public long id;
    public String question;
    public List<String> options;
    public int answer;
}
