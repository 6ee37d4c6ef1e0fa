/*
 * Holds the result of adding a family account: whether the app may move on (canJump) and a toast
 * message to show. Both fields have getters only.
 */
package com.zendabex.student.family_account.bean;

public class FamilyAccountAddBean {
    private AddResult result;

    public AddResult getResult() {
        return result;
    }

    public static class AddResult {
        private boolean canJump;
        private String toast;

        public boolean isCanJump() {
            return canJump;
        }

        public String getToast() {
            return toast;
        }
    }
}
