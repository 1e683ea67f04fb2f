package com.welnotro.brainchallenge.model;

/**
 * One answered question, stored as Gson JSON under "HISTORY" plus its index.
 */
public class HistoryModel {
    public int id;
    public String question;
    public String answer;
    /**
     * The field names are the stored JSON keys; renaming one leaves it null on read.
     */
    public String your_answer;

    public HistoryModel(int id, String question, String answer, String your_answer) {
        this.id = id;
        this.question = question;
        this.answer = answer;
        this.your_answer = your_answer;
    }
}
