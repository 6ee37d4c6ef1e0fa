/*
 * Serializable wrapper whose result holds a share action and a code string.
 */
package com.zendabex.student.homepage.bean;

import com.zendabex.student.message.bean.Action;

import java.io.Serializable;

public class WeeklyShareContent implements Serializable {
    private ShareContent result;

    public ShareContent getResult() {
        return result;
    }

    public void setResult(ShareContent result) {
        this.result = result;
    }

     /**
      * A non-static inner class, so Java serialization also writes its hidden reference to the
      * enclosing WeeklyShareContent. Writing it fails with NotSerializableException if the Action
      * it holds is not serializable.
      */
     public class ShareContent implements Serializable {
        private Action action;
        private String code;

         public Action getAction() {
             return action;
         }

         public String getCode() {
             return code;
         }

         public void setAction(Action action) {
             this.action = action;
         }

         public void setCode(String code) {
             this.code = code;
         }
    }
}
