/*
 * A plain data holder for a class ranking, built on BaseBean. Its result holds two lists of
 * ClassRank entries, one under level and one under coin, and a single entry under my. ClassRank
 * carries per-user display and ranking fields. It defines equality over a subset of those fields,
 * so List.contains and indexOf match entries on that subset.
 */
package com.zendabex.student.homepage.bean;

import com.zendabex.student.base.BaseBean;

import java.util.List;

public class ClassRankBean extends BaseBean {

    private ClassRankResult result;

    public ClassRankResult getResult() {
        return result;
    }

    public void setResult(ClassRankResult result) {
        this.result = result;
    }

    /**
     * ClassRankResult and ClassRank are inner classes, so instances need an enclosing
     * ClassRankBean.
     */
    public class ClassRankResult {
        private List<ClassRank> level;
        private List<ClassRank> coin;
        /**
         * my is a separate ClassRank object, apart from both lists. Nothing here links it to an
         * entry inside them.
         */
        private ClassRank my;

        public List<ClassRank> getLevel() {
            return level;
        }

        public List<ClassRank> getCoin() {
            return coin;
        }

        public ClassRank getMy() {
            return my;
        }

        public void setLevel(List<ClassRank> level) {
            this.level = level;
        }

        public void setCoin(List<ClassRank> coin) {
            this.coin = coin;
        }

        public void setMy(ClassRank my) {
            this.my = my;
        }
    }

    public class ClassRank {
        //头像
        private String avatar;
        //金币
        private int coin;
        //金币排行
        private int coin_rank;
        //经验值
        private int exp;
        //头像框
        private String frame;
        //等级
        private int level;
        //等级排行
        private int level_rank;
        //昵称
        private String userName;

        //是否是自己
        private boolean isMe;

        public String getAvatar() {
            return avatar;
        }

        public int getCoin() {
            return coin;
        }

        public int getCoin_rank() {
            return coin_rank;
        }

        public int getExp() {
            return exp;
        }

        public String getFrame() {
            return frame;
        }

        public int getLevel() {
            return level;
        }

        public int getLevel_rank() {
            return level_rank;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * Under JavaBeans naming, isMe and setMe describe a property called me, not isMe.
         */
        public boolean isMe() {
            return isMe;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setCoin_rank(int coin_rank) {
            this.coin_rank = coin_rank;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLevel_rank(int level_rank) {
            this.level_rank = level_rank;
        }

        public void setMe(boolean me) {
            isMe = me;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Two entries are equal when avatar, exp, level and userName all match. coin, both ranks,
         * frame and isMe are ignored. For example, two entries with the same avatar and userName,
         * exp 120 and level 3, but coin 50 and 80, compare equal. userName is compared by
         * reference first, so two null names count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof ClassRank) {
                ClassRank classRank = (ClassRank) obj;
                if (this.avatar.equals(classRank.avatar) && this.exp == classRank.exp && this.level == classRank.level && (this.userName == classRank.getUserName() || this.userName.equals(classRank.getUserName()))) {
                    return true;
                }
            }
            return false;
        }
    }
}
