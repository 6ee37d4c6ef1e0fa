/*
 * Carries a response whose result is a Praise holding two like counts and a current-state flag,
 * each exposed through plain getters and setters.
 */
package com.zendabex.student.dubbing.bean;

import com.zendabex.student.base.BaseBean;

public class PraiseBean extends BaseBean {
    /**
     * result : {"likeCount":0,"currentState":false,"likes":0}
     */

    private Praise result;

    public Praise getResult() {
        return result;
    }

    public void setResult(Praise result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so creating one directly needs an enclosing PraiseBean instance.
     */
    public class Praise {
        private int likeCount;
        /**
         * Read through isCurrentState, following the boolean getter convention.
         */
        private boolean currentState;
        private int likes;

        public int getLikeCount() {
            return likeCount;
        }

        public int getLikes() {
            return likes;
        }

        public boolean isCurrentState() {
            return currentState;
        }

        public void setCurrentState(boolean currentState) {
            this.currentState = currentState;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }
    }
}
