package com.tortavia.cling.model;

/**
 * The answers of the health evaluation questionnaire, one score per page. Pages 10, 18 and 22
 * are scored for men in scoreN and for women in scoreNAlt; only one of the two is set.
 */
public class HealthScore {
    public int score0;
    public int score1;
    public int score2;
    public int score3;
    public int score4;
    public int score5;
    public int score6;
    public int score7;
    public int score8;
    public int score9;
    public int score10;
    public int score11;
    public int score12;
    public int score13;
    public int score14;
    public int score15;
    public int score16;
    public int score17;
    public int score18;
    public int score19;
    public int score20;
    public int score21;
    public int score22;
    public int score23;
    public int score24;
    public int score25;
    public int score26;
    public int score27;
    public int score28;
    public int score29;
    public int score10Alt;
    public int score18Alt;
    public int score22Alt;
    public int totalScore;

    /** Adds up the page scores into totalScore and returns it. */
    public int computeTotal() {
        totalScore = score0 + score1 + score2 + score3 + score4 + score5 + score6 + score7 + score8 + score9 + score10 + score11 + score12 + score13 + score14 + score15 + score16 + score17 + score18 + score19 + score20 + score21 + score22 + score23 + score24 + score25 + score26 + score27 + score28 + score29 + score10Alt + score18Alt + score22Alt;
        return totalScore;
    }
}
