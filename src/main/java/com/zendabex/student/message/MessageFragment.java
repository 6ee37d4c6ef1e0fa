/*
 * Empty BaseFragment subclass that the message box fragment extends.
 */
package com.zendabex.student.message;

import com.zendabex.student.base.BaseFragment;

public class MessageFragment extends BaseFragment {
}
