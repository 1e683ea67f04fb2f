package com.welnotro.brainchallenge.model;

/**
 * The player's right and wrong answer counts, stored as Gson JSON under "SUB_MODEL".
 */
public class SubModel {
    /**
     * The field names are JSON keys; both stay 0 when nothing is stored.
     */
    public int right_count;
    public int wrong_count;
}
