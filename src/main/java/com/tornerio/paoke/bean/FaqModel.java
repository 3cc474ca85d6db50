/*
 * One question-and-answer pair for the help list. Both fields can be read and written.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 常见问题
public class FaqModel implements Serializable {
    private String question;// 问题
    private String answer;// 回答

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
