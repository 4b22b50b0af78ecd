/*
 * Holds one daily challenge from getdailychallenge, with its questions and share texts; TYPE_QUIZ
 * (0) and TYPE_WORDHUNT (1) name values of type.
 */
package com.dalrilor.incentiveapps.model;

import java.util.List;

public class DailyChallenge {
    public Long id;
    public long date;
    public int type;
    public int language;
    public String imageUrl;
    public List<Question> questions;
    public long remaining;
    public String title;
    public String shareLink;
    public String shareMsg;

    public static final int TYPE_QUIZ = 0;
    public static final int TYPE_WORDHUNT = 1;
}
