/*
 * Holds a result code, a message and one DataAchievementBean with board switches and a list of
 * achievement entries. All classes are plain mutable holders whose setters store arguments as
 * given, so unset fields read 0, false or null, and callers walk from getData_Achievement() with
 * null checks.
 */
package com.gv.bean;

import java.util.List;

public class GoogleAc {

    private int code;
    private String message;
    /**
     * The field is named data_Achievement, with an underscore, and the accessors copy that name as
     * getData_Achievement and setData_Achievement.
     */
    private DataAchievementBean data_Achievement;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataAchievementBean getData_Achievement() {
        return data_Achievement;
    }

    public void setData_Achievement(DataAchievementBean data_Achievement) {
        this.data_Achievement = data_Achievement;
    }

    public static class DataAchievementBean {

        private boolean ShowAchievementBoard;
        private boolean HaveAchievement;
        /**
         * Typed as Object, so its runtime type must be checked before any cast.
         */
        private Object LeaderBoardID;
        /**
         * The list reference is kept without copying and is null until set. Changes made to the
         * list after setAchievements show through getAchievements.
         */
        private List<AchievementsBean> Achievements;

        public boolean isShowAchievementBoard() {
            return ShowAchievementBoard;
        }

        public void setShowAchievementBoard(boolean ShowAchievementBoard) {
            this.ShowAchievementBoard = ShowAchievementBoard;
        }

        public boolean isHaveAchievement() {
            return HaveAchievement;
        }

        public void setHaveAchievement(boolean HaveAchievement) {
            this.HaveAchievement = HaveAchievement;
        }

        public Object getLeaderBoardID() {
            return LeaderBoardID;
        }

        public void setLeaderBoardID(Object LeaderBoardID) {
            this.LeaderBoardID = LeaderBoardID;
        }

        public List<AchievementsBean> getAchievements() {
            return Achievements;
        }

        public void setAchievements(List<AchievementsBean> Achievements) {
            this.Achievements = Achievements;
        }

        /**
         * Each entry pairs an Achievement String and an AchievementID String with an int
         * RequireLevel that starts at 0. Nothing here compares RequireLevel with any level or
         * sorts the entries.
         */
        public static class AchievementsBean {

            private String Achievement;
            private int RequireLevel;
            private String AchievementID;

            public String getAchievement() {
                return Achievement;
            }

            public void setAchievement(String Achievement) {
                this.Achievement = Achievement;
            }

            public int getRequireLevel() {
                return RequireLevel;
            }

            public void setRequireLevel(int RequireLevel) {
                this.RequireLevel = RequireLevel;
            }

            public String getAchievementID() {
                return AchievementID;
            }

            public void setAchievementID(String AchievementID) {
                this.AchievementID = AchievementID;
            }
        }
    }
}
